/*
 * Logs in with a user id and password that are first passed through GeneralTools.ToEnglishNumbers.
 * If the reply's Userid is not the text "null", it fills Data.user and saves the credentials to
 * the local LOGIN table when that table is empty. It then opens the mobile-number screen for
 * unvalidated users or the exams list for everyone else, and calls finishAffinity. A "null" Userid
 * shows a wrong-credentials toast, and an unparsable reply shows the connection-error toast.
 */
package com.dalritia.medad.AsyncTask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dalritia.medad.Modules.Data;
import com.dalritia.medad.Modules.DatabaseManager;
import com.dalritia.medad.Modules.GeneralTools;
import com.dalritia.medad.R;
import com.dalritia.medad.acv_ExamsList;
import com.dalritia.medad.acv_GetMobileNumber;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AsyncTask<Void, String, String> {

    String Username = "";
    String Password = "";
    Context context;

    public Login(Context context, String Username, String Password) {
        this.context = context;
        // Converting here means the request, Data.user and the LOGIN row all carry the same
        // converted text.
        this.Username = GeneralTools.ToEnglishNumbers(Username);
        this.Password = GeneralTools.ToEnglishNumbers(Password);
        ((Activity)context).findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
    }

    @Override
    protected String doInBackground(Void... params) {
        Map<String, Object> args = new LinkedHashMap<>();
        args.put("cmd", "1");
        args.put("userid", Username);
        args.put("password", Password);

        return GeneralTools.ConnectToServer(Data.ServerUrl, args);
    }

    @Override
    protected void onPostExecute(String result) {
        JSONObject UserData;
        try {
            ((Activity)context).findViewById(R.id.progressBar).setVisibility(View.GONE);
            UserData = new JSONObject(result);

            // A failed login is recognised by Userid reading as the text "null".
            if (!UserData.getString("Userid").equals("null")) {
                Data.user.id = UserData.getString("id");
                Data.user.Username = UserData.getString("Userid");
                Data.user.UserType = UserData.getString("UserType");
                Data.user.Personid = UserData.getString("Personid");
                Data.user.Instituteid = UserData.getString("Instituteid");
                // Stores the password held locally, since the reply does not supply one.
                Data.user.Password = Password;

                String cmd = "SELECT * FROM LOGIN";
                Cursor c = DatabaseManager.db.rawQuery(cmd, null);

                // A row is inserted only when the table is empty, so a later login keeps the
                // existing row and adds no duplicate.
                if (c.getCount() == 0) {
                    cmd = "INSERT INTO LOGIN (USERNAME, PASSWORD, USERTYPE, USERID, INSTITUTEID, PERSONID) VALUES (?, ?, ?, ?, ?, ?)";
                    DatabaseManager.db.execSQL(cmd, new Object[]{Data.user.Username, Data.user.Password, Data.user.UserType, Data.user.id, Data.user.Instituteid, Data.user.Personid});
                }
                c.close();

                // Validated is compared as text, so only the exact string "false" leads to the
                // mobile-number screen.
                if(UserData.getString("Validated").equals("false")) {
                    // Set before the activity starts so the mobile-number flow knows it is
                    // validating an existing user.
                    Data.validatingState = Data.ValidatingState.InvalidUser;
                    Intent int_GetMoibileNumber = new Intent(context, acv_GetMobileNumber.class);
                    context.startActivity(int_GetMoibileNumber);
                }
                else {
                    Intent int_ExamsList = new Intent(context, acv_ExamsList.class);
                    context.startActivity(int_ExamsList);
                }

                ((Activity)context).finishAffinity();
            } else
                Toast.makeText(context, "اطلاعات کاربری اشتباه است", Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            Log.d("pgtest", e.toString());
            Toast.makeText(context, "مشکل در برقراری ارتباط با سرور", Toast.LENGTH_LONG).show();
        }
    }
}
