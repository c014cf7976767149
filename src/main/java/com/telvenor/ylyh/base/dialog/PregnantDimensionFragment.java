/*
 * Reads the serialized BundleResultContent in onCreate, then builds in onCreateView a list whose
 * header sums up the dimension and whose rows each bind one PregnantResultContent through a
 * ResultViewHolder. The header title joins a fixed lead-in with a label picked from the
 * dimension's pregnantState. The header detail joins every non-null item title with "、". The
 * arguments must already hold the key when the fragment is created.
 */
package com.telvenor.ylyh.base.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.model.BundleResultContent;
import com.telvenor.ylyh.base.model.PregnantResultContent;
import com.telvenor.ylyh.base.test.ResultViewHolder;
import com.telvenor.ylyh.base.util.DeviceUtil;
import com.telvenor.ylyh.base.view.FixedListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one readiness dimension's result (the BundleResultContent under "key_bundleResult"): a
 * header naming its state and items, then one row per item.
 */
public final class PregnantDimensionFragment extends Fragment {
	BundleResultContent bundleResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is dereferenced directly, so the fragment must be given arguments before
		// it is created.
		bundleResult = (BundleResultContent) getArguments().getSerializable("key_bundleResult");
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_pregnantenvironment, null);
		// The shared layout's case list is hidden; only the environment list is used here.
		contentView.findViewById(R.id.ymCaseList).setVisibility(View.GONE);
		FixedListView list = (FixedListView) contentView.findViewById(R.id.pregnantEnvironmentList);
		View header = inflater.inflate(R.layout.header_normalfragment_listview, null);
		List<String> titles = new ArrayList<String>();
		for (PregnantResultContent content : bundleResult.pregnantResultContents) {
			// a dimension with no problem has one untitled card
			if (content.title != null) {
				titles.add(content.title);
			}
		}
		// Any state other than NORMAL or NEEDATTENTION leaves the label empty, so the title is the
		// lead-in alone.
		String state = "";
		switch (bundleResult.dimensionResult.pregnantState) {
		case NORMAL:
			state = "无需担忧：";
			break;
		case NEEDATTENTION:
			state = "需要关注：";
			break;
		default:
			break;
		}
		((TextView) header.findViewById(R.id.headerTitle)).setText("几个小问题" + state);
		((TextView) header.findViewById(R.id.headerTitleDetail)).setText(DeviceUtil.join(titles, "、"));
		list.addHeaderView(header);
		// The divider shows only when some item had a title; for example, a single untitled card
		// leaves titles empty and hides it.
		contentView.findViewById(R.id.lineView).setVisibility(titles.isEmpty() ? View.GONE : View.VISIBLE);
		list.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				// Counts every item, titled or not, so untitled cards still get a row. The
				// ListView wraps this adapter to place the header, so positions here start at the
				// first item.
				return bundleResult.pregnantResultContents.size();
			}

			@Override
			public Object getItem(int position) {
				return bundleResult.pregnantResultContents.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled: a new view stores its holder as its tag once, and every call
				// rebinds that holder to the item at position.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.list_item_pergnantnew_result, null);
					convertView.setTag(new ResultViewHolder(convertView));
				}
				((ResultViewHolder) convertView.getTag()).bind(
						bundleResult.pregnantResultContents.get(position), getActivity(),
						bundleResult.dimensionResult);
				return convertView;
			}
		});
		return contentView;
	}
}
