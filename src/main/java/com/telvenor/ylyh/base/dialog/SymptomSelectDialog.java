package com.telvenor.ylyh.base.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.SymptomDictionary;
import com.telvenor.ylyh.base.model.MySymptomContent;
import com.telvenor.ylyh.base.model.SymptomRecord;
import com.telvenor.ylyh.base.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Filter of the symptom history: "all symptoms", then each built-in symptom of symptomList and
 * each custom symptom of mySymptomContent that has records. The choice goes back under ACTION as
 * "index": 0 for all, a custom symptom's id (above 100), or a built-in symptom's id.
 */
public class SymptomSelectDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	public static final String ACTION = LogUtil.getTag(SymptomSelectDialog.class);
	/** Built-in symptom id to its records; set by the caller before show(). */
	public Map<Integer, List<SymptomRecord>> symptomMap;
	public MySymptomContent mySymptomContent;
	/** Built-in symptom ids that have records. */
	public List<Integer> symptomList;

	private final List<Integer> indexes = new ArrayList<Integer>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_symptomselect, container, false);
		List<String> names = new ArrayList<String>();
		indexes.clear();
		indexes.add(0);
		names.add(getString(R.string.allsymptom));
		if (symptomList != null) {
			for (Integer id : symptomList) {
				if (symptomMap == null || symptomMap.get(id) != null) {
					indexes.add(id);
					names.add(SymptomDictionary.names.get(id));
				}
			}
		}
		if (mySymptomContent != null && mySymptomContent.myShowSymptomMap != null) {
			for (Map.Entry<Integer, List<SymptomRecord>> entry : mySymptomContent.myShowSymptomMap.entrySet()) {
				if (entry.getValue() != null && entry.getValue().size() > 0) {
					indexes.add(entry.getKey());
					names.add(entry.getValue().get(0).symptomName);
				}
			}
		}
		ListView listView = (ListView) view.findViewById(R.id.list_selectsymptom);
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.list_item_selectline, R.id.line_name, names));
		listView.setOnItemClickListener(this);
		view.findViewById(R.id.btn_cancel).setOnClickListener(this);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		bundle.putInt("index", indexes.get(position));
		listener.OnActionTaken(bundle, ACTION);
		dismiss();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_cancel) {
			dismiss();
		}
	}
}
