package com.dalritia.medad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dalritia.medad.Classes.AdvancedExam;
import com.dalritia.medad.Classes.SimpleExam;
import com.dalritia.medad.Classes.User;
import com.dalritia.medad.Modules.Data;

import medadserver.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app's screens under Robolectric against the server replacement, as a user would: each
 * screen is built from the intent that the previous one started, and the app's tasks finish
 * before the next step.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppScreens {
    protected AppServer server;

    @Before
    public void startServer() throws Exception {
        server = AppServer.start(AppServer.DEFAULT_SEED);
        Data.ServerUrl = server.url();
        // The app keeps its state in statics, which outlive one test in Robolectric's sandbox.
        Data.user = new User();
        Data.advancedExam = new AdvancedExam();
        Data.simpleExam = new SimpleExam();
        Data.validatingState = Data.ValidatingState.None;
        Data.InitializeSteps.GetAppInfo = false;
        Data.InitializeSteps.GetSystemSetting = false;
        Data.ExamDeleted = false;
        // Each task's background step runs as it is started; its result waits for idle().
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Launches the activity that the manifest marks MAIN/LAUNCHER, as Android does. */
    protected Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        return build(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    protected Activity build(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The last intent that the app started, or null; the ones before it are dropped. */
    protected Intent started() {
        Intent last = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return last;
    }

    /** Builds the screen that the app started last. */
    protected Activity next() throws Exception {
        return build(started());
    }

    /** Starts the app with no stored login: the login screen. */
    protected Activity loginScreen() throws Exception {
        launch();
        return next();
    }

    /** Signs in on the login screen and builds the screen that opens. */
    protected Activity signIn(Activity login, String username, String password) throws Exception {
        type(login, R.id.txt_Username, username);
        type(login, R.id.txt_Password, password);
        click(login, R.id.btn_Login);
        return next();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected void click(View view) {
        view.performClick();
        idle();
    }

    protected void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /** Answers the alert dialog shown last with its positive or negative button. */
    protected void answer(int button) {
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(button));
    }
}
