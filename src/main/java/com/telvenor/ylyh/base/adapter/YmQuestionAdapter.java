/*
 * Shows a list of HTML strings, one list_note_item row each, with the rendered text in
 * R.id.detail.
 */
package com.telvenor.ylyh.base.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;

import java.util.List;

/**
 * The explanations of the menstrual type, one row (list_note_item) each, HTML rendered.
 */
public class YmQuestionAdapter extends BaseAdapter {
    private final List<String> questions;
    private final LayoutInflater inflater;

    public YmQuestionAdapter(List<String> questions, Context context) {
        this.questions = questions;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list never calls getView or getItem with it.
        return questions == null ? 0 : questions.size();
    }

    @Override
    public Object getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // Recycled rows are reused as they are. Their text is overwritten on every bind, so no
            // stale text remains.
            view = inflater.inflate(R.layout.list_note_item, null);
        }
        ((TextView) view.findViewById(R.id.detail)).setText(Html.fromHtml(questions.get(position)));
        return view;
    }
}
