/*
 * First step in building an advanced exam: it replaces Data.advancedExam with a fresh
 * AdvancedExam, loads a tree of categories from the server and shows it as nested checkboxes.
 * GetstCatsList parses the reply recursively with JSONArrayToCatsList. AppendChilds then inflates
 * one item per category and nests sub categories inside each item's sub layout. Checking a box
 * sets every box beneath it to the same state. The menu action walks the view tree to gather
 * checked categories into Data.advancedExam.SelectedtstCats and opens the lesson screen only when
 * that list is non-empty.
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
import android.widget.Toast;

import com.dalritia.medad.Classes.AdvancedExam;
import com.dalritia.medad.Classes.stCat;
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

public class acv_AdvancedExamstCatSelect extends AppCompatActivity {
    LinearLayout ll_tstCats;
    /**
     * Parsed category tree from the last server reply; the selection is read from the views, not
     * from this list.
     */
    ArrayList<stCat> stCats = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_advanced_exam_stcat_select);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        ll_tstCats = (LinearLayout) findViewById(R.id.ll_LessonCats);

        Data.advancedExam = new AdvancedExam();
        
        new GetstCatsList().execute();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mnu_lessoncats, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
            case R.id.mbtn_ChooseLessonCats:
                // Cleared first because GetSelectedtstCats appends sub category picks to this same
                // list while it recurses. The top-level picks it returns are added after them, and
                // a repeated menu tap starts again from an empty list.
                Data.advancedExam.SelectedtstCats.clear();
                Data.advancedExam.SelectedtstCats.addAll(GetSelectedtstCats(ll_tstCats));

                if(Data.advancedExam.SelectedtstCats.size()>0){
                    Intent int_LessonCats = new Intent(this, acv_AdvancedExamLessonSelect.class);
                    startActivity(int_LessonCats);
                }
                else{
                    Toast.makeText(this, "لطفا مقطعی را انتخاب کنید", Toast.LENGTH_LONG).show();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    /**
     * Expects each child item to be a LinearLayout whose first child holds exactly two views: a
     * layout with the checkbox first, then the sub category layout. Items of any other shape are
     * skipped. The returned stCat's id is the checkbox tag, which AppendChilds sets to Catid, not
     * id.
     */
    List<stCat> GetSelectedtstCats(LinearLayout view){
        List<stCat> Result = new ArrayList<>();

        for(int i = 0 ; i < view.getChildCount() ; i++)
        {
            if(view.getChildAt(i) instanceof LinearLayout)
            {
                LinearLayout tstCatView = (LinearLayout) ((LinearLayout) view.getChildAt(i)).getChildAt(0);

                if(tstCatView.getChildCount() == 2) {
                    CheckBox chk_tstCatSelect = (CheckBox) ((LinearLayout) tstCatView.getChildAt(0)).getChildAt(0);
                    LinearLayout ll_SubtstCats = (LinearLayout) tstCatView.getChildAt(1);

                    if (chk_tstCatSelect.isChecked()) {
                        stCat SelectedCat = new stCat();
                        SelectedCat.id = chk_tstCatSelect.getTag().toString();
                        SelectedCat.Title = chk_tstCatSelect.getText().toString();
                        Result.add(SelectedCat);
                    }

                    // Selected sub categories go straight into the shared selection
                    Data.advancedExam.SelectedtstCats.addAll(GetSelectedtstCats(ll_SubtstCats));
                }
            }
        }

        return Result;
    }

    /**
     * Loads the category tree with command 20 for the current user's type, institute and person
     * id; the constructor shows the progress bar on the calling thread.
     */
    class GetstCatsList extends AsyncTask<Void, String, String> {
        public GetstCatsList() {
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            Map<String, Object> args = new LinkedHashMap<>();

            args.put("cmd", "20");
            args.put("UserType", Data.user.UserType);
            args.put("Instituteid", Data.user.Instituteid);
            args.put("Personid", Data.user.Personid);

            return GeneralTools.ConnectToServer(Data.ServerUrl, args);
        }

        @Override
        protected void onPostExecute(String result) {
            findViewById(R.id.progressBar).setVisibility(View.GONE);

            if (result.length() > 0) {
                stCats = JSONArrayToCatsList(result);

                try {
                    AppendChilds(ll_tstCats, stCats);
                } catch (Exception e) {
                    Toast.makeText(acv_AdvancedExamstCatSelect.this, "1مشکل در برقراری ارتباط با سرور", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(acv_AdvancedExamstCatSelect.this, "2مشکل در برقراری ارتباط با سرور", Toast.LENGTH_LONG).show();
            }
        }


        /**
         * Recursive: each object's SubCats value is read as a string and parsed the same way, and
         * every child gets parentId set to its parent's Catid. On a JSON error the method logs it
         * and returns the items parsed so far. A bad SubCats string therefore yields an empty or
         * partial branch instead of failing the whole tree.
         */
        ArrayList<stCat> JSONArrayToCatsList(String str) {
            ArrayList<stCat> Result = new ArrayList<stCat>();

            try {
                JSONArray array = new JSONArray(str);

                for(int i = 0 ; i < array.length() ; i++){
                    JSONObject jo = array.getJSONObject(i);

                    stCat NewItem = new stCat();
                    NewItem.id = jo.getString("id");
                    NewItem.Catid = jo.getString("Catid");
                    NewItem.Title = jo.getString("Title");
                    NewItem.SubCats = JSONArrayToCatsList(jo.getString("SubCats"));

                    for(int j = 0 ; j < NewItem.SubCats.size() ; j++){
                        NewItem.SubCats.get(j).parentId = NewItem.Catid;
                    }

                    Result.add(NewItem);
                }
            } catch (JSONException ex) {
                Log.d("test", ex.toString());
            }

            return Result;
        }

        /**
         * For an empty list the target layout is hidden instead, so leaf categories show no empty
         * sub area. Each item's children are built depth-first before the item is added to its
         * parent layout.
         */
        private void AppendChilds(LinearLayout layout, List<stCat> Items){
            if(Items.size() > 0){
                for(int i = 0 ; i < Items.size() ; i++) {
                    View tstCatView = LayoutInflater.from(acv_AdvancedExamstCatSelect.this).inflate(R.layout.lv_lyt_stcat_item, null);
                    final CheckBox chk_tstCatSelect = (CheckBox) tstCatView.findViewById(R.id.tv_LessonTitle);
                    final LinearLayout SubItemsLayout = (LinearLayout) tstCatView.findViewById(R.id.ll_SubLessonCats);

                    chk_tstCatSelect.setTag(Items.get(i).Catid);
                    chk_tstCatSelect.setText(Items.get(i).Title);

                    chk_tstCatSelect.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The checkbox's grandparent is the item's row, which also holds the
                            // sub category layout. The update therefore reaches this checkbox and
                            // every nested checkbox below it and sets them all to this box's new
                            // state.
                            LinearLayout ll_ParentLayout = (LinearLayout)chk_tstCatSelect.getParent().getParent();
                            UpdateChildrenCheckoxes(ll_ParentLayout, chk_tstCatSelect.isChecked());
                        }
                    });

                    AppendChilds(SubItemsLayout, Items.get(i).SubCats);

                    layout.addView(tstCatView);
                }
            }
            else{
                layout.setVisibility(View.GONE);
            }
        }

        /**
         * Walks the whole subtree; a view that is neither a CheckBox nor a LinearLayout is left
         * alone.
         */
        void UpdateChildrenCheckoxes(LinearLayout layout, boolean IsChecked){
            for(int i = 0 ; i < layout.getChildCount() ;i++)
            {
                if(layout.getChildAt(i) instanceof CheckBox){
                    ((CheckBox)layout.getChildAt(i)).setChecked(IsChecked);
                }
                if(layout.getChildAt(i) instanceof LinearLayout){
                    UpdateChildrenCheckoxes((LinearLayout)layout.getChildAt(i), IsChecked);
                }
            }
        }
    }
}
