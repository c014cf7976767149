/*
 * Fragment that shows a test result for one user from the BundleResultContent passed under
 * "key_bundleResult". One list shows cause texts, and a header above it holds a chart and
 * explanation texts built from ymTestResult. A second list shows PregnantResultContent items, with
 * a summary header when the state calls for one. onCreate must run before onCreateView so that
 * bundleResult is loaded. The inflater saved in onCreateView is reused by both inner adapters to
 * inflate rows.
 */
package com.telvenor.ylyh.base.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.cache.MCNewsCache;
import com.telvenor.ylyh.base.model.BundleResultContent;
import com.telvenor.ylyh.base.model.DimensionResult;
import com.telvenor.ylyh.base.model.PregnantResultContent;
import com.telvenor.ylyh.base.test.ResultViewHolder;
import com.telvenor.ylyh.base.util.DeviceUtil;
import com.telvenor.ylyh.base.util.TizhiNameUtil;
import com.telvenor.ylyh.base.view.ChartView;
import com.telvenor.ylyh.base.view.FixedListView;

import java.util.ArrayList;
import java.util.List;

public final class PregnantEnvironmentFragment extends Fragment implements
		BaseDialogFragment.OnActionListener {


	BaseDialogFragment.OnActionListener listener;
	LinearLayout chartGraphView;
	TextView typePerformance;
	BundleResultContent bundleResult;
	FixedListView caseList;
	FixedListView environmentList;
	View lineView;
	TextView typePerformanceExplain, whyTypePerformance;
	private Activity activity;
	LinearLayout chartGraph;
	Context ct;
	LayoutInflater inflater;
    View headerView;
    TextView  testTypeText;
    View normalHeaderView;
    TextView  headerTitle;
    TextView  headerTitleDetail;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ct = getActivity();

		// getArguments() must be non-null, so the fragment has to be created with an arguments
		// Bundle that holds this key.
		bundleResult = (BundleResultContent) getArguments().getSerializable(
				"key_bundleResult");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		this.inflater=inflater;
		View contentView = inflater.inflate(
				R.layout.fragment_pregnantenvironment, null);
		environmentList = (FixedListView) contentView
				.findViewById(R.id.pregnantEnvironmentList);
		
		// headerView holds the chart and the explanation texts, but it is added to caseList only
		// when ymTestResult is present; otherwise the inflated header is never shown.
		headerView=this.inflater.inflate(R.layout.header_resultlist, null);
		 chartGraph = (LinearLayout) headerView.findViewById(R.id.chartGraph);

		testTypeText = (TextView) headerView.findViewById(R.id.ymTestType);
	   
		caseList = (FixedListView) contentView.findViewById(R.id.ymCaseList);
		
        chartGraphView = (LinearLayout) headerView.findViewById(R.id.chartGraphView);
		typePerformance = (TextView) headerView
				.findViewById(R.id.typePerformance);
		typePerformanceExplain = (TextView) headerView
				.findViewById(R.id.typePerformanceExplain);
		whyTypePerformance = (TextView) headerView
				.findViewById(R.id.whyTypePerformance);

		normalHeaderView=this.inflater.inflate(R.layout.header_normalfragment_listview, null);
		
		headerTitle=(TextView)normalHeaderView.findViewById(R.id.headerTitle);
		headerTitleDetail=(TextView)normalHeaderView.findViewById(R.id.headerTitleDetail);
		lineView=contentView.findViewById(R.id.lineView);
		if (bundleResult != null) {
			if (bundleResult.ymTestResult != null) {
				if (bundleResult.ymTestResult != null
						) {

					// The tizhi name found for tizhiCode fills three format strings, so the test
					// type, performance and cause texts all name the same type.
					ChartView pieChart = new ChartView(ct, bundleResult.ymTestResult);
					chartGraph.addView(pieChart);

					String tizhiName = TizhiNameUtil.getTizhiName(bundleResult.ymTestResult.tizhiCode,ct);
					testTypeText.setText(getString(R.string.pregnantenvironment,tizhiName));
				
					// The header is added before setAdapter, because ListView on older Android
					// versions only accepts header views that are added before an adapter is set.
					caseList.addHeaderView(headerView);
					typePerformance.setText(getString(
							R.string.tizhiperformance,
							tizhiName));
					
					// The explanation comes from the shared MCNewsCache singleton, not from
					// bundleResult, so it shows whatever the cache holds at this point.
					typePerformanceExplain.setText(MCNewsCache.getInstance().getYmExplain());
					whyTypePerformance.setText(getString(
							R.string.userresultcause,
							tizhiName));
				} 
				
			} 
		}
		
		
		// bundleResult, its ymResult and its yimaCause array must all be non-null here, because
		// the cause list is always built.
		CauseAdapter causeAdapter=new CauseAdapter(bundleResult.ymResult.yimaCause);
		caseList.setAdapter(causeAdapter);
		
		
		// The header text starts with a fixed phrase, and the NORMAL and NEEDATTENTION states each
		// append their own suffix; BEAUTIFUL adds nothing.
		StringBuilder headerSB=new StringBuilder();

		headerSB.append("几个小问题");
		DimensionResult dimensiontResult= bundleResult.dimensionResult;
		boolean isNormal=false;
		
		// isNormal is true for NORMAL and NEEDATTENTION, and only then does the summary header
		// with the joined item titles appear above the second list.
		switch (dimensiontResult.pregnantState) {
		case BEAUTIFUL:
			
			break;
		case NORMAL:
		   isNormal=true;
		   
			headerSB.append("无需担忧：");
			break;

		case NEEDATTENTION:
			isNormal=true;
			
			headerSB.append("需要关注：");
			break;
		}
		headerTitle.setText(headerSB.toString());
		
		if(isNormal){
			fillDetailTitles();
			// The header is added before setAdapter below, for the same ListView rule as caseList.
			environmentList.addHeaderView(normalHeaderView);
		}
		PregnantResultAdapter adapter =new  PregnantResultAdapter();
		
		// With zero items, the adapter is never attached and the divider is hidden; a summary
		// header added above therefore stays without an adapter.
		if(adapter.getCount()!=0){
			lineView.setVisibility(View.VISIBLE);
			environmentList.setAdapter(adapter);
		}else{
			lineView.setVisibility(View.GONE);
		}
		
		return contentView;
	}
	
	/**
	 * Builds the header detail line from every result title, joined with the ideographic comma;
	 * for example, titles A and B give "A、B". With no titles, the joined list is empty.
	 */
	private  void fillDetailTitles(){
		List<String> normaltitles=new ArrayList<String>();
		if(bundleResult!=null){
			if(bundleResult.pregnantResultContents.size()>0){
				for(PregnantResultContent pcontent:bundleResult.pregnantResultContents){
					normaltitles.add(pcontent.title);
				}
			}
			
		}
		headerTitleDetail.setText(DeviceUtil.join(normaltitles, "、"));
	}
	
	/**
	 * List adapter over bundleResult.pregnantResultContents that reuses row views through
	 * ResultViewHolder.
	 */
	final class PregnantResultAdapter extends BaseAdapter{
		

		@Override
		public Object getItem(int position) {
			return getResultContent(position);
		}

		@Override
		public int getCount() {
			// Returns 0 when bundleResult is null or the list is empty; otherwise it returns the
			// list size. Both early returns give the same 0 as the final return.
			int count=0;
			
			if(bundleResult!=null){
				if(bundleResult.pregnantResultContents.size()>0){
					count=bundleResult.pregnantResultContents.size();
				}
				else{
					return count;
					}
			}
			else{
				return count;
			}
			return count;
		}

		private PregnantResultContent getResultContent(int position){
			return bundleResult.pregnantResultContents.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when there is no view to recycle; recycled rows reuse the
			// holder stored in their tag, and bind refreshes the holder from the item and the
			// dimension result.
			ResultViewHolder holder=null;
			if(convertView==null){
				convertView=inflater.inflate(R.layout.list_item_pergnantnew_result, null);
				holder=new ResultViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder=(ResultViewHolder)convertView.getTag();
			}
			holder.bind(getResultContent(position),ct,bundleResult.dimensionResult);
			return convertView;
		}
		
	}
	
	/**
	 * Adapter over a fixed array of cause strings, each shown as HTML in the detail TextView of a
	 * list_note_item row.
	 */
	public final class CauseAdapter extends BaseAdapter {
		
        String[] causes;
        
	/**
	 * The array is kept as given, and getCount reads its length, so it must not be null.
	 */
	public  CauseAdapter( String[] causes){
		this.causes=causes;
	}
		
		/**
		 * 获取到条目的总数
		 */
		@Override
		public int getCount() {

			return causes.length;

		}

		/**
		 * 根据条目的索引返回条目
		 */
		@Override
		public Object getItem(int i) {

			return causes[i];
		}

		/**
		 * 获取条目的ID
		 */
		@Override
		public long getItemId(int i) {

			return i;

		}

		public View getView(int i, View view, ViewGroup viewgroup) {

			// A recycled view is reused as it is, and only the detail text is replaced below.
			if (view == null) {
				view = inflater.inflate(R.layout.list_note_item, null);
			}
	
			TextView detail = (TextView) view.findViewById(R.id.detail);
			// Html.fromHtml renders simple markup in each cause, so tags in the text are formatted
			// rather than shown literally.
			detail.setText(Html.fromHtml(causes[i]));

			return view;
		}
	}


	/**
	 * Implemented only to satisfy the listener interface; it ignores every action.
	 */
	@Override
	public void OnActionTaken(Bundle args, String fromDialogTag) {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// The host activity must implement OnActionListener, because the cast throws
		// ClassCastException otherwise.
		listener = (BaseDialogFragment.OnActionListener) activity;
		 app = YlyhApplication.getInstance();
	}
	 YlyhApplication app;

}
