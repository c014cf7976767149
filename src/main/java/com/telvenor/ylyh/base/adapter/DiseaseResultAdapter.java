/*
 * Builds every result row up front from PregnantQuestionCache, one per selected id, then binds
 * them to recycled rows through ContentViewHolder.
 */
package com.telvenor.ylyh.base.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.cache.PregnantQuestionCache;
import com.telvenor.ylyh.base.model.PregnantResultContent;
import com.telvenor.ylyh.base.viewholder.ContentViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The advice for each selected question (by tag id): its short title, explanation and the goals
 * of its matters, one row (list_item_pergnant_result) each.
 */
public class DiseaseResultAdapter extends BaseAdapter {
    /**
     * Filled once in the constructor and never refreshed. It has the same order and length as
     * selectedIds, so a repeated id gives a repeated row.
     */
    private final List<PregnantResultContent> contents = new ArrayList<PregnantResultContent>();
    private final LayoutInflater inflater;

    public DiseaseResultAdapter(Context context, List<Integer> selectedIds) {
        inflater = LayoutInflater.from(context);
        for (Integer id : selectedIds) {
            contents.add(PregnantQuestionCache.getInstance().buildResultContent(id));
        }
    }

    @Override
    public int getCount() {
        return contents.size();
    }

    @Override
    public Object getItem(int position) {
        return contents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ContentViewHolder holder;
        // A holder is made once per inflated row and kept in the view's tag, so recycled rows skip
        // the view lookups.
        if (view == null) {
            // Inflating with a null parent means the layout params of the row's root element are
            // not applied.
            view = inflater.inflate(R.layout.list_item_pergnant_result, null);
            holder = new ContentViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ContentViewHolder) view.getTag();
        }
        PregnantResultContent content = contents.get(position);
        holder.titleView.setText(content.title);
        holder.descView.setText(content.desc);
        // Visibility is set on every bind because rows are recycled. Otherwise a row without
        // advice could keep the advice shown for an earlier item.
        holder.adviceView.setVisibility(TextUtils.isEmpty(content.advices) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(content.advices)) {
            // The advice text is HTML and is rendered through Html.fromHtml.
            holder.adviceView.setText(Html.fromHtml(content.advices));
        }
        return view;
    }
}
