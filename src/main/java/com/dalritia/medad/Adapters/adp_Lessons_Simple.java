/*
 * Lists lessons as rows that show the alias, or the title when the alias is empty. Tapping a row
 * stores that lesson in Data.simpleExam.SelectedLesson and opens acv_SimpleExamLessonCatSelect, so
 * the next screen gets its lesson from that shared field and not from the Intent.
 */
package com.dalritia.medad.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalritia.medad.Classes.Lesson;
import com.dalritia.medad.Modules.Data;
import com.dalritia.medad.R;
import com.dalritia.medad.acv_SimpleExamLessonCatSelect;

import java.util.ArrayList;

public class adp_Lessons_Simple extends BaseAdapter {

    Context context;
    /**
     * The list is kept as passed in, with no copy, so changes to it appear once the adapter is
     * told the data changed.
     */
    ArrayList<Lesson> Items;

    public adp_Lessons_Simple(Context context, ArrayList<Lesson> Items){
        this.context=context;
        this.Items = Items;
    }

    @Override
    public int getCount() { return Items.size(); }

    @Override
    public Object getItem(int position) {
        return Items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is parsed from the lesson's id string, so a non-numeric id throws
        // NumberFormatException here.
        return Long.parseLong(Items.get(position).id);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is ignored, so each row gets its own
        // click listener bound to its own position.
        View view= LayoutInflater.from(context).inflate(R.layout.lv_lyt_lessons, parent, false);

        TextView tv_Title = (TextView) view.findViewById(R.id.tv_Title);

        if(Items.get(position).getAlias().isEmpty())
            tv_Title.setText(Items.get(position).getTitle());
        else
            tv_Title.setText(Items.get(position).getAlias());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent int_SimpleExamLessonCatSelect = new Intent(context, acv_SimpleExamLessonCatSelect.class);
                // Set before startActivity so the selected lesson is already in place when the
                // next activity starts.
                Data.simpleExam.SelectedLesson = Items.get(position);
                context.startActivity(int_SimpleExamLessonCatSelect);
            }
        });
        return view;
    }
}
