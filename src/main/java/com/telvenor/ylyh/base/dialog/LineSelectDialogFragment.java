/*
 * Lists the names from the reference_lines string array. Tapping a row reports its position and
 * name with clear set to false. Clear reports only clear set to true. Cancel reports nothing.
 */
package com.telvenor.ylyh.base.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.util.LogUtil;

/**
 * Picks one of the six reference temperature curves (A to F) for the temperature chart, or
 * clears it. Returns "position" (0 to 5), "lineName" and "clear" under TAG.
 */
public class LineSelectDialogFragment extends BaseDialogFragment implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	public static final String TAG = LogUtil.getTag(LineSelectDialogFragment.class);

	private String[] lineNames;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_lineselect, container, false);
		// The list shows this array in order, so a tapped position indexes straight into it.
		lineNames = getResources().getStringArray(R.array.reference_lines);
		ListView listView = (ListView) view.findViewById(R.id.list_line);
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.list_item_selectline, R.id.line_name, lineNames));
		listView.setOnItemClickListener(this);
		view.findViewById(R.id.btn_clear).setOnClickListener(this);
		view.findViewById(R.id.btn_cancel).setOnClickListener(this);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		bundle.putString("lineName", lineNames[position]);
		bundle.putBoolean("clear", false);
		listener.OnActionTaken(bundle, TAG);
		dismiss();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_clear) {
			Bundle bundle = new Bundle();
			// Only clear is set here, with no position or lineName, so the receiver must check
			// clear before reading them.
			bundle.putBoolean("clear", true);
			listener.OnActionTaken(bundle, TAG);
			dismiss();
		} else if (id == R.id.btn_cancel) {
			// Cancel closes the dialog without calling the listener.
			dismiss();
		}
	}
}
