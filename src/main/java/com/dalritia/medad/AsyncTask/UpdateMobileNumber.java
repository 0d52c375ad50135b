/*
 * Sends Data.user.MobileNumber and Data.user.id to the server, so both must be set before execute.
 * On any non-empty reply it resets Data.validatingState to None, opens the exams list and finishes
 * the current activity. An empty reply shows the connection-error toast and leaves the screen as
 * it is.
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
import com.dalritia.medad.acv_ExamsList;

import java.util.LinkedHashMap;
import java.util.Map;

public class UpdateMobileNumber extends AsyncTask<Void, String, String> {

    Context context;

    public UpdateMobileNumber(Context context) {
        this.context = context;
        ((Activity)context).findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
    }

    @Override
    protected String doInBackground(Void... params) {
        Map<String, Object> args = new LinkedHashMap<>();
        args.put("cmd", "17");
        // These are read in doInBackground, not in the constructor, so the values used are the
        // ones present when the task runs.
        args.put("mobilenumber", Data.user.MobileNumber);
        args.put("id", Data.user.id);


        return GeneralTools.ConnectToServer(Data.ServerUrl, args);
    }

    @Override
    protected void onPostExecute(String result) {
        ((Activity)context).findViewById(R.id.progressBar).setVisibility(View.GONE);
        if (result.length() == 0) {
            Toast.makeText(context, "مشکل در برقراری ارتباط با سرور", Toast.LENGTH_LONG).show();
            return;
        }
        // Reset so later screens no longer treat the user as being in the middle of validation.
        Data.validatingState = Data.ValidatingState.None;
        Intent int_ExamsList = new Intent(context, acv_ExamsList.class);
        context.startActivity(int_ExamsList);
        ((Activity)context).finish();
    }
}
