package com.dalritia.medad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.dalritia.medad.Modules.Data;

import medadserver.AppServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the app's start-up under Robolectric against the replacement server held in the inherited
 * server field. Each test launches the first screen, steps through the screens that start-up
 * opens, and asserts which activity class comes next. The second and third tests then set
 * GetAppInfo and GetSystemSetting in Data.InitializeSteps to false and launch again, to check the
 * path taken on a later start.
 */
public class StartupTest extends AppScreens {

    @Test
    public void startShowsVersionThenOpensLogin() throws Exception {
        Activity initialize = launch();

        assertTrue(initialize instanceof acv_Initialize);
        assertEquals("ورژن 1.0", ((TextView) initialize.findViewById(R.id.tv_Version)).getText().toString());
        assertTrue(next() instanceof acv_Login);
    }

    @Test
    public void storedLoginSignsInDirectly() throws Exception {
        launch();
        Activity login = next();
        type(login, R.id.txt_Username, "teacher");
        type(login, R.id.txt_Password, "1234");
        click(login, R.id.btn_Login);
        assertTrue(next() instanceof acv_ExamsList);

        // Both flags are set false before the second launch, which must reach acv_ExamsList
        // without typing the credentials again.
        Data.InitializeSteps.GetAppInfo = false;
        Data.InitializeSteps.GetSystemSetting = false;
        launch();
        assertTrue(next() instanceof acv_ExamsList);
    }

    @Test
    public void newerVersionAsksForUpdateAndStartUpGoesOn() throws Exception {
        // The seed copy raises AppVersionCode from 1 to 2 so the server reports a newer version;
        // the replace matches only if the seed spells the key with exactly one space after the
        // colon.
        Path seed = Files.createTempFile("seed", ".json");
        Files.write(seed, new String(Files.readAllBytes(AppServer.DEFAULT_SEED), StandardCharsets.UTF_8)
                .replace("\"AppVersionCode\": 1", "\"AppVersionCode\": 2").getBytes(StandardCharsets.UTF_8));
        // The server started by the base class is swapped for one using the changed seed.
        // Data.ServerUrl must be repointed because the new server binds a different free port.
        server.stop();
        server = AppServer.start(seed);
        Data.ServerUrl = server.url();

        launch();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_Update));
        // The started intents are read in order: login first, then the browser view of
        // Data.AppUrl, so clicking update still lets start-up go on.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Data.AppUrl, browser.getDataString());
        assertTrue(build(login) instanceof acv_Login);

        Data.InitializeSteps.GetAppInfo = false;
        Data.InitializeSteps.GetSystemSetting = false;
        launch();
        // On the relaunch the update dialog is cancelled instead of accepted. idle() lets the
        // pending work run so the login screen still follows.
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        update.cancel();
        idle();
        assertTrue(next() instanceof acv_Login);
    }
}
