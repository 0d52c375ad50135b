/*
 * A start-up step that reads the system settings from the server and stores MaxLessonQuestionCount
 * in SystemSetting. It then marks Data.InitializeSteps.GetSystemSetting done and calls
 * acv_Initialize.Initialize to continue. An empty or unparsable reply only shows a toast and
 * leaves the step unmarked.
 */
package com.dalritia.medad.AsyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dalritia.medad.Modules.Data;
import com.dalritia.medad.Modules.GeneralTools;
import com.dalritia.medad.Modules.SystemSetting;
import com.dalritia.medad.acv_Initialize;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSystemSetting extends AsyncTask<Void, String, String> {

    private final Context context;

    public GetSystemSetting(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... params) {
        Map<String, Object> args = new LinkedHashMap<>();
        args.put("cmd", "24");

        return GeneralTools.ConnectToServer(Data.ServerUrl, args);
    }

    @Override
    protected void onPostExecute(String result) {
        if (result.length() > 0) {
            try {
                JSONObject JsonSystemSetting = new JSONObject(result);

                // The value arrives as a string: "30" becomes 30, while a non-numeric value throws
                // NumberFormatException, not JSONException.
                SystemSetting.MaxLessonQuestionCount = Integer.parseInt(JsonSystemSetting.getString("MaxLessonQuestionCount"));

                // Set before Initialize so that call sees this step as complete.
                Data.InitializeSteps.GetSystemSetting = true;

                acv_Initialize.Initialize(context);

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(context, "مشکل در برقراری ارتباط با سرور", Toast.LENGTH_LONG).show();
            }
        }
        else
            Toast.makeText(context, "مشکل در برقراری ارتباط با سرور", Toast.LENGTH_LONG).show();
    }
}
