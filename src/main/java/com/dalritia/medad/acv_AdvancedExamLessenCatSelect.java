/*
 * Lets the user pick which categories of one lesson go into an advanced exam, and how many
 * questions of each kind to take from each category. It then either moves on to the next lesson or
 * creates the exam on the server. One instance of this screen is opened per lesson, and the shared
 * Data.advancedExam.CurrentLessonIndex tells each instance which lesson it serves; the index is
 * raised when moving forward and lowered on back. GetLessonCatsList fetches the category tree and
 * builds nested checkbox rows, each row's view tag holding a LessonCat that the counts dialog
 * fills in. The menu action reads the checked rows back into LessonCat trees stored on the lesson,
 * and after the last lesson CreateExam sends all lessons' trees as JSON.
 */
package com.dalritia.medad;

import android.app.Dialog;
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
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalritia.medad.Classes.Lesson;
import com.dalritia.medad.Classes.LessonCat;
import com.dalritia.medad.Modules.Data;
import com.dalritia.medad.Modules.GeneralTools;
import com.dalritia.medad.Modules.SystemSetting;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class acv_AdvancedExamLessenCatSelect extends AppCompatActivity {

    /**
     * Root container of the category rows; the row builder and GetCatsSettings both start from it.
     */
    LinearLayout ll_LessonCats;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_advanced_exam_stcat_select);

        //ActionBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);

        ll_LessonCats = (LinearLayout) findViewById(R.id.ll_LessonCats);
        // The title names the lesson at the shared CurrentLessonIndex, so the index must already
        // point at this screen's lesson before the screen is started.
        toolbar.setTitle("انتخاب فصل های " + Data.advancedExam.SelectedLessons.get(Data.advancedExam.CurrentLessonIndex).Alias);
        setSupportActionBar(toolbar);

        new GetLessonCatsList().execute();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    ///////////////////////////////////////////////////////AsyncTask///////////////////////////////////////////////////////

    class GetLessonCatsList extends AsyncTask<Void, String, String> {

        /**
         * Runs in the constructor, on the thread that creates the task (onCreate here), before the
         * task starts; onPostExecute hides it again.
         */
        public GetLessonCatsList() {
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... passing) {

            Map<String, Object> params = new LinkedHashMap<>();

            // Command 22 with the current lesson's Linkid asks the server for that lesson's
            // category tree as a JSON array.
            params.put("cmd", "22");
            params.put("Linkid", Data.advancedExam.SelectedLessons.get(Data.advancedExam.CurrentLessonIndex).Linkid );

            return GeneralTools.ConnectToServer(Data.ServerUrl, params);
        }

        @Override
        protected void onPostExecute(String result) {
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            // An empty reply is treated as a failed connection; a non-empty reply that fails to
            // parse just yields fewer or no rows, because JSONArrayToCatsList catches its own
            // parse errors.
            if(result.length() > 0)
            {
                List<LessonCat> LessonCats = JSONArrayToCatsList(result);
                // Any exception while building rows is reported with the same toast as a failed
                // connection.
                try{
                    AppendChilds(ll_LessonCats, LessonCats);
                }catch (Exception e){
                    Toast.makeText(acv_AdvancedExamLessenCatSelect.this, "مشکل در برقراری ارتباط با سرور", Toast.LENGTH_LONG).show();
                }
            }
            else{
                Toast.makeText(acv_AdvancedExamLessenCatSelect.this, "مشکل در برقراری ارتباط با سرور", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Parses an array of objects with id, Title and SubCats into LessonCats, where SubCats is
         * read as a string and parsed again as a nested array. On a JSONException the loop stops
         * and the items added so far are returned, so a bad element drops itself and every later
         * sibling. Example: one element with id "1" whose SubCats string holds one element with id
         * "2" gives one cat with one child whose parentId is "1".
         */
        ArrayList<LessonCat> JSONArrayToCatsList(String json)
        {
            ArrayList<LessonCat> Result = new ArrayList<>();
            JSONObject jo;
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++)
                {
                    jo = array.getJSONObject(i);
                    LessonCat NewItem = new LessonCat();

                    NewItem.id = jo.getString("id");
                    NewItem.Title = jo.getString("Title");
                    // A SubCats string of "[]" gives an empty list, which later hides that row's
                    // sub-layout.
                    NewItem.SubCats = JSONArrayToCatsList(jo.getString("SubCats"));
                    for (int j = 0; j < NewItem.SubCats.size(); j++) {
                        NewItem.SubCats.get(j).parentId = NewItem.id;
                    }

                    Result.add(NewItem);
                }
            }catch (JSONException e){
                Log.d("test",e.toString());
            }

            return Result;
        }

        /**
         * Inflates one row per category and recurses into each row's ll_SubLessonCats for its
         * children, so the view tree mirrors the category tree. The checkbox tag carries the
         * category id, and the row root's tag carries a LessonCat that only the counts dialog
         * fills; GetCatsSettings reads both back later. An empty list hides the given layout, so
         * leaf rows show no empty sub-list.
         */
        private void AppendChilds(LinearLayout layout, List<LessonCat> Items){
            if(Items.size() > 0){
                for (int i = 0; i < Items.size() ; i++) {
                    final View LessonCatView = LayoutInflater.from(acv_AdvancedExamLessenCatSelect.this).inflate(R.layout.lv_lyt_lessoncats, null);

                    final CheckBox chk_LessonCatSelect = (CheckBox) LessonCatView.findViewById(R.id.tv_LessonTitle);
                    final ImageButton btn_LessonCatSetting = (ImageButton) LessonCatView.findViewById(R.id.setingBtn);
                    LinearLayout lyt_SubCats = (LinearLayout) LessonCatView.findViewById(R.id.ll_SubLessonCats);

                    chk_LessonCatSelect.setTag(Items.get(i).id);
                    chk_LessonCatSelect.setText(Items.get(i).Title);

                    // The row tag starts as a blank LessonCat rather than the parsed one; the id
                    // is copied from the checkbox tag when collecting.
                    LessonCatView.setTag(new LessonCat()); //Set New LessonCat Object

                    chk_LessonCatSelect.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //Update Children
                            LinearLayout ll_ParentLayout1 = (LinearLayout) chk_LessonCatSelect.getParent().getParent();
                            UpdateChildrenCheckoxes(ll_ParentLayout1, chk_LessonCatSelect.isChecked());

                            //Update Parents
                            LinearLayout ll_ParentLayout = (LinearLayout) chk_LessonCatSelect.getParent().getParent();
                            UpdateParentsCheckBoxes(ll_ParentLayout);
                            // The counts dialog opens only when the box becomes checked;
                            // unchecking leaves the stored counts on the row tag.
                            if(chk_LessonCatSelect.isChecked()){
                                ShowSetCatOptionsDialog(LessonCatView);
                            }
                        }
                    });

                    // The settings button edits the same row tag object as the checkbox path.
                    btn_LessonCatSetting.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ShowSetCatOptionsDialog(LessonCatView);
                        }
                    });

                    //Append Children
                    AppendChilds(lyt_SubCats, Items.get(i).SubCats);

                    layout.addView(LessonCatView);
                }
            }
            else
            {
                layout.setVisibility(View.GONE);
            }
        }

        /**
         * Climbs the LinearLayout ancestors of a row container until reaching one whose parent is
         * a ScrollView. Any ancestor with exactly two children, whose first child begins with a
         * CheckBox, is taken as a category container (header, sub-list). Its checkbox is set from
         * IsAnyChildrenChecked on the sub-list, and its settings button is shown only when that
         * box is checked. Example: with no other rows checked, checking a grandchild checks its
         * parent and grandparent, and unchecking it clears both again.
         */
        void UpdateParentsCheckBoxes(LinearLayout ParentLayout)
        {
            while(!(ParentLayout.getParent() instanceof ScrollView)){
                ParentLayout = (LinearLayout) ParentLayout.getParent();
                if(ParentLayout.getChildCount() == 2){
                    if(((LinearLayout)ParentLayout.getChildAt(0)).getChildAt(0) instanceof CheckBox)
                    {
                        CheckBox chk_ParentCheckBox = (CheckBox) ((LinearLayout)ParentLayout.getChildAt(0)).getChildAt(0);
                        ImageButton ibtn_SetCatSetting = (ImageButton) ((LinearLayout)ParentLayout.getChildAt(0)).getChildAt(1);
                        chk_ParentCheckBox.setChecked(IsAnyChildrenChecked((LinearLayout)ParentLayout.getChildAt(1)));
                        if(!chk_ParentCheckBox.isChecked()){
                            ibtn_SetCatSetting.setVisibility(View.INVISIBLE);
                        }
                        else{
                            ibtn_SetCatSetting.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

        /**
         * Walks the subtree depth-first, setting every CheckBox to IsChecked and showing settings
         * buttons only when IsChecked is true; only LinearLayout children are entered.
         */
        void UpdateChildrenCheckoxes(LinearLayout layout, boolean IsChecked)
        {
            for (int i = 0; i < layout.getChildCount(); i++) {

                if (layout.getChildAt(i) instanceof CheckBox){
                    ((CheckBox)layout.getChildAt(i)).setChecked(IsChecked);
                }
                if (layout.getChildAt(i) instanceof ImageButton){
                    ImageButton ibtn_SetCatSetting = (ImageButton)layout.getChildAt(i);
                    if(!IsChecked){
                        ibtn_SetCatSetting.setVisibility(View.INVISIBLE);
                    }
                    else{
                        ibtn_SetCatSetting.setVisibility(View.VISIBLE);
                    }
                }

                if (layout.getChildAt(i) instanceof LinearLayout){
                    UpdateChildrenCheckoxes((LinearLayout)layout.getChildAt(i), IsChecked);
                }
            }
        }

        /**
         * Returns true as soon as any CheckBox in the subtree is checked. A nested result
         * overwrites Result, but the loop breaks on true, so a found true is never lost and a
         * nested false only replaces an earlier false.
         */
        boolean IsAnyChildrenChecked(LinearLayout layout)
        {
            boolean Result = false;
            for (int i = 0; i < layout.getChildCount(); i++) {

                if (layout.getChildAt(i) instanceof CheckBox){
                    if(((CheckBox)layout.getChildAt(i)).isChecked()){
                        Result = true;
                    }
                }

                if (layout.getChildAt(i) instanceof LinearLayout){
                    Result = IsAnyChildrenChecked((LinearLayout) layout.getChildAt(i));
                }
                if(Result){
                    break;
                }
            }
            return Result;
        }
    }

    /////////////////////////////////////////////////////////////Create Exam///////////////////////////////////////////////

    //AsyncTask To Insert New Exam
    class CreateExam extends AsyncTask<Void, String, String> {
        String Title;
        JSONObject ExamOptions;
        /**
         * Options are built here on the calling thread from the selections stored so far, so the
         * request carries a JSON snapshot of them.
         */
        public CreateExam(String Title){
            this.Title = Title;
            ExamOptions = GetExamOptionsJSON();
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... passing) {

            Map<String, Object> params = new LinkedHashMap<>();

            // Command 23 creates the exam for the current user and institute; the reply is parsed
            // as an integer.
            params.put("cmd", "23");
            params.put("userid", Data.user.id);
            params.put("iid", Data.user.Instituteid);
            params.put("options", ExamOptions);
            params.put("title", Title);

            return GeneralTools.ConnectToServer(Data.ServerUrl, params);
        }

        @Override
        protected void onPostExecute(String result) {

            findViewById(R.id.progressBar).setVisibility(View.GONE);

            try{
                // A positive number is the new exam id and -1 means no credit; any other number
                // shows the error toast in the else branch, and a non-numeric reply shows it
                // through the catch.
                int Examid = Integer.parseInt(result);

                if (Examid > 0) {

                    Toast.makeText(acv_AdvancedExamLessenCatSelect.this, "آزمون با موفقیت ساخته شد", Toast.LENGTH_LONG).show();


                    Intent int_ExamView = new Intent(acv_AdvancedExamLessenCatSelect.this, acv_ExamView.class);
                    int_ExamView.putExtra("Examid", result);
                    int_ExamView.putExtra("ViewType", "CreateResult");
                    int_ExamView.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(int_ExamView);
                    // finishAffinity closes this activity and those below it in the task with the
                    // same affinity, so the chain of per-lesson screens is gone and back does not
                    // lead into it.
                    finishAffinity();
                }
                else if (Examid == -1){
                    // The no-credit dialog offers three fixed top-up amounts, each passed as a
                    // string extra to acv_PaymentGate; the exam is not retried afterwards.
                    final Dialog dialog = new Dialog(acv_AdvancedExamLessenCatSelect.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dlg_lyt_nocredit);
                    dialog.show();

                    Button btn_2000 = (Button) dialog.findViewById(R.id.btn_2000);
                    Button btn_5000 = (Button) dialog.findViewById(R.id.btn_5000);
                    Button btn_10000 = (Button) dialog.findViewById(R.id.btn_10000);
                    Button btn_Ok = (Button) dialog.findViewById(R.id.btn_Ok);

                    btn_2000.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent int_PaymentGate = new Intent(acv_AdvancedExamLessenCatSelect.this, acv_PaymentGate.class);
                            int_PaymentGate.putExtra("amount", "2000");
                            startActivity(int_PaymentGate);
                            dialog.dismiss();
                        }
                    });
                    btn_5000.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent int_PaymentGate = new Intent(acv_AdvancedExamLessenCatSelect.this, acv_PaymentGate.class);
                            int_PaymentGate.putExtra("amount", "5000");
                            startActivity(int_PaymentGate);
                            dialog.dismiss();
                        }
                    });
                    btn_10000.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent int_PaymentGate = new Intent(acv_AdvancedExamLessenCatSelect.this, acv_PaymentGate.class);
                            int_PaymentGate.putExtra("amount", "10000");
                            startActivity(int_PaymentGate);
                            dialog.dismiss();
                        }
                    });
                    btn_Ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
                else
                {
                    Toast.makeText(acv_AdvancedExamLessenCatSelect.this, "خطایی در ساخت آزمون رخ داده است", Toast.LENGTH_LONG).show();
                }
            }catch (Exception e){
                Toast.makeText(acv_AdvancedExamLessenCatSelect.this, "خطایی در ساخت آزمون رخ داده است", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Builds an object whose Lessons array holds the id, Linkid and Cats of each selected
         * lesson; lessons with no chosen categories are left out. A JSONException is printed, and
         * whatever was built so far is returned.
         */
        JSONObject GetExamOptionsJSON()
        {
            JSONObject Result = new JSONObject();
            try {
                JSONArray LessonsSetting = new JSONArray();
                for (Lesson lesson: Data.advancedExam.SelectedLessons) {
                    if(lesson.lessonCats.size() > 0){
                        JSONObject NewLesson = new JSONObject();
                        JSONArray LessonCats = GetCatsSettingsJSON(lesson.lessonCats);
                        NewLesson.put("id", lesson.id);
                        NewLesson.put("Linkid", lesson.Linkid);
                        NewLesson.put("Cats", LessonCats);
                        LessonsSetting.put(NewLesson);
                    }
                }
                Result.put("Lessons", LessonsSetting);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return Result;
        }

        /**
         * Writes each category's id and four question counts, with its collected sub-categories
         * nested under SubCats in the same shape.
         */
        JSONArray GetCatsSettingsJSON(List<LessonCat> lessonCats){
            JSONArray Result = new JSONArray();
            try {
                for (LessonCat cat: lessonCats) {
                    JSONObject NewCat = new JSONObject();
                    NewCat.put("id", cat.id);
                    NewCat.put("MCH", cat.MCH);
                    NewCat.put("TF", cat.TF);
                    NewCat.put("Blank", cat.Blank);
                    NewCat.put("LA", cat.LA);
                    NewCat.put("SubCats", GetCatsSettingsJSON(cat.SubCats));
                    Result.put(NewCat);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return  Result;
        }

    }
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mnu_lessoncats, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {
            case R.id.mbtn_ChooseLessonCats:
                // Reads the checked rows back from the view tree; their total count must not
                // exceed SystemSetting.MaxLessonQuestionCount. Example: a cat with MCH 5 whose
                // child has TF 3 counts as 8.
                List<LessonCat> SelectedCats =  GetCatsSettings(ll_LessonCats);
                if(GetCatsQuestionCount(SelectedCats) <= SystemSetting.MaxLessonQuestionCount)
                {
                    // The selection is stored on the lesson before moving on, so CreateExam later
                    // sees every lesson's choice.
                    Data.advancedExam.SelectedLessons.get(Data.advancedExam.CurrentLessonIndex).lessonCats = SelectedCats;
                    // If this is not the last lesson, the shared index is raised and a fresh
                    // instance of this screen opens for the next lesson, leaving this one on the
                    // back stack. Example: with 3 lessons, index 0 and index 1 open new screens
                    // and index 2 shows the name dialog.
                    if(Data.advancedExam.CurrentLessonIndex < Data.advancedExam.SelectedLessons.size() -1)
                    {
                        Data.advancedExam.CurrentLessonIndex++;
                        Intent int_LessonCats = new Intent(this, acv_AdvancedExamLessenCatSelect.class);
                        startActivity(int_LessonCats);
                    }
                    else{
                        ShowCreateExamDialog();
                    }
                }
                else
                {
                    Toast.makeText(this,"تعداد سوالات انتخاب شده برای درس باید کمتر از " + SystemSetting.MaxLessonQuestionCount + " باشد", Toast.LENGTH_LONG).show();
                }
            break;
        }

        // The item is still passed to the superclass after the switch, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Undoes the raise made when this screen was opened, so the previous screen and the shared
        // index refer to the same lesson again; index 0 is not lowered.
        if(Data.advancedExam.CurrentLessonIndex > 0)
            Data.advancedExam.CurrentLessonIndex--;

        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Edits the four question counts held in the LessonCat on the row's tag; GetCatsSettings later
     * reads that same object.
     */
    void ShowSetCatOptionsDialog(final View TargetView)
    {
        final Dialog dlg_SetCatOptions = new Dialog(acv_AdvancedExamLessenCatSelect.this);
        dlg_SetCatOptions.setContentView(R.layout.dlg_lyt_set_cat_options);

        TextView tv_Title = (TextView)dlg_SetCatOptions.findViewById(R.id.tv_Title);
        Button btn_Set = (Button)dlg_SetCatOptions.findViewById(R.id.btn_Ok);

        final EditText txt_MCH = (EditText)dlg_SetCatOptions.findViewById(R.id.txt_MCH);
        final EditText txt_TF = (EditText)dlg_SetCatOptions.findViewById(R.id.txt_TF);
        final EditText txt_Blank = (EditText)dlg_SetCatOptions.findViewById(R.id.txt_Blank);
        final EditText txt_LA = (EditText)dlg_SetCatOptions.findViewById(R.id.txt_LA);

        tv_Title.setText("تعیین تعداد سوالات");

        LessonCat CatSetting = (LessonCat)TargetView.getTag();
        String MCH = CatSetting.MCH.toString();
        String TF = CatSetting.TF.toString();
        String Blank = CatSetting.Blank.toString();
        String LA = CatSetting.LA.toString();

        // A count of zero is shown as an empty field instead of "0".
        if(MCH.equals("0"))
        {
            MCH = "";
        }
        txt_MCH.setText(MCH);

        if(TF.equals("0"))
        {
            TF = "";
        }
        txt_TF.setText(TF);

        if(Blank.equals("0"))
        {
            Blank = "";
        }
        txt_Blank.setText(Blank);

        if(LA.equals("0"))
        {
            LA = "";
        }
        txt_LA.setText(LA);

        btn_Set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LessonCat Info = (LessonCat)TargetView.getTag();
                // Empty fields are written back as "0" before parsing, so a blank field means
                // zero.
                if(txt_MCH.getText().toString().isEmpty()){txt_MCH.setText("0");}
                if(txt_TF.getText().toString().isEmpty()){txt_TF.setText("0");}
                if(txt_Blank.getText().toString().isEmpty()){txt_Blank.setText("0");}
                if(txt_LA.getText().toString().isEmpty()){txt_LA.setText("0");}

                Info.MCH = Integer.parseInt(txt_MCH.getText().toString());
                Info.TF = Integer.parseInt(txt_TF.getText().toString());
                Info.Blank = Integer.parseInt(txt_Blank.getText().toString());
                Info.LA = Integer.parseInt(txt_LA.getText().toString());

                // Info is already the tag object, so setting it again keeps the same reference.
                TargetView.setTag(Info); //Store Updates

                dlg_SetCatOptions.dismiss();
            }
        });

        dlg_SetCatOptions.show();
    }

    /**
     * Asks for an exam title; an empty title keeps the dialog open with a toast, otherwise
     * CreateExam starts and the dialog closes.
     */
    void ShowCreateExamDialog()
    {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dlg_lyt_examname);

        final EditText txt_Title = (EditText) dialog.findViewById(R.id.txt_Title);
        View btn_Ok = dialog.findViewById(R.id.btn_Ok);

        btn_Ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(txt_Title.getText().toString().isEmpty())
                {
                    Toast.makeText(acv_AdvancedExamLessenCatSelect.this, "لطفا نامی برای امتحان خود انتخاب کنید", Toast.LENGTH_LONG).show();
                }
                else{
                    new CreateExam(txt_Title.getText().toString()).execute();
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    /**
     * Rebuilds the selection from the views made by AppendChilds and relies on each row being
     * root, then container, then header with the checkbox first and the sub-list second; changing
     * lv_lyt_lessoncats breaks these casts. A row's subtree is walked only when that row is
     * checked, but the click handler checks every ancestor of a checked row, so the checked rows
     * below are still reached.
     */
    List<LessonCat> GetCatsSettings(LinearLayout layout){

        List<LessonCat> Result = new ArrayList<>();

        for (int i = 0; i < layout.getChildCount(); i++) {
            LinearLayout CatView = (LinearLayout)layout.getChildAt(i);
            CheckBox chk_Select = (CheckBox)((LinearLayout)((LinearLayout)CatView.getChildAt(0)).getChildAt(0)).getChildAt(0);
            LinearLayout SubCatsView = (LinearLayout)((LinearLayout)CatView.getChildAt(0)).getChildAt(1); //ll_SubLessonCats

            // Children without a LessonCat tag are skipped.
            if(chk_Select.isChecked() && CatView.getTag() != null){
                // The tag object itself is returned, with its id and SubCats overwritten, so the
                // counts set in the dialog come along with it.
                LessonCat NewCat = (LessonCat)CatView.getTag();
                NewCat.id = chk_Select.getTag().toString();
                NewCat.SubCats = GetCatsSettings(SubCatsView);
                Result.add(NewCat);
            }
        }
        return Result;
    }

    /**
     * Sums the four counts of each category and, recursively, of all its sub-categories.
     */
    int GetCatsQuestionCount(List<LessonCat> Cats){
        int Result = 0;
        for (LessonCat cat : Cats) {
            Result += (cat.MCH + cat.TF + cat.Blank + cat.LA);
            Result += GetCatsQuestionCount(cat.SubCats);
        }
        return Result;
    }
}
