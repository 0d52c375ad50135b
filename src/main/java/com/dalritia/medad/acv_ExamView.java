/*
 * Shows one exam in a WebView by appending the Examid extra to a fixed base URL, and offers menu
 * actions to confirm, delete or share it. The ViewType extra decides whether leaving, by the
 * confirm item or by Back, first opens acv_ExamsList. onCreate shows the progress bar and loads
 * the page. When the page finishes, the WebViewClient hides the bar and shows a print-guide
 * dialog. Delete asks for confirmation, starts DeleteExams, sets Data.ExamDeleted and goes back.
 * Share sends the completed URL as plain text.
 */
package com.dalritia.medad;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.dalritia.medad.AsyncTask.DeleteExams;
import com.dalritia.medad.Modules.Data;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The lint suppression covers the JavaScript enabled on the WebView in onCreate.
 */
@SuppressLint("SetJavaScriptEnabled")
public class acv_ExamView extends AppCompatActivity {

    /**
     * With an empty default ViewType, no list navigation happens if onCreate throws before the
     * extras are read; a null from getString would instead throw in equals, and the callers' catch
     * blocks only log it.
     */
    String ViewType="";
    String Examid="0";
    /**
     * onCreate appends the exam id once, and the share action later reuses the completed value.
     */
    String url = "http://exams.example/System/General/ExamDesigner/PaperExam/ExamDesigner.aspx?cmd=2&guest=true&eid=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {

            super.onCreate(savedInstanceState);
            setContentView(R.layout.lyt_examview);

            Toolbar toolbar = (Toolbar)findViewById(R.id.my_toolbar);
            setSupportActionBar(toolbar);

            // If the intent has no extras this throws, and the outer catch only logs it, so the
            // WebView is never set up.
            Examid= getIntent().getExtras().getString("Examid");
            ViewType = getIntent().getExtras().getString("ViewType");
            // For example, Examid "42" makes the URL end with eid=42.
            url+=Examid;

            WebView Viewer = (WebView) findViewById(R.id.webView);
            // JavaScript and DOM storage are enabled for the page's scripts; overview mode with a
            // wide viewport fits the page to the screen width, and zoom uses the built-in
            // on-screen controls.
            Viewer.getSettings().setJavaScriptEnabled(true);
            Viewer.getSettings().setDomStorageEnabled(true);
            Viewer.getSettings().setLoadWithOverviewMode(true);
            Viewer.getSettings().setUseWideViewPort(true);
            Viewer.getSettings().setSupportZoom(true);
            Viewer.getSettings().setDisplayZoomControls(true);
            Viewer.getSettings().setBuiltInZoomControls(true);

            Viewer.loadUrl(url);
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);

            Viewer.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, final String url) {

                    // The callback's url parameter hides the field of the same name; the progress
                    // bar is looked up again here.
                    ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
                    progressBar.setVisibility(View.GONE);

                    try {
                        // onPageFinished fires for every page the WebView finishes, so the guide
                        // dialog appears again after any reload or in-page navigation.
                        final Dialog dialog = new Dialog(acv_ExamView.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dlg_lyt_printguid);

                        dialog.show();

                        Button btn_Ok = (Button)dialog.findViewById(R.id.btn_Ok);
                        btn_Ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
            // Any setup failure is only logged, so the screen may stay partly initialised.
            Log.d("test", e.toString());
        }
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mnu_examview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.mbtn_ConfirmExam:
                try {
                    // For "CreateResult" the exam list opens before this screen finishes;
                    // otherwise finishing returns to the previous activity.
                    if (ViewType.equals("CreateResult")) {
                        Intent intent = new Intent(acv_ExamView.this, acv_ExamsList.class);
                        startActivity(intent);
                    }
                    finish();
                } catch (Exception e) {
                    Log.d("test", e.toString());
                }
                break;
            case R.id.mbtn_DeletExam:
                try {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(acv_ExamView.this);
                    alertDialogBuilder.setTitle("");
                    alertDialogBuilder.setMessage("آیا مایل به حذف امتحان هستید؟").setCancelable(true).setPositiveButton("بله", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // The delete task is only started; the screen leaves at once without
                            // waiting for its result.
                            DeleteExams Deletexam = new DeleteExams(acv_ExamView.this, Examid);
                            Deletexam.execute();
                            // The shared flag is set before leaving, whatever the outcome of the
                            // delete task.
                            Data.ExamDeleted = true;
                            // Reuses the Back handling, so the ViewType rule also applies after a
                            // delete.
                            onBackPressed();
                        }
                    }).setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } catch (Exception e) {
                    Log.d("test", e.toString());
                }
                break;
            case R.id.mbtn_ShareExam:
            try {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                // The shared text is the full exam URL followed by two newlines.
                String appLink = url + "\n\n";
                i.putExtra(Intent.EXTRA_TEXT, appLink);
                startActivity(Intent.createChooser(i, "ارسال این امتحان به دوستان"));
            } catch (Exception e) {
                Log.d("test", e.toString());
            }
                break;

            default:
                // Unhandled items go to the superclass; handled items fall through to return true.
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        try {
            // Same navigation rule as the confirm menu item.
            if (ViewType.equals("CreateResult")) {
                Intent intent = new Intent(acv_ExamView.this, acv_ExamsList.class);
                startActivity(intent);
            }
            finish();
        } catch (Exception e) {
            Log.d("test", e.toString());
        }
    }
}
