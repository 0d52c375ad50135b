/*
 * Category picker for the selected simple-exam lesson. A background task asks the server (cmd 3)
 * for that lesson's category tree, turns the JSON into nested LessonCat lists and inflates one
 * checkbox row per category inside ll_LessonCats. Clicking a box copies its state to every box
 * below it, then marks each ancestor checked when any of its descendants is. The menu action
 * collects the checked ids into Data.simpleExam.SelectedLesson.lessonCats and opens
 * acv_SimpleExamOptions. All of this depends on the fixed row layout described at GetSelectedCats.
 */
package com.dalritia.medad;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.dalritia.medad.Classes.LessonCat;
import com.dalritia.medad.Modules.Data;
import com.dalritia.medad.Modules.GeneralTools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class acv_SimpleExamLessonCatSelect extends AppCompatActivity
{
    /**
     * Root container for the top-level category rows. AppendChilds fills it and GetSelectedCats
     * reads it back.
     */
    LinearLayout ll_LessonCats;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lyt_simple_exam_stcat_select);


        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitle("انتحاب فصل های "+Data.simpleExam.SelectedLesson.getTitle());
        setSupportActionBar(toolbar);




        ll_LessonCats=(LinearLayout) findViewById(R.id.ll_LessonCats);



        new GetLessonCatsList().execute();
    }







    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mnu_lessoncats, menu);
        return true;
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.mbtn_ChooseLessonCats:
                // The selection is replaced, not merged, each time the action is used. This screen
                // stays open behind the options screen.
                Data.simpleExam.SelectedLesson.lessonCats=GetSelectedCats(ll_LessonCats);

                Intent int_SimpleExamOptions = new Intent(acv_SimpleExamLessonCatSelect.this, acv_SimpleExamOptions.class);
                startActivity(int_SimpleExamOptions);

                return true;
            default: return super.onOptionsItemSelected(item);
        }
    }




    /**
     * Walks the rows in order. Each row's child 0 must be a LinearLayout whose child 0 is a header
     * LinearLayout holding the CheckBox at index 0, and whose child 1 is the subcategory list. A
     * checked row adds a LessonCat carrying only the id from the checkbox tag, followed by its
     * checked descendants. An unchecked row is skipped together with its subtree. Example: A
     * checked, with A1 checked and A2 not, gives [A, A1].
     */
    List<LessonCat> GetSelectedCats(LinearLayout layout)
    {
        List<LessonCat> Result= new ArrayList<>();

        for(int i=0; i < layout.getChildCount(); i++)
        {
            LinearLayout CatView=(LinearLayout) layout.getChildAt(i);
            CheckBox chk_Select= (CheckBox)((LinearLayout) ((LinearLayout) CatView.getChildAt(0)).getChildAt(0)).getChildAt(0);
            LinearLayout SubCatsView=(LinearLayout)((LinearLayout) CatView.getChildAt(0)).getChildAt(1);

            if(chk_Select.isChecked())
            {
                LessonCat NewCat= new LessonCat();
                NewCat.id= chk_Select.getTag().toString();
                Result.add(NewCat);

                Result.addAll(GetSelectedCats(SubCatsView));
            }
        }

        return Result;
    }




    class GetLessonCatsList extends AsyncTask<Void, String, String>
    {
        public GetLessonCatsList()
        {
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params)
        {
            Map<String, Object> args = new LinkedHashMap<>();
            args.put("cmd", "3");
            // The Linkid of the lesson picked earlier selects which category tree the server
            // returns.
            args.put("linkid", Data.simpleExam.SelectedLesson.Linkid);


            return GeneralTools.ConnectToServer(Data.ServerUrl, args);
        }

        @Override
        protected void onPostExecute(final String result)
        {
            findViewById(R.id.progressBar).setVisibility(View.GONE);

            // An empty reply is treated as a connection failure and shown as a long toast.
            if(result.length() > 0)
            {
                ArrayList<LessonCat> LessonCats= JSONArrayToCatsList(result);

                AppendChilds(ll_LessonCats, LessonCats);
            } else
            {
                Toast.makeText(acv_SimpleExamLessonCatSelect.this, "مشکل در برقراری ارتباط با سرور", Toast.LENGTH_LONG).show();
            }
        }




        /**
         * Parses one level, then recurses on each object's "SubCats" field, which is read as a
         * string and parsed as its own array. A JSONException is logged, and the items parsed
         * before it are still returned, so a bad subtree only cuts that level short.
         */
        ArrayList<LessonCat> JSONArrayToCatsList(String str)
        {
            ArrayList<LessonCat> Result= new ArrayList<>();

            try
            {
                JSONArray array= new JSONArray(str);

                for(int i=0; i < array.length(); i++)
                {
                    JSONObject jo= array.getJSONObject(i);
                    LessonCat NewItem= new LessonCat();

                    NewItem.id= jo.getString("id");
                    NewItem.Title= jo.getString("Title");
                    NewItem.SubCats= JSONArrayToCatsList(jo.getString("SubCats"));

                    Result.add(NewItem);
                }

            } catch (JSONException e)
            {
                Log.d("test", e.toString());
            }

            return Result;
        }




        /**
         * Builds the rows depth-first: each row's subcategories are inflated into its own
         * ll_SubLessonCats before the row is added. An empty list hides the target layout. This
         * hides the empty sublist of each leaf row, and hides ll_LessonCats itself when the tree
         * is empty.
         */
        void AppendChilds(LinearLayout layout, List<LessonCat> Items)
        {
            if(Items.size() > 0)
            {
                for(int i=0; i < Items.size(); i++)
                {
                    View LessonCatView= LayoutInflater.from(acv_SimpleExamLessonCatSelect.this) .inflate(R.layout.lv_lyt_lessoncats, null);
                    final CheckBox chk_LessonCatSelect= (CheckBox)LessonCatView.findViewById(R.id.tv_LessonTitle);
                    final LinearLayout lyt_SubCats= (LinearLayout)LessonCatView.findViewById(R.id.ll_SubLessonCats);
                    // The tag carries the category id that GetSelectedCats reads back.
                    chk_LessonCatSelect.setTag(Items.get(i).id);
                    chk_LessonCatSelect.setText(Items.get(i).Title);

                    chk_LessonCatSelect.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // The checkbox's grandparent holds the header and the subcategory
                            // list. Every box below takes the clicked state first, then the
                            // ancestors are updated.
                            LinearLayout ll_ParentLayout= (LinearLayout) chk_LessonCatSelect.getParent().getParent();
                            UpdateChildrenCheckoxes(ll_ParentLayout, chk_LessonCatSelect.isChecked());


                            ll_ParentLayout= (LinearLayout) chk_LessonCatSelect.getParent().getParent();
                            UpdateParentsCheckBoxes(ll_ParentLayout);
                        }
                    });


                    AppendChilds(lyt_SubCats, Items.get(i).SubCats);

                    layout.addView(LessonCatView);
                }
            } else
            {
                layout.setVisibility(View.GONE);
            }
        }




        /**
         * Climbs from the clicked row until the next parent is the ScrollView. At each level, a
         * layout with exactly two children, whose first child starts with a CheckBox, is treated
         * as a header plus a sublist. Its box is set to whether anything in the sublist is
         * checked. Example: unchecking the only checked child of B clears B, and B's own parent is
         * then recomputed the same way.
         */
        void UpdateParentsCheckBoxes(LinearLayout ParentLayout)
        {
            while (!(ParentLayout.getParent() instanceof ScrollView))
            {
                ParentLayout= (LinearLayout)ParentLayout.getParent();


                if(ParentLayout.getChildCount() == 2)
                {
                    if(( (LinearLayout)ParentLayout.getChildAt(0) ).getChildAt(0) instanceof CheckBox)
                    {
                        CheckBox chk_ParentCheckBox= (CheckBox)( (LinearLayout)ParentLayout.getChildAt(0) ).getChildAt(0);

                        chk_ParentCheckBox.setChecked( IsAnyChildrenChecked( (LinearLayout)ParentLayout.getChildAt(1) ) );
                    }
                }
            }
        }




        /**
         * Sets every CheckBox in the subtree, including boxes nested in header layouts, by
         * recursing into each LinearLayout child.
         */
        void UpdateChildrenCheckoxes(LinearLayout layout, boolean IsChecked)
        {
            for(int i=0; i < layout.getChildCount(); i++)
            {
                if(layout.getChildAt(i) instanceof CheckBox)
                {
                    ((CheckBox)layout.getChildAt(i)).setChecked(IsChecked);
                }


                if(layout.getChildAt(i) instanceof LinearLayout)
                {
                    UpdateChildrenCheckoxes( (LinearLayout)layout.getChildAt(i), IsChecked );
                }
            }
        }




        /**
         * Depth-first search that stops at the first checked box. Each recursive result overwrites
         * Result, and the break stops a later sibling from overwriting a true.
         */
        boolean IsAnyChildrenChecked(LinearLayout layout)
        {
            boolean Result= false;

            for(int i=0; i < layout.getChildCount(); i++)
            {
                if(layout.getChildAt(i) instanceof CheckBox)
                {
                    if(((CheckBox)layout.getChildAt(i)).isChecked())
                    {
                        Result= true;
                    }
                }

                if(layout.getChildAt(i) instanceof LinearLayout)
                {
                    Result= IsAnyChildrenChecked((LinearLayout)layout.getChildAt(i));
                }

                if(Result== true)
                {
                    break;
                }
            }

            return Result;
        }
    }
}
