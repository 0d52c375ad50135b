/*
 * Fetches the signed-in user's lessons from the server when the screen opens and shows them in a
 * list. onCreate starts GetLessonsList. Its constructor shows the progress bar and its background
 * step posts the request through GeneralTools.ConnectToServer. Its post-execute step hides the
 * bar, turns the JSON reply into Lesson objects and binds them to the list through
 * adp_Lessons_Simple. The request reads the shared Data.user, so that must be filled before this
 * screen starts.
 */
package com.dalritia.medad;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.dalritia.medad.Adapters.adp_Lessons_Simple;
import com.dalritia.medad.Classes.Lesson;
import com.dalritia.medad.Modules.Data;
import com.dalritia.medad.Modules.GeneralTools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class acv_SimpleExamLessonSelect extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_simple_exam_lesson_select);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);




        // The layout must be set before this line so the task's constructor can find the progress
        // bar.
        GetLessonsList task = new GetLessonsList();
        task.execute();
    }
    /**
     * Wraps the base context with Calligraphy so views inflated here pick up its configured fonts.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mnu_lessoncats, menu);
        return true;
    }

    /**
     * No item of mnu_lessoncats is handled here; every click goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        return super.onOptionsItemSelected(item);
    }


    //=================================================================================
    class GetLessonsList extends AsyncTask<Void, String, String> {

        /**
         * Runs on the thread that builds the task, the main thread from onCreate, so it may change
         * the view.
         */
        public GetLessonsList() {
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

        }


        @Override
        protected String doInBackground(Void... args) {

            // The parameters reach the server in this insertion order; icatid is always sent empty
            // from this screen.
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("cmd", "2");
            data.put("personid", Data.user.Personid);
            data.put("icatid", "");
            data.put("usertype", Data.user.UserType);
            return GeneralTools.ConnectToServer(Data.ServerUrl, data);


        }

        /**
         * Runs on the main thread after doInBackground; the bar is hidden first so it goes away on
         * every outcome.
         */
        protected void onPostExecute(String result) {
            findViewById(R.id.progressBar).setVisibility(View.GONE);

            ArrayList<Lesson> Lessons = new ArrayList<Lesson>();
            // An empty reply gets the same toast as a parse failure, and in both cases the list
            // gets no adapter.
            if (result.length() > 0) {
                try {
                    JSONArray ja = new JSONArray(result);
                    JSONObject jo;
                    // Each element must have id, Linkid, Title, Alias and CatTitle; one missing
                    // key throws JSONException and drops the whole list.
                    for (int i = 0; i < ja.length(); i++) {
                        jo = ja.getJSONObject(i);
                        Lesson NewItem = new Lesson();
                        NewItem.id = jo.getString("id");
                        NewItem.Linkid = jo.getString("Linkid");
                        NewItem.Title = jo.getString("Title");
                        NewItem.Alias = jo.getString("Alias");
                        NewItem.stCatTitle=jo.getString("CatTitle");
                        Lessons.add(NewItem);
                    }
                    // The adapter is set only after every item parsed, so the list shows all
                    // lessons or none.
                    adp_Lessons_Simple adp = new adp_Lessons_Simple(acv_SimpleExamLessonSelect.this, Lessons);
                    ListView lv = (ListView) findViewById(R.id.listView);
                    lv.setAdapter(adp);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(acv_SimpleExamLessonSelect.this, "مشکل در برقراری ارتباط با سرور", Toast.LENGTH_LONG).show();

                }
            }else{
                Toast.makeText(acv_SimpleExamLessonSelect.this, "مشکل در برقراری ارتباط با سرور", Toast.LENGTH_LONG).show();

            }


        }
    } //---end of sub class


}
