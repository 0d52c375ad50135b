/*
 * Startup screen that shows the app version, initializes push messaging and the local database,
 * and starts GetAppInfo and GetSystemSetting. The static Initialize method proceeds only when both
 * Data.InitializeSteps flags are true, so it can be called after each step and acts once both are
 * done. If direct login fails, it opens acv_Login.
 */
package com.dalritia.medad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import co.ronash.pushe.Pushe;

import com.dalritia.medad.AsyncTask.GetAppInfo;
import com.dalritia.medad.AsyncTask.GetSystemSetting;
import com.dalritia.medad.Modules.Accounting;
import com.dalritia.medad.Modules.Data;
import com.dalritia.medad.Modules.DatabaseManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class acv_Initialize extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_initialize);

        // Any failure here, including missing package info, is only printed, and the later steps
        // in the block are skipped.
        try {
            TextView tv_VersionName = (TextView) findViewById(R.id.tv_Version);
            tv_VersionName.setText("ورژن " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            Pushe.initialize(this, true);
            DatabaseManager.InitializeDataBase(this);
            new GetAppInfo(this).execute();
            new GetSystemSetting(this).execute();


        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * The context must be an Activity, because it is cast to one to be finished. When DirectLogin
     * returns true, this method does nothing further.
     */
    public static void Initialize(Context context) {
        if (Data.InitializeSteps.GetAppInfo == true
                && Data.InitializeSteps.GetSystemSetting == true) {
            if (Accounting.DirectLogin(context) == false) {
                Intent int_Login = new Intent(context, acv_Login.class);
                context.startActivity(int_Login);
                ((Activity) context).finish();
            }

        }
    }
}
