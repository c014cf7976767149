/*
 * Builds the detail view for one health method from fragment arguments: "type" picks which
 * Serializable model is read from "data" (1 Treatment, 2 PianFang, 3 YaoShan, 4 JianKangRenWu).
 * Each optional section of the layout is a ViewStub, inflated only when the model has content for
 * it. Types 1 to 3 fill the tags, tools, notes, theory and reference sections; type 1 adds points
 * and checkpoints, and types 2 and 3 add a preparation section. Type 4 fills tags, notes, theory
 * and preparation. Tag ids become text through IdTextUtil and are listed by the inner TagAdapter,
 * which inflates rows with the inflater kept from onCreateView.
 */
package com.telvenor.ylyh.base.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.datamodel.JianKangRenWu;
import com.telvenor.ylyh.base.datamodel.PianFang;
import com.telvenor.ylyh.base.datamodel.Treatment;
import com.telvenor.ylyh.base.datamodel.YaoShan;
import com.telvenor.ylyh.base.dialog.BaseDialogFragment.OnActionListener;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.util.IdTextUtil;
import com.telvenor.ylyh.base.view.FixedListView;

import java.util.List;

public class TreatmentMethodFragment extends Fragment  implements OnActionListener{

	/**
	 * Placeholders for the optional sections; each is inflated at most once per onCreateView,
	 * since a ViewStub can be inflated only once and each case reaches each stub in at most one
	 * branch.
	 */
	ViewStub pointStub, tagsStub, toolStub, notesStub, theoryStub,
			checkpointStub, refStub,makeMethodStub;

	OnActionListener listener;

	YlyhApplication app;

	/**
	 * Kept from onCreateView so TagAdapter.getView can inflate rows; no adapter is created before
	 * this is set.
	 */
	LayoutInflater inflater;

	private static final String TAG = LogUtil.getTag(TreatmentMethodFragment.class);
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The application instance holds preparePregnancyMode, which decides below which tag id
		// array is shown.
		app=YlyhApplication.getInstance();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// The layout is inflated with a null parent, so it is not attached here; the returned view
		// is what the framework places in the container.
		View view = inflater.inflate(R.layout.fragment_treatment_method, null);
		pointStub = (ViewStub) view.findViewById(R.id.vsPoint);
		tagsStub = (ViewStub) view.findViewById(R.id.vsTags);
		toolStub = (ViewStub) view.findViewById(R.id.vsTool);
		notesStub = (ViewStub) view.findViewById(R.id.vsNote);
		theoryStub = (ViewStub) view.findViewById(R.id.vsKnowledge);
		checkpointStub = (ViewStub) view.findViewById(R.id.vsCheckpoint);
		refStub = (ViewStub) view.findViewById(R.id.vsRef);
		makeMethodStub = (ViewStub) view.findViewById(R.id.vs_make_method);

		// Without arguments, or with a type outside 1 to 4, the layout is returned with every stub
		// left uninflated.
		final Bundle bundle = getArguments();
		if (bundle != null) {
			switch (bundle.getInt("type")) {
			case 1:
				Treatment treatment = (Treatment) bundle.getSerializable("data");

				if (treatment.point != null && treatment.point.length > 0) {
					// After inflate the stub is replaced by its layout in the tree, so
					// view.findViewById can then reach the views it contained.
					pointStub.inflate();
					TextView textView = (TextView) view
							.findViewById(R.id.text_point);
					int pointLength = treatment.point.length;
					// Numbers each point from 1 and ends it with a newline, unless its text
					// already contains that number anywhere. With points "Rub" and "Step 2 press",
					// the first becomes "1. Rub" and the second is kept as "Step 2 press".
					for (int i = 1; i <= pointLength; i++) {
						String point = treatment.point[i - 1] + "\n";

						if (point.contains(String.valueOf(i))) {
							textView.append(point);
						} else {
							textView.append(i + ". " + point);
						}

					}
				}
				// Declared once for the whole switch, so cases 2 and 3 reset it before choosing
				// their own array.
				int[] tagIds=null;
				// app.preparePregnancyMode chooses which id array feeds the tag list. Types 1 to 3 share
				// this rule, and type 4 always uses matters.
				if (app.preparePregnancyMode) {
					tagIds=treatment.matters;
				} else {
					tagIds=treatment.tagID;
				}
				if (tagIds!= null
						&& tagIds.length > 0) {
					
					// The tag section appears only when at least one text comes back, not merely
					// when ids exist.
					List<String> tagList = IdTextUtil.getInstance()
							.getTexts(tagIds);
					if (tagList != null && tagList.size() > 0) {
						tagsStub.inflate();
						FixedListView tagList_listView = (FixedListView) view
								.findViewById(R.id.list_tag);
						TagAdapter tagAdapter = new TagAdapter(
								tagList);
						tagList_listView.setAdapter(tagAdapter);
					}
				}
				// TextUtils.isEmpty treats both null and "" as empty, so a missing field leaves
				// its section hidden.
				if (!TextUtils.isEmpty(treatment.tools)) {
					toolStub.inflate();
					TextView textView = (TextView) view
							.findViewById(R.id.text_tool);
					textView.setText(treatment.tools);

				}
				if (!TextUtils.isEmpty(treatment.attention)) {
					notesStub.inflate();
					TextView textView = (TextView) view
							.findViewById(R.id.text_notes);
					// append keeps any text the inflated layout already set on this view, whereas
					// the tool text above is replaced with setText.
					textView.append(treatment.attention);

				}
				if (!TextUtils.isEmpty(treatment.theory)) {
					theoryStub.inflate();
					TextView textView = (TextView) view
							.findViewById(R.id.text_theory);
					textView.append(treatment.theory);

				}
				if (treatment.checkpoint != null
						&& treatment.checkpoint.length > 0) {
					checkpointStub.inflate();
					TextView text_checkpoint = (TextView) view
							.findViewById(R.id.text_checkpoint);
					// Checkpoints are appended one after another with no separator added here.
					for (String checkpoint : treatment.checkpoint) {
						text_checkpoint.append(checkpoint);
					}
				}

				if (!TextUtils.isEmpty(treatment.ref)) {
					refStub.inflate();
					TextView textView = (TextView) view
							.findViewById(R.id.text_ref);
					textView.setText(treatment.ref);
				}
				break;
			case 2:
				PianFang pianfang = (PianFang) bundle.getSerializable("data");
				tagIds=null;
				if (app.preparePregnancyMode) {
					tagIds=pianfang.matters;

				} else {
					tagIds=pianfang.tagID;
				}
				if (tagIds != null
						&& tagIds.length > 0) {
					
					List<String> tagList =IdTextUtil.getInstance()
							.getTexts(tagIds);
					if (tagList != null && tagList.size() > 0) {
						tagsStub.inflate();
						FixedListView tagList_listView = (FixedListView) view
								.findViewById(R.id.list_tag);
						TagAdapter tagAdapter = new TagAdapter(
								tagList);
						tagList_listView.setAdapter(tagAdapter);
					}
				}
				if(!TextUtils.isEmpty(pianfang.peiliao)){
					// For a PianFang, the tool slot shows peiliao and the notes slot shows jinji,
					// reusing the slots that type 1 fills.
					toolStub.inflate();
					TextView textView = (TextView) view
							.findViewById(R.id.text_tool);
					textView.setText(pianfang.peiliao);
				}
				
				if(!TextUtils.isEmpty(pianfang.jinji)){
					notesStub.inflate();
					TextView textView = (TextView) view
							.findViewById(R.id.text_notes);
					textView.setText(pianfang.jinji);
				}
				
				// Types 2 to 4 reuse the theory section but replace its title with their own
				// heading text.
				if(!TextUtils.isEmpty(pianfang.gongxiao)){
				    theoryStub.inflate();
				   ((TextView)view.findViewById(R.id.methodtheorytitle)).setText("功效原理");
					TextView textView = (TextView) view
							.findViewById(R.id.text_theory);
					textView.setText(pianfang.gongxiao);
				}
				
				if(!TextUtils.isEmpty(pianfang.zuofa)){
					makeMethodStub.inflate();
					TextView textView=(TextView)view.findViewById(R.id.text_make_method);
					textView.setText(pianfang.zuofa);
				}
				
				if(!TextUtils.isEmpty(pianfang.ref)){
					refStub.inflate();
					TextView textView = (TextView) view
							.findViewById(R.id.text_ref);
					textView.setText(pianfang.ref);
				}
				
				break;
			case 3:
			    
			    YaoShan yaoShan = (YaoShan) bundle.getSerializable("data");
				tagIds=null;
				if (app.preparePregnancyMode) {
					tagIds=yaoShan.matters;

				} else {
					tagIds=yaoShan.tagID;
				}
				if (tagIds != null
						&& tagIds.length > 0) {
					
					List<String> tagList =IdTextUtil.getInstance()
							.getTexts(tagIds);
					if (tagList != null && tagList.size() > 0) {
						tagsStub.inflate();
						FixedListView tagList_listView = (FixedListView) view
								.findViewById(R.id.list_tag);
						TagAdapter tagAdapter = new TagAdapter(
								tagList);
						tagList_listView.setAdapter(tagAdapter);
					}
				}
				
				// A YaoShan maps shicai, notice and effect onto the same tool, notes and theory
				// slots.
				if(!TextUtils.isEmpty(yaoShan.shicai)){
					toolStub.inflate();
					TextView textView = (TextView) view
							.findViewById(R.id.text_tool);
							textView.setText(yaoShan.shicai);
				}
				
				if(!TextUtils.isEmpty(yaoShan.notice)){
					notesStub.inflate();
					TextView textView = (TextView) view
							.findViewById(R.id.text_notes);
					textView.setText(yaoShan.notice);
				}
				
				if(!TextUtils.isEmpty(yaoShan.effect)){
					theoryStub.inflate();
					((TextView)view.findViewById(R.id.methodtheorytitle)).setText("功效原理");
					TextView textView = (TextView) view
						.findViewById(R.id.text_theory);
					textView.setText(yaoShan.effect);
				}
				
				if(!TextUtils.isEmpty(yaoShan.method)){
					makeMethodStub.inflate();
					TextView textView=(TextView)view.findViewById(R.id.text_make_method);
					// Type 3 renames the preparation section's title, while type 2 keeps the title
					// from the layout.
					TextView  textTitle=(TextView)view.findViewById(R.id.text_make_method_title);
					textTitle.setText("做法");
					textView.setText(yaoShan.method);
				}
				
				if(!TextUtils.isEmpty(yaoShan.ref)){
					refStub.inflate();
					TextView textView = (TextView) view
					.findViewById(R.id.text_ref);
					textView.setText(yaoShan.ref);
				}
				
				break;
			case 4:
				
				JianKangRenWu jianKangRenWu = (JianKangRenWu) bundle.getSerializable("data");
				// Marker string from resources that type 4 texts use as a line break; every
				// occurrence is replaced with a newline before display.
				String breakCha = getString(R.string.specialclar);
				if (jianKangRenWu.matters != null
						&& jianKangRenWu.matters.length > 0) {
				
					List<String> tagList =IdTextUtil.getInstance()
							.getTexts(jianKangRenWu.matters);
					if (tagList != null && tagList.size() > 0) {
						tagsStub.inflate();
						FixedListView tagList_listView =  (FixedListView) view
								.findViewById(R.id.list_tag);
						TagAdapter tagAdapter = new TagAdapter(
								tagList);
						tagList_listView.setAdapter(tagAdapter);
					}
				}
				
				if(!TextUtils.isEmpty(jianKangRenWu.zhuyishixiang)){
					notesStub.inflate();
					// Only this notes text is trimmed before the marker is replaced; neirong and
					// efficacy are shown untrimmed.
					String text=jianKangRenWu.zhuyishixiang.trim();
					if(text.contains(breakCha)){
						text=text.replace(breakCha, "\n");
					}
					TextView textView = (TextView) view
							.findViewById(R.id.text_notes);
					textView.setText(text);
				}
				
				// The theory section opens when either efficacy or the trimmed pregnantexp has
				// text. pregnantexp wins when both do, so efficacy shows only when pregnantexp is
				// blank.
				if(!TextUtils.isEmpty(jianKangRenWu.efficacy) || !TextUtils.isEmpty(jianKangRenWu.pregnantexp.trim())){
				    theoryStub.inflate();
					TextView textView = (TextView) view
							.findViewById(R.id.text_theory);
					((TextView)view.findViewById(R.id.methodtheorytitle)).setText("功效原理");
					if(!TextUtils.isEmpty(jianKangRenWu.pregnantexp.trim()) ){
						String preText=jianKangRenWu.pregnantexp.trim();			
						if(preText.contains(breakCha)){
							preText=	preText.replace(breakCha, "\n");
						}
						textView.setText(preText);
					}else{
						String effiText=jianKangRenWu.efficacy;
						if(effiText.contains(breakCha)){
							effiText=effiText.replace(breakCha, "\n");
						}
						textView.setText(effiText);
					}
				}
				
				if(!TextUtils.isEmpty(jianKangRenWu.neirong)){
					makeMethodStub.inflate();
					String contentText=jianKangRenWu.neirong;
					if(contentText.contains(breakCha)){
						contentText=contentText.replace(breakCha, "\n");
					}
					TextView textView=(TextView)view.findViewById(R.id.text_make_method);
					TextView  textTitle=(TextView)view.findViewById(R.id.text_make_method_title);
					// Type 4 gives the preparation section its own title text.
					textTitle.setText("方法");
					textView.setText(contentText);
				}
				
				break;
			default:
				break;
			}

		}

		return view;
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must implement OnActionListener, or this cast throws ClassCastException during
		// attach.
		listener = (OnActionListener) activity;
	}

	/**
	 * Plain list adapter over the tag texts: item ids are positions, and getItem returns the text
	 * itself.
	 */
	private final class TagAdapter extends BaseAdapter {

		private List<String> tags;

		public TagAdapter(List<String> tags) {
			this.tags = tags;
		}

		@Override
		public final int getCount() {
			// The list given at construction is stored as is, so any change to it shows up in this
			// count.
			return tags.size();
		}

		@Override
		public final Object getItem(int index) {
			return getTag(index);
		}

		@Override
		public final long getItemId(int index) {
			return index;
		}

		@Override
		public final View getView(int index, View view, ViewGroup viewGroup) {
			// Reuses a recycled row when given one and only refills its text.
			if (view == null) {
				view = inflater.inflate(
						R.layout.list_item_relatetag, null);
			}
			TextView textTags = (TextView) view.findViewById(R.id.text_tags);
			textTags.setText(getTag(index));
			return view;

		}

		private String getTag(int index) {
			return tags.get(index);
		}
	}

	@Override
	public void OnActionTaken(Bundle arguments,String tag) {
		
	}

}
