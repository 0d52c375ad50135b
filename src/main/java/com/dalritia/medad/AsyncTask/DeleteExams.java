/*
 * Asks the server in the background to delete the exams listed in ids, with the progress bar shown
 * from construction until the request ends. The server's reply is not read.
 */
package com.dalritia.medad.AsyncTask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.dalritia.medad.Modules.Data;
import com.dalritia.medad.Modules.GeneralTools;
import com.dalritia.medad.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class DeleteExams extends AsyncTask<Void, String, String> {

    String ids = "";
    Context context;

    public DeleteExams(Context context, String ids) {
        this.context = context;
        // ids goes to the server unchanged, as one string value.
        this.ids = ids;

        ((Activity)context).findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
    }

    @Override
    protected String doInBackground(Void... params) {
        Map<String, Object> args = new LinkedHashMap<>();
        args.put("cmd", "9");
        args.put("ids", ids);

        return GeneralTools.ConnectToServer(Data.ServerUrl, args);
    }

    @Override
    protected void onPostExecute(String result) {
        ((Activity)context).findViewById(R.id.progressBar).setVisibility(View.GONE);
    }
}
