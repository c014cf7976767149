/*
 * Lists the Yiji entries carried by the FeedsDetailInfo extra. onCreate keeps the array only when
 * it is non-empty and attaches YijiAdapter only then, so the adapter never reads a null array.
 * Each row shows a title and content, picks a marker view and title colour from the entry's yiji
 * value, and a tap on the row opens a share dialog holding that entry's content.
 */
package com.telvenor.ylyh.base.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.dialog.BaseDialogFragment;
import com.telvenor.ylyh.base.dialog.ShareDialog;
import com.telvenor.ylyh.base.holder.YijiViewHolder;
import com.telvenor.ylyh.base.model.FeedsDetailInfo;
import com.telvenor.ylyh.base.model.Yiji;

public class YijiActivity extends BaseActivity2 implements View.OnClickListener, BaseDialogFragment.OnActionListener {

	Context context;
	/**
	 * Stays null when the extra is missing or empty, and the list then has no adapter.
	 */
	Yiji[] yijis;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yiji);
		((TextView) findViewById(R.id.header_title)).setText(R.string.todayyiji);
		FeedsDetailInfo feedsDetailInfo = (FeedsDetailInfo) getIntent().getSerializableExtra("feedsDetailInfo");
		if (feedsDetailInfo != null && feedsDetailInfo.yijis != null && feedsDetailInfo.yijis.length > 0) {
			yijis = feedsDetailInfo.yijis;
		}
		context=this;
		ListView yijiListview = (ListView) findViewById(R.id.yijiListview);
		if (yijis != null && yijis.length > 0) {
			yijiListview.setAdapter(new YijiAdapter());
		}
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.header_btn_left) {
			finish();
		}
	}


	final class YijiAdapter extends BaseAdapter {

		@Override
		public final Object getItem(int position) {
			return getYiji(position);
		}

		@Override
		public final int getCount() {
			return yijis.length;
		}

		private Yiji getYiji(int position) {
			return yijis[position];
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			YijiViewHolder holder=null;
			// A holder is created once per inflated row and kept in its tag, so recycled rows
			// reuse the found views.
			if(convertView==null){
				convertView= LayoutInflater.from(context).inflate(R.layout.yijilistitem,null);
				holder=new YijiViewHolder(convertView,context);
				convertView.setTag(holder);
			}else{
				holder=(YijiViewHolder) convertView.getTag();
			}
			final Yiji yiji=getYiji(position);
			// Only the values 1 and 2 change the marker views and the title colour.
			if(yiji.yiji==1){
				holder.jiView.setVisibility(View.GONE);
				holder.yiView.setVisibility(View.VISIBLE);
				holder.titleText.setTextColor(holder.context.getResources().getColor(R.color.yigreen));
			}else if(yiji.yiji==2){
				holder.jiView.setVisibility(View.VISIBLE);
				holder.yiView.setVisibility(View.GONE);
				holder.titleText.setTextColor(holder.context.getResources().getColor(R.color.jired));
			}
			holder.titleText.setText(yiji.title);
			holder.contentText.setText(yiji.content);
			// A new listener is set on each bind, so the captured entry matches the row's current
			// position.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ShareDialog shareDialog=new ShareDialog();
					shareDialog.shareText=yiji.content;
					shareDialog.show(getSupportFragmentManager(), ShareDialog.TAG);
					
				}
			});
			return convertView;
		}
	}


	@Override
	public void OnActionTaken(Bundle arguments, String fragmentTag) {
	}

}
