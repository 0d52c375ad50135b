/*
 * A start-up step that fetches the server's app version code and compares it with the installed
 * versionCode. If the server's code is higher, an update dialog is shown. Tapping Update opens
 * Data.AppUrl, and both that and cancelling the dialog mark Data.InitializeSteps.GetAppInfo done
 * and call acv_Initialize.Initialize; with no newer version this happens at once. Any exception
 * only shows a toast, so the step stays unmarked.
 */
package com.dalritia.medad.AsyncTask;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dalritia.medad.Modules.Data;
import com.dalritia.medad.Modules.GeneralTools;
import com.dalritia.medad.R;
import com.dalritia.medad.acv_Initialize;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetAppInfo extends AsyncTask<Void, String, String> {

    Context context;

    public GetAppInfo(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... params) {
        Map<String, Object> args = new LinkedHashMap<>();
        args.put("cmd", "7");

        return GeneralTools.ConnectToServer(Data.ServerUrl, args);
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            JSONObject AppInfo = new JSONObject(result);

            if (result != null) {
                int ServerAppVersionCode = Integer.parseInt(AppInfo.getString("AppVersionCode"));

                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // Compared as integers: server 12 against installed 11 shows the dialog, while a
                // server code of 11 or lower goes straight on.
                int AppVersionCode = pInfo.versionCode;
                String packageName = pInfo.packageName;

                if (ServerAppVersionCode > AppVersionCode) {
                    final Dialog dialog = new Dialog(context);
                    dialog.setContentView(R.layout.dlg_lyt_updaterequest);
                    dialog.setTitle("نسخه جدید");
                    Button btn_Update = (Button) dialog.findViewById(R.id.btn_Update);
                    btn_Update.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Data.AppUrl));
                            browserIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            context.startActivity(browserIntent);
                            // The flag is set before Initialize so that call sees this step as
                            // finished.
                            Data.InitializeSteps.GetAppInfo = true;
                            acv_Initialize.Initialize(context);
                        }
                    });
                    // Cancelling takes the same path as Update, so start-up goes on without
                    // installing the new version.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            Data.InitializeSteps.GetAppInfo = true;
                            acv_Initialize.Initialize(context);
                        }
                    });
                    dialog.show();
                } else {
                    Data.InitializeSteps.GetAppInfo = true;
                    acv_Initialize.Initialize(context);
                }

            } else
                Toast.makeText(context, "مشکل در برقراری ارتباط با سرور", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            // Catches parse errors, a missing AppVersionCode and a failed package lookup alike,
            // and in each case Initialize is not called from here.
            Toast.makeText(context, "مشکل در برقراری ارتباط با سرور", Toast.LENGTH_LONG).show();
        }
    }
}
