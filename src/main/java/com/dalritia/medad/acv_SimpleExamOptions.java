/*
 * Collects a title, an exam level and four question counts, checks them, and asks the server to
 * build an exam from the lesson already chosen in Data.simpleExam. The menu's create item calls
 * CreateExam(), which reads the form, caps the summed counts at
 * SystemSetting.MaxLessonQuestionCount and starts the CreateExam task. The task posts the request
 * with the institute and user ids from Data.user. Its reply decides what follows: a positive
 * number opens acv_ExamView, -1 opens a dialog with three payment amounts, and anything else shows
 * an error toast.
 */
package com.dalritia.medad;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dalritia.medad.Modules.Data;
import com.dalritia.medad.Modules.GeneralTools;
import com.dalritia.medad.Modules.SystemSetting;

import java.util.LinkedHashMap;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class acv_SimpleExamOptions extends AppCompatActivity {
    /**
     * The title field and the four count fields, bound once in onCreate and read by CreateExam()
     * and its task.
     */
    EditText txt_Title,txt_MCH,txt_TF,txt_Blank,txt_LA;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_simple_exam_options);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        txt_Title = (EditText) findViewById(R.id.tv_Title);
        txt_MCH =(EditText) findViewById(R.id.txt_MCH);
        txt_TF =(EditText) findViewById(R.id.txt_TF);
        txt_Blank =(EditText) findViewById(R.id.txt_Blank);
        txt_LA =(EditText) findViewById(R.id.txt_LA);


    }
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mnu_examoptions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean retVal=true;
        // Only mbtn_CreateExam is handled here and consumes the click by returning true; other
        // items fall through to the default handling.
        switch(item.getItemId()){
            case R.id.mbtn_CreateExam:
                CreateExam();
                break;
            default:
                retVal= super.onOptionsItemSelected(item);

        }
        return retVal;
    }

    //--------------------------------------------------------------------------------------
    void CreateExam(){

        // The level sent is the checked button's position among the group's children, as a string,
        // such as "0" for the first button; with none checked no view is found and indexOfChild
        // gives "-1".
        RadioGroup rgrp_ExamLevel=(RadioGroup) findViewById(R.id.rgrp_ExamLevel);
        int radioButtonID=rgrp_ExamLevel.getCheckedRadioButtonId();
        View radioButton=rgrp_ExamLevel.findViewById(radioButtonID);
        String ExamLevel=String.valueOf(rgrp_ExamLevel.indexOfChild(radioButton));

        //--------
        String LessonCatids="";
        // Joins the selected lesson's category ids, each followed by a comma, so ids 3 and 7 give
        // "3,7,", and no categories give an empty string.
        for (int i=0;i<Data.simpleExam.SelectedLesson.lessonCats.size();i++){
            LessonCatids+=Data.simpleExam.SelectedLesson.lessonCats.get(i).id+",";
        }

        //--Check Total Questions---------------------------------------------------
        if(txt_MCH.getText().toString().isEmpty() && txt_TF.getText().toString().isEmpty() && txt_Blank.getText().toString().isEmpty() && txt_LA.getText().toString().isEmpty()){
            Toast.makeText(this,"لطفا مواد آزمون را مشخص کنید",Toast.LENGTH_LONG).show();
        }else {
            // Empty fields count as zero, so MCH 5, TF 5 and the others empty give a total of 10.
            int MCH=0, TF=0, Blank=0,LA=0;
            if(!txt_MCH.getText().toString().isEmpty()){
                MCH=Integer.parseInt(txt_MCH.getText().toString());
            }
            if(!txt_TF.getText().toString().isEmpty()){
                TF=Integer.parseInt(txt_TF.getText().toString());
            }
            if(!txt_Blank.getText().toString().isEmpty()){
                Blank=Integer.parseInt(txt_Blank.getText().toString());
            }
            if(!txt_LA.getText().toString().isEmpty()){
                LA=Integer.parseInt(txt_LA.getText().toString());
            }
            int TotalQuestions=MCH+TF+Blank+LA;
            // The limit is inclusive: a total equal to MaxLessonQuestionCount still starts the
            // task. The task receives the raw field texts, not the numbers parsed above.
            if(TotalQuestions <= SystemSetting.MaxLessonQuestionCount){
                CreateExam task = new CreateExam(ExamLevel,LessonCatids,txt_Title.getText().toString(),txt_MCH.getText().toString(),txt_TF.getText().toString(),txt_Blank.getText().toString(),txt_LA.getText().toString());
                task.execute();
            }else{
                Toast.makeText(this,"تعداد سوالات انتخاب شده برای آزمون باید کمتر از "+SystemSetting.MaxLessonQuestionCount +" باشد",Toast.LENGTH_LONG).show();
            }
        }

    }



    //=================================================================================
    class CreateExam extends AsyncTask<Void, String, String> {
        /**
         * These defaults stand for empty inputs: a blank title is replaced by the default title,
         * and blank counts are sent as "0".
         */
        String ExamLevel="",LessonCats="",Title="بدون عنوان",MCH="0",TF="0",Blank="0",LA="0";
        /**
         * Each non-empty value passes through GeneralTools.ToEnglishNumbers before it is stored.
         * The constructor also shows the progress bar, so the task must be built on the main
         * thread.
         */
        public CreateExam(String ExamLevel, String LessonCats,String Title, String MCH, String TF,String Blank, String LA) {
            this.ExamLevel=ExamLevel;
            this.LessonCats=LessonCats;
            if(!Title.isEmpty()){
                this.Title= GeneralTools.ToEnglishNumbers(Title);
            }
            if(!MCH.isEmpty()){
                this.MCH=GeneralTools.ToEnglishNumbers(MCH);
            }
            if(!TF.isEmpty()){
                this.TF=GeneralTools.ToEnglishNumbers(TF);
            }
            if(!Blank.isEmpty()){
                this.Blank=GeneralTools.ToEnglishNumbers(Blank);
            }
            if(!LA.isEmpty()){
                this.LA=GeneralTools.ToEnglishNumbers(LA);
            }

            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

        }


        @Override
        protected String doInBackground(Void... args) {

            // The server receives these keys in insertion order, with the level and category list
            // built in CreateExam().
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("cmd", "4");
            data.put("examlevel", ExamLevel);
            data.put("lessoncats", LessonCats);
            data.put("title", Title);
            data.put("iid", Data.user.Instituteid);
            data.put("userid", Data.user.id);
            data.put("mch", MCH);
            data.put("tf", TF);
            data.put("blank", Blank);
            data.put("la", LA);

            return GeneralTools.ConnectToServer(Data.ServerUrl, data);


        }

        /**
         * The bar is hidden before the reply is read, so it goes away on every outcome.
         */
        protected void onPostExecute(String result) {
            findViewById(R.id.progressBar).setVisibility(View.GONE);

            try{
                // A positive reply is the new exam's id. A reply that is not a number throws here
                // and is caught below.
                if (Integer.parseInt(result) > 0) {
                    Toast.makeText(acv_SimpleExamOptions.this,"آزمون با موفقیت ساخته شد",Toast.LENGTH_LONG).show();
                    // The reply string is passed unchanged as Examid together with ViewType
                    // CreateResult. finishAffinity then closes this activity and those below it in
                    // the task, so Back does not return to the exam form.
                    Intent int_ExamView=new Intent(acv_SimpleExamOptions.this,acv_ExamView.class);
                    int_ExamView.putExtra("Examid",result);
                    int_ExamView.putExtra("ViewType","CreateResult");
                    startActivity(int_ExamView);
                    finishAffinity();
                }else if(Integer.parseInt(result)==-1){
                    //---------------No Credit Dialog----------------------------------
                    final Dialog dialog = new Dialog(acv_SimpleExamOptions.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dlg_lyt_nocredit);
                    dialog.show();

                    Button btn_2000=(Button) dialog.findViewById(R.id.btn_2000);
                    Button btn_5000=(Button) dialog.findViewById(R.id.btn_5000);
                    Button btn_10000=(Button) dialog.findViewById(R.id.btn_10000);
                    Button btn_Ok=(Button) dialog.findViewById(R.id.btn_Ok);

                    // Each of the three amount buttons opens acv_PaymentGate with its amount as a
                    // string extra and then closes the dialog; this activity is not finished.
                    btn_2000.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent int_PaymentGate=new Intent(acv_SimpleExamOptions.this,acv_PaymentGate.class);
                            int_PaymentGate.putExtra("amount","2000");
                            startActivity(int_PaymentGate);
                            dialog.dismiss();
                        }
                    });
                    btn_5000.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent int_PaymentGate=new Intent(acv_SimpleExamOptions.this,acv_PaymentGate.class);
                            int_PaymentGate.putExtra("amount","5000");
                            startActivity(int_PaymentGate);
                            dialog.dismiss();
                        }
                    });
                    btn_10000.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent int_PaymentGate=new Intent(acv_SimpleExamOptions.this,acv_PaymentGate.class);
                            int_PaymentGate.putExtra("amount","10000");
                            startActivity(int_PaymentGate);
                            dialog.dismiss();
                        }
                    });
                    // Closes the dialog and leaves the filled form in place.
                    btn_Ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                }
                else{
                    // Reached when the reply is zero or a negative number other than -1.
                    Toast.makeText(acv_SimpleExamOptions.this,"خطایی در ساخت آزمون رخ داده است",Toast.LENGTH_LONG).show();

                }
            }catch(Exception ex){
                // Catches any failure while the reply is handled, such as a null or non-numeric
                // result, and shows the same message as the branch above.
                Toast.makeText(acv_SimpleExamOptions.this,"خطایی در ساخت آزمون رخ داده است",Toast.LENGTH_LONG).show();

            }
            }
    } //---end of sub class


}
