/*
 * Lets the user pick lessons for an advanced exam from the categories chosen on the previous
 * screen. onCreate reads the shared Data.advancedExam.SelectedtstCats and starts GetLessonsList,
 * which asks the server for lessons and inflates one row per lesson into ll_LessonsList. Each row
 * keeps its ids and a selected flag in its view tag, and clicks toggle that flag. The menu action
 * collects the flagged rows into Data.advancedExam.SelectedLessons and opens the next screen only
 * if at least one is picked, so the shared AdvancedExam must already be filled before this
 * activity starts.
 */
package com.dalritia.medad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalritia.medad.Classes.Lesson;
import com.dalritia.medad.Modules.Data;
import com.dalritia.medad.Modules.GeneralTools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class acv_AdvancedExamLessonSelect extends AppCompatActivity {
    /**
     * Container for the inflated lesson rows; GetSelectedLessons walks its children in order and
     * skips any child without a tag.
     */
    LinearLayout ll_LessonsList ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_advanced_exam_lesson_select);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        ll_LessonsList = (LinearLayout) findViewById(R.id.ll_LessonsList);

        setSupportActionBar(toolbar);

        // Builds a comma-terminated id list, so ids 3 and 7 give "3,7,"; an empty selection sends
        // an empty string.
        String tstCats = "";
        for(int i = 0 ; i < Data.advancedExam.SelectedtstCats.size() ; i++){
            tstCats += Data.advancedExam.SelectedtstCats.get(i).id + ",";
        }

        new GetLessonsList(tstCats).execute();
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
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean Result = true;

        switch(item.getItemId()) {
            case R.id.mbtn_ChooseLessonCats:
                // The picks are stored in the shared exam even when the list is empty, but the
                // next screen opens only if there is at least one.
                Data.advancedExam.SelectedLessons = GetSelectedLessons();
                if (Data.advancedExam.SelectedLessons.size() > 0) {
                    Intent int_LessonCats = new Intent(this, acv_AdvancedExamLessenCatSelect.class);
                    startActivity(int_LessonCats);
                } else {
                    Toast.makeText(this, "لطفا درسی را انتخاب کنید", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                Result = super.onOptionsItemSelected(item);
                break;
        }

        return Result;
    }

    /**
     * Rebuilds the selection from the views, not from a list. Each row's tag is parsed again as
     * JSON, and rows whose selected is "1" become Lessons with the tag's ids. Their Alias is the
     * title shown on screen, which is Title plus category title when the server sent no alias. A
     * row whose tag fails to parse is skipped and the loop goes on.
     */
    private List<Lesson> GetSelectedLessons() {
        List<Lesson> Result = new ArrayList<>();

        for(int i = 0 ; i < ll_LessonsList.getChildCount() ; i++){
            try {
                final View TargetLesson = ll_LessonsList.getChildAt(i);
                if(TargetLesson.getTag() != null) {
                    final JSONObject Info = new JSONObject(TargetLesson.getTag().toString());

                    if (Info.getString("selected").equals("1")) {
                        Result.add(new Lesson() {
                            {
                                id = Info.getString("id");
                                Linkid = Info.getString("Linkid");
                                Alias = ((TextView) TargetLesson.findViewById(R.id.tv_LessonTitle)).getText().toString();
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return Result;
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    /**
     * Fetches lessons for the given category ids with command 21. The constructor runs on the
     * calling thread and shows the progress bar before execute, and onPostExecute hides it again.
     */
    class GetLessonsList  extends AsyncTask<Void, String, String> {
        String tstCats = "";
        public GetLessonsList(String tstCats) {
            this.tstCats = tstCats;
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            Map<String, Object> args = new LinkedHashMap<>();
            args.put("cmd", "21");
            args.put("tstcats", tstCats);

            return GeneralTools.ConnectToServer(Data.ServerUrl, args);
        }

        @Override
        protected void onPostExecute(String result) {
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            ArrayList<Lesson> Lessons = new ArrayList<Lesson>();

            // An empty reply and any failure while parsing or building rows both show the same
            // connection-error toast; rows added before a failure stay in the list.
            if (result.length() > 0) {
                try {
                    JSONArray ja = new JSONArray(result);

                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        Lesson NewItem = new Lesson();
                        NewItem.id = jo.getString("id");
                        NewItem.Linkid = jo.getString("Linkid");
                        NewItem.Title = jo.getString("Title");
                        NewItem.Alias = jo.getString("Alias");
                        NewItem.stCatTitle = jo.getString("CatTitle");

                        Lessons.add(NewItem);
                    }

                    for(final Lesson lesson : Lessons)
                    {
                        View LessonItemView = LayoutInflater.from(acv_AdvancedExamLessonSelect.this).inflate(R.layout.lv_lyt_lesson_item, null);
                        TextView tv_Title = (TextView) LessonItemView.findViewById(R.id.tv_LessonTitle);

                        // A non-empty Alias wins; otherwise the label joins Title and CatTitle
                        // with a space.
                        if(!lesson.Alias.isEmpty()) {
                            tv_Title.setText(lesson.Alias);
                        }
                        else{
                            tv_Title.setText(lesson.Title + " " + lesson.stCatTitle);
                        }

                        // The selection state and ids are kept in the view tag as JSON
                        LessonItemView.setTag(String.format(Locale.US, "{selected : '0', id : '%s', Linkid : '%s'}", lesson.id, lesson.Linkid));

                        // Clicking flips selected between "0" and "1" and swaps the background to
                        // match. The tag is then replaced by the JSONObject itself, whose toString
                        // still yields JSON for GetSelectedLessons and for the next click.
                        LessonItemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    JSONObject Info = new JSONObject(view.getTag().toString());

                                    if(Info.getString("selected").equals("1")){
                                        Info.put("selected", "0");
                                        view.setBackgroundColor(Color.WHITE);
                                    }
                                    else{
                                        Info.put("selected","1");
                                        view.setBackgroundColor(0x11111111);
                                    }

                                    view.setTag(Info);
                                } catch (JSONException ex) {
                                    Log.d("pgtest", ex.toString());
                                }
                            }
                        });

                        ll_LessonsList.addView(LessonItemView);
                    }
                } catch (Exception e) {
                    Toast.makeText(acv_AdvancedExamLessonSelect.this, "مشکل در برقراری ارتباط با سرور", Toast.LENGTH_LONG).show();
                }
            }
            else{
                Toast.makeText(acv_AdvancedExamLessonSelect.this, "مشکل در برقراری ارتباط با سرور", Toast.LENGTH_LONG).show();
            }
        }
    }
}
