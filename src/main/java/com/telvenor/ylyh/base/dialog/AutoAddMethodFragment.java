/*
 * Shows a dialog listing automatically created methods, closed by a single acknowledgment button.
 * The caller fills the public methods list before the view is built. onCreateView then attaches
 * MethodAdapter, which reads that list and uses the inflater saved here to build rows through
 * MethodItemHolder.
 */
package com.telvenor.ylyh.base.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.holder.MethodItemHolder;
import com.telvenor.ylyh.base.model.ThingsExtend;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.view.FixedListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 自动创建的方法提示
 * 
 */
public class AutoAddMethodFragment extends BaseDialogFragment implements
		View.OnClickListener {
	public static final String TAG = LogUtil.getTag(AutoAddMethodFragment.class);

	/**
	 * Must be assigned before onCreateView runs; a null or empty list leaves the list view without
	 * an adapter.
	 */
	public List<ThingsExtend> methods;


	LayoutInflater inflater;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept so MethodAdapter can inflate rows after this method has returned.
		this.inflater = inflater;
		View rootView = inflater.inflate(R.layout.fragment_autoaddmethod, null);
		((Button) rootView.findViewById(R.id.iknowbutton))
				.setOnClickListener(this);
		FixedListView methodList = (FixedListView) rootView
				.findViewById(R.id.methodlist);
		if (methods != null && methods.size() > 0) {
			methodList.setAdapter(new MethodAdapter());
		}
		return rootView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iknowbutton) {
			// Records analytics event 006 before closing.
			MobclickAgent.onEvent(getActivity(), "006");
			dismiss();
		}
	}

	final class MethodAdapter extends BaseAdapter {

		@Override
		public final int getCount() {
			return methods.size();
		}

		private ThingsExtend getMethod(int position) {
			return methods.get(position);
		}

		@Override
		public final Object getItem(int position) {
			return getMethod(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			MethodItemHolder h;
			// A recycled row brings its holder in the tag, so each row is inflated once and
			// afterwards only rebound to the item at this position.
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.list_item_automethod, null);
				h = new MethodItemHolder(convertView, app);
				convertView.setTag(h);
			} else {
				h = (MethodItemHolder) convertView.getTag();
			}
			h.bind(getActivity(), getMethod(position));
			return convertView;
		}

	}
}
