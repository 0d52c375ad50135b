/*
 * Checks the teacher's exams list, the exam view and the navigation drawer against exams the tests
 * create directly on the server. It covers opening an exam and multi-select share and delete
 * through the list's action mode. It also covers confirming, sharing and deleting from the exam
 * view, and the drawer's credit line, charge, share and logout items.
 */
package com.dalritia.medad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.ActionMode;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dalritia.medad.Adapters.adp_Exams;
import com.dalritia.medad.Classes.Exam;
import com.dalritia.medad.Modules.Data;
import com.dalritia.medad.Modules.DatabaseManager;
import com.dalritia.medad.Modules.GeneralTools;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class ExamsListTest extends AppScreens {

    /** Creates an exam of the teacher's on the server, paying for it with credit a test adds. */
    private String createExam(String title) throws Exception {
        // Each exam needs credit, so one unit is added per call before the create command.
        server.addCredit("1", 1);
        Map<String, Object> args = new LinkedHashMap<>();
        args.put("cmd", "4");
        args.put("userid", "1");
        args.put("title", title);
        // The server's reply is used as the new exam id, which tests compare with Examid extras
        // and pass to server.exam.
        return GeneralTools.ConnectToServer(server.url(), args);
    }

    private String sharedText(Intent chooser) {
        // A share goes through a chooser whose EXTRA_INTENT holds the actual send intent with the
        // text.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    private void action(ListView list, int item) {
        // Reads ListView's private mChoiceActionMode, the action mode opened by checking items, to
        // press its menu item.
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(item, 0);
        idle();
    }

    @Test
    public void listOpensExamAndBackLeavesForHome() throws Exception {
        createExam("آزمون اول");
        String second = createExam("آزمون دوم");
        Activity list = signIn(loginScreen(), "teacher", "1234");
        ListView lv = list.findViewById(R.id.lv_ExamsList);
        assertEquals(2, lv.getAdapter().getCount());
        TextView title = lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_Title);
        assertEquals("آزمون دوم", title.getText().toString());

        lv.performItemClick(null, 1, 1);
        Intent view = started();
        assertEquals(acv_ExamView.class.getName(), view.getComponent().getClassName());
        assertEquals(second, view.getStringExtra("Examid"));
        assertEquals("Review", view.getStringExtra("ViewType"));

        // Back on the list asks whether to leave; the positive answer starts the home screen and
        // finishes the list.
        list.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(started().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(list.isFinishing());
    }

    @Test
    public void multiSelectDeletesAndShares() throws Exception {
        String first = createExam("آزمون اول");
        String second = createExam("آزمون دوم");
        Activity list = signIn(loginScreen(), "teacher", "1234");
        ListView lv = list.findViewById(R.id.lv_ExamsList);
        adp_Exams adp = (adp_Exams) lv.getAdapter();

        // setItemChecked drives the list's multi-choice mode, which marks the rows in the
        // adapter's SelectedIds.
        lv.setItemChecked(0, true);
        lv.setItemChecked(1, true);
        assertEquals(2, adp.getSelectedIds().size());
        int selected = list.getResources().getColor(R.color.colorSelected);
        // A row built now for position 0 gets the selection colour as its background.
        assertEquals(selected, ((ColorDrawable) adp.getView(0, null, lv).getBackground()).getColor());
        action(lv, R.id.mbtn_share);
        String text = sharedText(started());
        // Each chosen exam adds a guest link that ends in its id and a newline.
        assertTrue(text.contains("guest=true&eid=" + first + "\n"));
        assertTrue(text.contains("guest=true&eid=" + second + "\n"));
        // Finishing the action clears the selection.
        assertEquals(0, adp.getSelectedIds().size());

        lv.setItemChecked(1, true);
        action(lv, R.id.mbtn_delete);
        // Declining the delete keeps both exams, locally and on the server.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, adp.getCount());
        assertNotNull(server.exam(second));

        lv.setItemChecked(1, true);
        action(lv, R.id.mbtn_delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, adp.getCount());
        // Deleting position 1 removes the second exam, so the first is now at index 0.
        assertEquals(first, ((Exam) adp.getItem(0)).id);
        assertNull(server.exam(second));
        assertNotNull(server.exam(first));
    }

    @Test
    public void examViewShowsConfirmsSharesAndDeletes() throws Exception {
        createExam("آزمون اول");
        String id = createExam("آزمون دوم");
        Activity list = signIn(loginScreen(), "teacher", "1234");
        Activity view = build(new Intent(list, acv_ExamView.class).putExtra("Examid", id).putExtra("ViewType", "CreateResult"));
        WebView webView = view.findViewById(R.id.webView);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url.endsWith("eid=" + id));
        // The page-load callback is invoked directly; in CreateResult mode it shows the guide
        // dialog.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        click(guide.findViewById(R.id.btn_Ok));

        menu(view, R.id.mbtn_ShareExam);
        // The shared text is the loaded URL followed by two newlines.
        assertEquals(url + "\n\n", sharedText(started()));
        menu(view, R.id.mbtn_ConfirmExam);
        assertEquals(acv_ExamsList.class.getName(), started().getComponent().getClassName());
        assertTrue(view.isFinishing());

        Activity review = build(new Intent(list, acv_ExamView.class).putExtra("Examid", id).putExtra("ViewType", "Review"));
        menu(review, R.id.mbtn_DeletExam);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(server.exam(id));
        assertTrue(review.isFinishing());
        // Deleting from Review closes the view without starting another screen.
        assertNull(started());

        // Resuming the list reloads it from the server, which leaves only the first exam.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        idle();
        assertEquals(1, ((ListView) list.findViewById(R.id.lv_ExamsList)).getAdapter().getCount());
    }

    @Test
    public void drawerShowsCreditChargesSharesAndLogsOut() throws Exception {
        server.addCredit("1", 3);
        Activity list = signIn(loginScreen(), "teacher", "1234");
        // GetCredit's reply of 3 is shown after the prefix once the sign-in's idle has run the
        // task.
        assertEquals("اعتبار شما: 3", ((TextView) list.findViewById(R.id.tv_Credit)).getText().toString());
        ListView items = list.findViewById(R.id.lv_DrawerItems);

        items.performItemClick(null, 0, 0);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_5000));
        Activity gate = next();
        assertEquals("5000", gate.getIntent().getStringExtra("amount"));
        WebView page = gate.findViewById(R.id.wv_paymentgate);
        // The payment page loads with amount and userid as query parameters.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("?amount=5000&iid=7&userid=1"));
        ((acv_PaymentGate.WebViewJavaScriptInterface) shadowOf(page).getJavascriptInterface("medad")).FinishPayment();
        assertTrue(gate.isFinishing());

        items.performItemClick(null, 1, 1);
        assertEquals(Data.AppUrl, sharedText(started()));

        items.performItemClick(null, 2, 2);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Logging out empties the LOGIN table, so a relaunch finds no stored login.
        assertEquals(0, DatabaseManager.db.rawQuery("SELECT * FROM LOGIN", null).getCount());
        assertTrue(next() instanceof acv_Login);
        // The startup flags are cleared again, as startServer does, so the relaunch repeats its
        // startup steps.
        Data.InitializeSteps.GetAppInfo = false;
        Data.InitializeSteps.GetSystemSetting = false;
        assertTrue(loginScreen() instanceof acv_Login);
    }
}
