/*
 * Shows the signed-in user's exams, fetched from the server, as a list. From the list the user can
 * open one exam for review, multi-select exams to delete or share, or start a new exam through a
 * choice dialog. onCreate wires the toolbar and navigation drawer, then starts GetExamsList. That
 * task's constructor shows the progress bar, and its onPostExecute builds the adapter and every
 * list listener once the JSON arrives. Drawer taps open a credit dialog, a share chooser or a
 * logout confirmation, and onResume reloads the list only when the shared Data.ExamDeleted flag is
 * raised.
 */
package com.dalritia.medad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalritia.medad.Adapters.adp_Exams;
import com.dalritia.medad.AsyncTask.DeleteExams;
import com.dalritia.medad.Classes.Exam;
import com.dalritia.medad.Modules.Accounting;
import com.dalritia.medad.Modules.Data;
import com.dalritia.medad.Modules.FragmentDrawer;
import com.dalritia.medad.Modules.GeneralTools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The activity registers itself as the drawer listener, so taps inside FragmentDrawer arrive in
 * onDrawerItemSelected.
 */
public class acv_ExamsList extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener {
    private Toolbar mToolbar;
    /**
     * drawerFragment and drawerLayout are assigned in onCreate, and onBackPressed reads
     * drawerLayout, so back handling relies on onCreate having run first.
     */
    private FragmentDrawer drawerFragment;
    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_exams_list);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The drawer fragment is looked up only after setContentView, because it is declared in
        // that layout; setUp then hands it the DrawerLayout and the toolbar.
        drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerFragment.setUp(R.id.fragment_navigation_drawer, drawerLayout, mToolbar);
        drawerFragment.setDrawerListener(this);

        // display list of exams
        new GetExamsList().execute();

        // The floating button does not create an exam itself; it asks the user to pick between the
        // advanced and the simple design flows.
        FloatingActionButton fbtn_NewExam = (FloatingActionButton) findViewById(R.id.fbtn_NewExam);
        fbtn_NewExam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(acv_ExamsList.this);

                // set dialog message
                alertDialogBuilder.setTitle("");
                // The positive button opens category selection for the advanced designer and the
                // negative one opens lesson selection for the simple designer. The dialog is
                // cancelable, so dismissing it starts neither flow.
                alertDialogBuilder.setMessage("کدام طراحی را برای امتحان خود انتخاب میکنید؟").setCancelable(true).setPositiveButton("طراحی پیشرفته",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent level_int = new Intent(acv_ExamsList.this, acv_AdvancedExamstCatSelect.class);
                                startActivity(level_int);
                            }
                        }).setNegativeButton("طراحی ساده", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent int_SimpleExamLessonSelect = new Intent(acv_ExamsList.this, acv_SimpleExamLessonSelect.class);
                        startActivity(int_SimpleExamLessonSelect);
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to every view this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    /**
     * Dispatches drawer taps by position: 0 opens credit top-up, 1 shares the app and 2 asks to
     * log out, while any other position only resets the title. Before dispatching, it repeats the
     * drawer lookup and setup from onCreate.
     */
    @Override
    public void onDrawerItemSelected(View view, int position) {
        drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerFragment.setUp(R.id.fragment_navigation_drawer, drawerLayout, mToolbar);
        drawerFragment.setDrawerListener(this);
        new FragmentDrawer.GetCredit();

        // The action bar title is set back to the app name after every tap, including taps on
        // positions the switch does not handle.
        String title = getString(R.string.app_name);
        switch (position) {

            case 0:
                // Position 0 shows a custom untitled dialog with three fixed top-up amounts. Each
                // amount button starts acv_PaymentGate with that amount and then dismisses the
                // dialog.
                final Dialog dialog1 = new Dialog(this);
                dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog1.setContentView(R.layout.dlg_lyt_chargecredit);
                dialog1.show();
                final Button btn_2000 = (Button) dialog1.findViewById(R.id.btn_2000);
                final Button btn_5000 = (Button) dialog1.findViewById(R.id.btn_5000);
                final Button btn_10000 = (Button) dialog1.findViewById(R.id.btn_10000);
                final Button btn_Ok = (Button) dialog1.findViewById(R.id.btn_Ok);

                btn_2000.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent int_PaymentGate = new Intent(acv_ExamsList.this, acv_PaymentGate.class);
                        // The amount goes under the key "amount" as a String such as "2000", not
                        // as a number, so the receiving screen must read it as a string extra.
                        int_PaymentGate.putExtra("amount", "2000");
                        startActivity(int_PaymentGate);
                        dialog1.dismiss();
                    }
                });
                btn_5000.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent int_PaymentGate = new Intent(acv_ExamsList.this, acv_PaymentGate.class);
                        int_PaymentGate.putExtra("amount", "5000");
                        startActivity(int_PaymentGate);
                        dialog1.dismiss();
                    }
                });
                btn_10000.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent int_PaymentGate = new Intent(acv_ExamsList.this, acv_PaymentGate.class);
                        int_PaymentGate.putExtra("amount", "10000");
                        startActivity(int_PaymentGate);
                        dialog1.dismiss();
                    }
                });
                // btn_Ok only closes the dialog without starting any payment.
                btn_Ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.dismiss();
                    }
                });

                break;

            // share
            case 1:
                // Shares Data.AppUrl as plain text through the system chooser. Any exception while
                // building or starting the chooser is swallowed, so the tap simply does nothing.
                try {
                    Intent i = new Intent(android.content.Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    i.putExtra(Intent.EXTRA_TEXT, Data.AppUrl);
                    startActivity(Intent.createChooser(i, "ارسال این برنامه به دوستان"));
                } catch (Exception e) {
                }
                break;

            case 2:
                // Logout needs confirmation: only the positive button calls Accounting.Logout with
                // this activity, and the negative one just cancels the dialog.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(acv_ExamsList.this);

                // set dialog message
                alertDialogBuilder.setTitle("");
                alertDialogBuilder.setMessage("آیا قصد خروج از حساب کاربری خود را دارید؟").setCancelable(true).setPositiveButton("بله",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Accounting.Logout(acv_ExamsList.this);
                            }
                        }).setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                break;

        }
        getSupportActionBar().setTitle(title);
    }

    /**
     * Background fetch of the current user's exams. It must be constructed on the UI thread,
     * because its constructor touches the progress bar view.
     */
    class GetExamsList extends AsyncTask<Void, String, String> {
        List<String> Examid = new ArrayList<String>();

        /**
         * The progress bar becomes visible as soon as the task object is built, before execute is
         * even called.
         */
        public GetExamsList() {
            ProgressBar progressBar1 = (ProgressBar) findViewById(R.id.progressBar);
            progressBar1.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            // Sends command "5" with Data.user.id. The LinkedHashMap keeps the parameters in
            // insertion order for ConnectToServer.
            Map<String, Object> args = new LinkedHashMap<>();
            args.put("cmd", "5");
            args.put("userid", Data.user.id);
            return GeneralTools.ConnectToServer(Data.ServerUrl, args);
        }

        @Override
        protected void onPostExecute(String result) {
            // The progress bar is hidden before parsing starts, so it disappears on success, on an
            // empty list and on failure alike.
            ProgressBar progressBar1 = (ProgressBar) findViewById(R.id.progressBar);
            progressBar1.setVisibility(View.GONE);
            ArrayList<Exam> Exams = new ArrayList<Exam>();
            JSONArray ja;
            try {
                // Expects a JSON array of objects, each with string fields "id" and "Title"; for
                // example, [{"id":"12","Title":"Algebra"}] yields one Exam. Text that is not an
                // array, or an item missing either key, ends in the JSONException handler below.
                ja = new JSONArray(result);
                // For an empty array nothing is bound at all, so the list keeps whatever adapter
                // it already had.
                if (ja.length() > 0) {
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        Exam NewItem = new Exam();
                        NewItem.id = jo.getString("id");
                        NewItem.Title = jo.getString("Title");
                        Exams.add(NewItem);
                    }

                    // Every reload, such as the one triggered from onResume, builds a fresh
                    // adapter and attaches fresh listeners that replace the previous ones.
                    final adp_Exams adp = new adp_Exams(acv_ExamsList.this, Exams);
                    final ListView lv = (ListView) findViewById(R.id.lv_ExamsList);
                    lv.setAdapter(adp);
                    // An ordinary tap opens acv_ExamView with ViewType "Review", passing the id of
                    // the Exams entry at the tapped position.
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
                            Intent int_ExamView = new Intent(acv_ExamsList.this, acv_ExamView.class);
                            int_ExamView.putExtra("Examid", Exams.get(position).id);
                            int_ExamView.putExtra("ViewType", "Review");
                            startActivity(int_ExamView);
                        }
                    });
                    // In CHOICE_MODE_MULTIPLE_MODAL, a long press starts an action mode in which
                    // taps toggle checks instead of opening exams; the listener below drives that
                    // mode.
                    lv.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
                    lv.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
                        private String Selectedids;

                        @Override
                        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                            // The title shows the ListView's own checked count, such as "3 …". The
                            // adapter keeps a separate selection through toggleSelection, and
                            // delete and share read that selection later. The home icon stays
                            // hidden until onDestroyActionMode restores it.
                            final int checkedCount = lv.getCheckedItemCount();
                            Examid.add(Exams.get(position).id);
                            mode.setTitle(checkedCount + " امتحان انتخاب شده");
                            getSupportActionBar().setDisplayShowHomeEnabled(false);
                            adp.toggleSelection(position);
                        }

                        @Override
                        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                            // inflate the menu for ActionMode instance
                            MenuInflater inflater = mode.getMenuInflater();
                            inflater.inflate(R.menu.mnu_itemdelete, menu);
                            return true;
                        }

                        @Override
                        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                            // Returning false tells the framework the menu was not changed, so it
                            // is not refreshed.
                            return false;
                        }

                        @Override
                        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.mbtn_delete:
                                    // Selectedids is reset to a single leading comma each time
                                    // delete is chosen, and each selected id is appended followed
                                    // by another comma.
                                    Selectedids = ",";
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(acv_ExamsList.this);

                                    // set dialog message
                                    alertDialogBuilder.setTitle("");
                                    alertDialogBuilder.setMessage("آیا مایل به حذف امتحان هستید؟").setCancelable(true).setPositiveButton("بله",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {

                                                    // Only entries whose value is true count as
                                                    // selected.
                                                    SparseBooleanArray selected = adp
                                                            .getSelectedIds();
                                                    // The loop walks the selection from the highest
                                                    // position down, so removing an item never shifts
                                                    // the positions still to be read. For example,
                                                    // positions 1 (id 12) and 3 (id 40) produce
                                                    // ",40,12,".
                                                    for (int i = (selected.size() - 1); i >= 0; i--) {
                                                        if (selected.valueAt(i)) {
                                                            Exam selecteditem = adp
                                                                    .getItem(selected.keyAt(i));
                                                            Selectedids = Selectedids + selecteditem.id + ",";
                                                            adp.remove(selecteditem);
                                                        }
                                                    }
                                                    // Items leave the adapter before DeleteExams runs.
                                                    // mode.finish then ends the action mode, and
                                                    // onDestroyActionMode clears the adapter's
                                                    // selection.
                                                    new DeleteExams(acv_ExamsList.this, Selectedids).execute();
                                                    mode.finish();
                                                }
                                            }).setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            // Declining also ends the action mode, which drops the
                                            // whole selection.
                                            mode.finish();
                                        }
                                    });

                                    AlertDialog alertDialog = alertDialogBuilder.create();
                                    alertDialog.show();

                                    return true;
                                case R.id.mbtn_share:
                                    // Builds one entry per selected exam: a fixed link prefix, the
                                    // exam id and a blank line. Entries follow the same
                                    // highest-position-first order as delete, and two more
                                    // newlines are appended after the loop. With nothing checked,
                                    // the text is only those newlines.
                                    SparseBooleanArray selected = adp
                                            .getSelectedIds();
                                    String url = "";
                                    for (int i = (selected.size() - 1); i >= 0; i--) {
                                        if (selected.valueAt(i)) {
                                            url = url + "http://exams.example/System/General/ExamDesigner/ExamDesigner.aspx?cmd=2&guest=true&eid=";
                                            Exam selecteditem = adp
                                                    .getItem(selected.keyAt(i));
                                            url = url + selecteditem.id;
                                            url = url + "\n\n";
                                        }
                                    }
                                    Intent i = new Intent(android.content.Intent.ACTION_SEND);
                                    i.setType("text/plain");
                                    i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                                    url = url + "\n\n";
                                    i.putExtra(Intent.EXTRA_TEXT, url);
                                    startActivity(Intent.createChooser(i, "ارسال این امتحان به دوستان"));
                                    mode.finish();
                                    return true;
                                default:
                                    return false;
                            }
                        }

                        @Override
                        public void onDestroyActionMode(ActionMode mode) {
                            // Runs whenever the mode ends, whether by delete, share, decline or
                            // back, to restore the home icon and clear the adapter's selection.
                            getSupportActionBar().setDisplayShowHomeEnabled(true);
                            adp.removeSelection();
                        }
                    });
                }
            } catch (JSONException e) {
                // JSON parse failures are shown to the user as a server-connection problem, while
                // any other exception is only logged under the tag "pgtest".
                Toast.makeText(acv_ExamsList.this, "مشکل در برقراری ارتباط با سرور", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Log.d("pgtest", e.toString());
            }
        }
    }

    /**
     * Back first closes an open drawer. Otherwise it asks for confirmation, and on yes it sends
     * the user to the home screen and finishes this activity.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(acv_ExamsList.this);

            // set dialog message
            alertDialogBuilder.setTitle("");
            alertDialogBuilder.setMessage("آیا میخواهید از برنامه خارج شوید؟").setCancelable(true).setPositiveButton("بله",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            Intent ACTION_MAIN = new Intent(Intent.ACTION_MAIN);
                            ACTION_MAIN.addCategory(Intent.CATEGORY_HOME);
                            startActivity(ACTION_MAIN);
                            finish();

                        }
                    }).setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Clearing the shared Data.ExamDeleted flag before reloading means one raised flag causes
     * exactly one refresh, even if onResume runs again.
     */
    @Override
    protected void onResume() {
        if (Data.ExamDeleted == true) {
            Data.ExamDeleted = false;
            // display list of exams
            new GetExamsList().execute();
        }
        super.onResume();
    }
}
