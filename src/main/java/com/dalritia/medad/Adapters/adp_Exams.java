/*
 * Fills one row per exam with its Title and paints every row whose position is in SelectedIds with
 * colorSelected. toggleSelection and removeSelection change that set and then call
 * notifyDataSetChanged so the list redraws. Selection is keyed by row position, not by exam.
 */
package com.dalritia.medad.Adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalritia.medad.Classes.Exam;
import com.dalritia.medad.R;

import java.util.ArrayList;

/**
 * Shows each exam's title and keeps the rows chosen in the list's action mode, drawn in the
 * selection colour.
 */
public class adp_Exams extends ArrayAdapter<Exam> {

    /**
     * Holds only true entries, because toggleSelection deletes a key rather than storing false, so
     * size() counts the chosen rows.
     */
    private SparseBooleanArray SelectedIds = new SparseBooleanArray();

    public adp_Exams(Context context, ArrayList<Exam> Items) {
        super(context, R.layout.lv_lyt_exams, Items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.lv_lyt_exams, parent, false);
        TextView tv_Title = (TextView) view.findViewById(R.id.tv_Title);
        tv_Title.setText(getItem(position).Title);
        // Each call inflates a new view, so an unselected row keeps the layout's own background
        // and needs no reset.
        if (SelectedIds.get(position)) {
            view.setBackgroundResource(R.color.colorSelected);
        }
        return view;
    }

    public void toggleSelection(int position) {
        if (SelectedIds.get(position)) {
            SelectedIds.delete(position);
        } else {
            SelectedIds.put(position, true);
        }
        notifyDataSetChanged();
    }

    public SparseBooleanArray getSelectedIds() {
        return SelectedIds;
    }

    public void removeSelection() {
        SelectedIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }
}
