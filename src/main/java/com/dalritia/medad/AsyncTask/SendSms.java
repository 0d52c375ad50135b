/*
 * Asks the server to send an SMS to the given mobile number, with the progress bar shown from
 * construction until the reply arrives. Any non-empty reply opens acv_CheckValidationCode without
 * looking at its content. An empty reply shows the connection-error toast and keeps the user on
 * the current screen.
 */
package com.dalritia.medad.AsyncTask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.dalritia.medad.Modules.Data;
import com.dalritia.medad.Modules.GeneralTools;
import com.dalritia.medad.R;
import com.dalritia.medad.acv_CheckValidationCode;

import java.util.LinkedHashMap;
import java.util.Map;

public class SendSms extends AsyncTask<Void, String, String> {

    Context context;
    String MobileNumber;

    public SendSms(Context context, String MobileNumber) {
        this.context = context;
        this.MobileNumber = MobileNumber;
        ((Activity)context).findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
    }

    @Override
    protected String doInBackground(Void... params) {
        Map<String, Object> args = new LinkedHashMap<>();
        args.put("cmd", "12");
        args.put("mobilenumber", MobileNumber);

        return GeneralTools.ConnectToServer(Data.ServerUrl, args);
    }

    @Override
    protected void onPostExecute(String result) {
        ((Activity)context).findViewById(R.id.progressBar).setVisibility(View.GONE);
        // An empty reply is the only failure checked, and the early return stops the code-check
        // screen from opening.
        if (result.length() == 0) {
            Toast.makeText(context, "مشکل در برقراری ارتباط با سرور", Toast.LENGTH_LONG).show();
            return;
        }
        Intent int_CheckValidationCode = new Intent(context, acv_CheckValidationCode.class);
        context.startActivity(int_CheckValidationCode);
    }
}
