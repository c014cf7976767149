/*
 * Shows a dialog listing the symptoms of one category, chosen by the "type" argument, where each
 * row offers four severity levels, and hands the chosen levels back through the listener. onCreate
 * builds this month's per-symptom levels from the passed Record's JSON. For type 0 it also loads
 * the user's own symptoms from SymptomHelper and the passed MySymptomRecord. It then fills
 * selectionMap with one entry per listed symptom that has an item to show. SymptomViewHolder
 * writes each level change into selectionMap and into selectedCounts or mySymptomCounts, and
 * SymptomAdapter reads selectionMap in the order of symptoms. Confirm and the add-symptom link
 * serialize the counts back into the records through collectSelection, while cancel first clears
 * this category's entries.
 */
package com.telvenor.ylyh.base.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.SymptomDictionary;
import com.telvenor.ylyh.base.datamodel.MySymptomRecord;
import com.telvenor.ylyh.base.datamodel.Record;
import com.telvenor.ylyh.base.model.AllSymptom;
import com.telvenor.ylyh.base.model.MySymptomAll;
import com.telvenor.ylyh.base.model.SymptomItem;
import com.telvenor.ylyh.base.model.SymptomItemWithSelection;
import com.telvenor.ylyh.base.model.SymptomSelect;
import com.telvenor.ylyh.base.util.JsonUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.util.SymptomHelper;
import com.telvenor.ylyh.base.view.SymptomItemHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordSymptomFragment extends BaseDialogFragment
        implements View.OnClickListener {

    public static final String TAG = LogUtil.getTag(RecordSymptomFragment.class);

    private ListView listView;

    private SymptomAdapter adapter;
    /**
     * Keyed by symptomID and holding only symptoms that had an item to show, so its size is the
     * row count and can be smaller than symptoms.
     */
    private Map<Integer, SymptomItemWithSelection> selectionMap;
    /**
     * Ordered list for the current type, taken from the shared sort content; it fixes row order
     * and decides which ids the cancel and collect passes touch.
     */
    List<AllSymptom> symptoms;
    Map<Integer, Integer> selectedCounts;// 当月症状记录的map
    int type;// 0经期1月经2白带
    Record record;// 当月record
    MySymptomRecord mySymptomRecord;
    /**
     * Levels of the user's own symptoms, filled only when type is 0 and SymptomHelper returns
     * data; otherwise it stays null.
     */
    Map<Integer, Integer> mySymptomCounts;
    int period = 0;

    /**
     * Sent with the exit event. onStart sets it to the back-key value, and only the confirm and
     * cancel buttons overwrite it, so leaving through the add-symptom link or the back key reports
     * the back-key value.
     */
    String exitReason;

    @Override
    public void onStart() {
        super.onStart();
        // Reset on every start, so the exit event measures time since the dialog last became
        // visible rather than since onCreate.
        startTime = System.currentTimeMillis();
        exitReason = "fromKeycodeBack";
        app.trackEvent("SymptomRecordLayer", "enter", null, null);
    }

    @Override
    public void onDestroy() {
        // startTime is reused to hold the elapsed whole seconds, e.g. a start at 10000 ms and a
        // destroy at 25500 ms reports 15.
        startTime = (System.currentTimeMillis() - startTime) / 1000;
        app.trackEvent("SymptomRecordLayer", "exit", String.valueOf(startTime), exitReason);
        super.onDestroy();
    }

    long startTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        Bundle argsbundle = getArguments();
        type = argsbundle.getInt("type");
        // Builds the sorted symptom lists once and caches them on the application object, so later
        // dialogs reuse the same lists.
        if (app.symptomSortContent == null) {
            app.symptomSortContent = SymptomHelper.buildSymptomSortContent(app);
        }

        switch (type) {
            case 0:// 经期
                symptoms = app.symptomSortContent.symptomSortList;
                break;
            case 1:// 月经
                symptoms = app.symptomSortContent.mensSortList;
                break;
            case 2:// 白带
                symptoms = app.symptomSortContent.baidaiSortList;
                break;
        }
        Map<Integer, SymptomItem> allMap = SymptomDictionary.items;
        int symptomSize = allMap.size();
        if (argsbundle != null) {
            record = (Record) (argsbundle.getSerializable("record"));
            mySymptomRecord = (MySymptomRecord) (argsbundle.getSerializable("mySymptomRecord"));
            // Seeds ids 1 through the dictionary size with level 0, then lets the saved JSON
            // overwrite the ids it contains; e.g. a 3-item dictionary and saved {2:1} give {1:0,
            // 2:1, 3:0}.
            if (selectedCounts == null) {
                selectedCounts = new HashMap<Integer, Integer>(symptomSize);
            }
            for (int i2 = 0; i2 < symptomSize; i2++) {
                selectedCounts.put(i2 + 1, 0);
            }
            if (!TextUtils.isEmpty(record.symptomRecord)) {
                SymptomSelect sSelect = JsonUtil.getInstance().fromJson(record.symptomRecord,
                        SymptomSelect.class);
                selectedCounts.putAll(sSelect.symptom);
            }
            period = argsbundle.getInt("period");
        }
        // Stays empty unless type is 0, so for the other types no own symptom (type 1 entry) gets
        // a row.
        Map<Integer, SymptomItem> hasMap = new HashMap<Integer, SymptomItem>();
        if (type == 0) {
            MySymptomAll mySymptomAll = SymptomHelper.getMySymptomAll(app);
            if (mySymptomAll != null) {
                mySymptomCounts = mySymptomAll.mysymtomMap;
                hasMap = mySymptomAll.mySymptomNewsMap;
                // Levels saved in the passed MySymptomRecord overwrite those loaded from
                // SymptomHelper for the same id.
                if (mySymptomRecord != null
                        && !TextUtils.isEmpty(mySymptomRecord.mySymptomRecord)) {
                    SymptomSelect msymptomSelect = JsonUtil.getInstance().fromJson(
                            mySymptomRecord.mySymptomRecord, SymptomSelect.class);
                    if (msymptomSelect != null && msymptomSelect.symptom != null) {
                        mySymptomCounts.putAll(msymptomSelect.symptom);
                    }
                }

            }
        }
        selectionMap = new HashMap<Integer, SymptomItemWithSelection>(symptomSize);// 当前页面上的list元素
        for (AllSymptom symptom1 : symptoms) {
            int symptomId = symptom1.symptomID;
            SymptomItem symptomItem = null;
            boolean isMySymptom = false;
            int selected = 0;
            // An own symptom gets a row only when its id is in both hasMap and mySymptomCounts,
            // taking its item from hasMap. Any other symptom takes its item from the dictionary
            // and its level from this month's counts.
            if (symptom1.type == 1) {
                if (hasMap.containsKey(symptomId)
                        && mySymptomCounts.containsKey(symptomId)) {// 属于我的症状
                    symptomItem = hasMap.get(symptomId);
                    selected = mySymptomCounts.get(symptomId);
                    isMySymptom = true;
                }
            } else {
                symptomItem = allMap.get(symptomId);
                selected = selectedCounts.get(symptomId);

            }

            // Symptoms without an item are left out, which shrinks the adapter's count and shifts
            // later rows up.
            if (symptomItem != null) {
                SymptomItemWithSelection symptomSel = new SymptomItemWithSelection(symptomItem, selected,
                        isMySymptom);
                selectionMap.put(symptomId, symptomSel);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recordsymptom, container, false);
        listView = (ListView) view.findViewById(R.id.list_symptom);
        adapter = new SymptomAdapter();
        listView.setAdapter(adapter);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);

        LinearLayout linkSymptom = (LinearLayout) view.findViewById(R.id.choosesymptom);
        linkSymptom.setOnClickListener(this);
        // The add-symptom link is shown only for the type 0 list; for other types its visibility
        // comes from the layout.
        if (type == 0) {
            linkSymptom.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Confirm saves the current selection, reports it, and records the confirm exit reason
        // before dismissing.
        if (id == R.id.btn_ok) {
            Bundle resultBundle = collectSelection();
            listener.OnActionTaken(resultBundle, TAG);
            exitReason = "fromConfirmButton";
            dismiss();
        } else if (id == R.id.btn_cancel) {
            Bundle resultBundle = new Bundle();
            resultBundle.putInt("type", type);
            int symptomId = 0;
            for (AllSymptom symptom : symptoms) {
                symptomId = symptom.symptomID;
                if (symptom.type == 0) {
                    if (selectedCounts.containsKey(symptomId)) {
                        selectedCounts.remove(symptomId);
                    }
                } else {
                    if (mySymptomCounts != null && mySymptomCounts.containsKey(symptomId)) {
                        mySymptomCounts.remove(symptomId);
                    }
                }
            }
            // Only positive levels are stored, so the zeros seeded in onCreate are dropped; e.g.
            // {1:0, 2:3} is saved as {2:3}.
            Map<Integer, Integer> symptomCountMap = new HashMap<Integer, Integer>();
            if (selectedCounts != null && selectedCounts.size() > 0) {
                for (Map.Entry<Integer, Integer> entry : selectedCounts.entrySet()) {
                    if (entry.getValue() > 0) {
                        symptomCountMap.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            SymptomSelect sSelect = new SymptomSelect();
            sSelect.symptom = symptomCountMap;
            String symptomStrInDb = JsonUtil.getInstance().toJson(sSelect);
            record.symptomRecord = symptomStrInDb;
            resultBundle.putSerializable("record", record);
            if (type == 0) {
                mySymptomRecord.mySymptomRecord = "";
                resultBundle.putSerializable("mySymptomRecord", mySymptomRecord);
            }
            resultBundle.putString("answerstr", "");
            resultBundle.putBoolean("hasselected", false);
            exitReason = "fromCancelButton";
            listener.OnActionTaken(resultBundle, TAG);
            dismiss();
        } else if (id == R.id.choosesymptom) {
            Bundle resultBundle = collectSelection();
            resultBundle.putBoolean("isStartAddSymptompage", true);
            listener.OnActionTaken(resultBundle, TAG);
            dismiss();

        }
    }

    /**
     * Walks the symptoms in order and moves each shown row's level into selectedCounts for
     * dictionary symptoms or mySymptomCounts for own symptoms, removing the id from both maps when
     * the level is 0. It then writes positive counts into record.symptomRecord and, for type 0,
     * the own-symptom counts into mySymptomRecord, and builds the bundle that confirm and the
     * add-symptom link send.
     */
    private Bundle collectSelection() {
        int symptomSize = symptoms.size();
        boolean hasSelected = false;
        for (int i = 0; i < symptomSize; i++) {
            SymptomItemWithSelection SymptomItemWithSelection = selectionMap.get(symptoms.get(i).symptomID);
            AllSymptom symptom1 = symptoms.get(i);
            if (SymptomItemWithSelection != null) {
                int selected = SymptomItemWithSelection.selected;
                // hasselected becomes true as soon as any shown row has a level above 0.
                if (SymptomItemWithSelection.selected > 0) {
                    hasSelected = true;
                }
                if (selected > 0) {
                    if (symptom1.type == 0) {// 选择的是非专属症状
                        selectedCounts.put(SymptomItemWithSelection.symptom.id, selected);
                    } else {// 选择的是专属症状
                        // An own symptom's id is removed from selectedCounts so that one id is not
                        // stored in both maps.
                        if (selectedCounts.containsKey(SymptomItemWithSelection.symptom.id)) {
                            selectedCounts.remove(SymptomItemWithSelection.symptom.id);
                        }
                        mySymptomCounts.put(SymptomItemWithSelection.symptom.id, selected);

                    }
                } else {
                    if (SymptomItemWithSelection.symptom != null) {
                        if (selectedCounts.containsKey(SymptomItemWithSelection.symptom.id)) {
                            selectedCounts.remove(SymptomItemWithSelection.symptom.id);
                        }
                        if (mySymptomCounts != null
                                && mySymptomCounts.containsKey(SymptomItemWithSelection.symptom.id)) {
                            mySymptomCounts.remove(SymptomItemWithSelection.symptom.id);
                        }

                    }

                }
            }
        }
        // The same positive-only filter as cancel, so a month with every level at 0 is saved with
        // an empty symptom map.
        Map<Integer, Integer> symptomCountMap = new HashMap<Integer, Integer>();
        for (Map.Entry<Integer, Integer> entry : selectedCounts.entrySet()) {
            if (entry.getValue() > 0) {
                symptomCountMap.put(entry.getKey(), entry.getValue());
            }
        }
        SymptomSelect sSelect = new SymptomSelect();
        sSelect.symptom = symptomCountMap;
        String symptomStrInDb = JsonUtil.getInstance().toJson(sSelect);
        record.symptomRecord = symptomStrInDb;
        Bundle resultBundle = new Bundle();
        resultBundle.putSerializable("record", record);
        resultBundle.putInt("type", type);
        resultBundle.putBoolean("hasselected", hasSelected);
        resultBundle.putBoolean("addPop", true);
        if (type == 0) {
            // Unlike the record's map, the own-symptom counts are serialized without dropping
            // entries whose level is 0.
            Map<Integer, Integer> mySymtomCountMap = mySymptomCounts;
            SymptomSelect msymptomSelect = new SymptomSelect();
            msymptomSelect.symptom = mySymtomCountMap;
            String mySymptomStrInDb = JsonUtil.getInstance().toJson(msymptomSelect);
            mySymptomRecord.mySymptomRecord = mySymptomStrInDb;
            resultBundle.putSerializable("mySymptomRecord", mySymptomRecord);
        }
        return resultBundle;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Colour 0 makes the window background transparent, so only the layout's own background
        // shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setCanceledOnTouchOutside(true);
        // When the back key is allowed, pressing it dismisses the dialog directly and consumes the
        // key; the exit reason stays at the back-key value set in onStart.
        if (!backKeyDisabled) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean consumed = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        RecordSymptomFragment.this.dismiss();
                        consumed = true;
                    }
                    return consumed;
                }
            });
        }
        return dialog;
    }

    /**
     * Row holder whose four checkboxes act as a single choice of level 1 to 4. symptomId, item,
     * check1 to check4, valueText, levelLabels and updating come from SymptomItemHolder.
     */
    private final class SymptomViewHolder extends SymptomItemHolder {

        public SymptomViewHolder(View view) {
            super(view);
        }

        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Returns at once while the inherited updating flag is set, leaving levels and
            // tracking untouched.
            if (updating) {
                return;
            }
            // Assumes every bound row has an entry in selectionMap, which holds because the
            // adapter only binds items taken from that map.
            int currentLevel = selectionMap.get(symptomId).selected;
            int buttonId = buttonView.getId();
            int newLevel = 0;
            if (isChecked) {
                if (buttonId == R.id.check_symptom1) {
                    // Choosing a new level unchecks the other boxes, and each uncheck re-enters
                    // this listener with isChecked false. For example, going from 1 to 2 unchecks
                    // box 1, which stores 0; boxes 3 and 4 were already unchecked and fire
                    // nothing; then this call stores 2.
                    if (1 != currentLevel) {
                        check2.setChecked(false);
                        check3.setChecked(false);
                        check4.setChecked(false);
                    }
                    valueText.setText(levelLabels[0]);
                    newLevel = 1;

                } else if (buttonId == R.id.check_symptom2) {
                    if (2 != currentLevel) {
                        check1.setChecked(false);
                        check3.setChecked(false);
                        check4.setChecked(false);
                    }
                    valueText.setText(levelLabels[1]);
                    newLevel = 2;

                } else if (buttonId == R.id.check_symptom3) {
                    if (3 != currentLevel) {
                        check1.setChecked(false);
                        check2.setChecked(false);
                        check4.setChecked(false);
                    }
                    valueText.setText(levelLabels[2]);
                    newLevel = 3;

                } else if (buttonId == R.id.check_symptom4) {
                    if (4 != currentLevel) {
                        check1.setChecked(false);
                        check2.setChecked(false);
                        check3.setChecked(false);
                    }
                    valueText.setText(levelLabels[3]);
                    newLevel = 4;

                } else {
                    newLevel = currentLevel;
                }
            } else {
                // Unchecking the current box clears the level to 0 and blanks the label.
                newLevel = 0;
                valueText.setText("");
            }
            app.trackEvent("SymptomRecordLayer", "clickSymptomItem", String.valueOf(symptomId), String.valueOf(newLevel));
            // Own symptoms keep their level in mySymptomCounts as well as in selectionMap; all
            // others go to selectedCounts.
            if (item.isMySymptom) {// 临时属性症状
                mySymptomCounts.put(symptomId, newLevel);
                selectionMap.get(symptomId).selected = newLevel;
            } else {
                selectionMap.get(symptomId).selected = newLevel;
                selectedCounts.put(symptomId, newLevel);
            }
        }

    }

    /**
     * Maps a list position, in the order of symptoms, to the matching symptom that has an entry in
     * selectionMap.
     */
    private final class SymptomAdapter extends BaseAdapter {
        @Override
        public final Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public final int getCount() {
            // Matches the number of rows getItemAt can reach, since both count only symptoms
            // present in selectionMap.
            return selectionMap.size();
        }

        /**
         * Counts position down across symptoms that have an entry, so each call is linear in the
         * list size. For example, with ids 5, 7 and 9 where 7 has no entry, position 1 returns the
         * item for 9 and position 3 returns null.
         */
        private SymptomItemWithSelection getItemAt(int position) {
            for (AllSymptom symptom : symptoms) {
                SymptomItemWithSelection item = selectionMap.get(symptom.symptomID);
                if (item != null && position-- == 0) {
                    return item;
                }
            }
            return null;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView,
                ViewGroup parent) {
            SymptomViewHolder holder;
            // A recycled row keeps its holder in the view tag, so only new rows are inflated and
            // every row is re-bound to the item at its position.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_symptom,
                        null);
                holder = new SymptomViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (SymptomViewHolder) convertView.getTag();
            }
            holder.bind(getItemAt(position));
            return convertView;
        }
    }

}
