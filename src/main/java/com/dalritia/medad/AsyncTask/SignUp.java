/*
 * Registers a new account with the server in the background, with the progress bar shown from
 * construction. When the reply's Code is 1 it starts a Login task with the same user id and
 * password, so a successful sign-up goes straight on to Login's navigation. Any other Code shows
 * the server's Content text. An empty reply or a parse error shows the connection-error toast.
 */
package com.dalritia.medad.AsyncTask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.dalritia.medad.Modules.Data;
import com.dalritia.medad.Modules.GeneralTools;
import com.dalritia.medad.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUp extends AsyncTask<Void, String, String> {

    String Name = "";
    String LastName = "";
    String MobileNumber = "";
    String AgentCode = "";
    String Username = "";
    String Password = "";
    String iType = "";
    String RegType = "";
    Context context;

    public SignUp(Context context, String Name, String LastName, String MobileNumber, String AgentCode, String Username,
                  String Password, String iType, String RegType ) {
        this.context = context;
        this.Name = Name;
        this.LastName = LastName;
        this.MobileNumber = MobileNumber;
        this.AgentCode = AgentCode;
        this.Username = Username;
        this.Password = Password;
        this.iType = iType;
        this.RegType = RegType;
        ((Activity)context).findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
    }

    @Override
    protected String doInBackground(Void... params) {
        Map<String, Object> args = new LinkedHashMap<>();
        // Uses the same fields as CheckRegisterationData and differs only in the command value.
        args.put("cmd", "8");
        args.put("name", Name);
        args.put("lastname", LastName);
        args.put("mobilenumber", MobileNumber);
        args.put("agentcode", AgentCode);
        args.put("userid", Username);
        args.put("password", Password);
        args.put("itype", iType);
        args.put("registertype",RegType);

        return GeneralTools.ConnectToServer(Data.ServerUrl, args);
    }

    @Override
    protected void onPostExecute(String result) {
        ((Activity)context).findViewById(R.id.progressBar).setVisibility(View.GONE);

        if (result.length() > 0) {
            try {
                JSONObject jo;

                jo = new JSONObject(result);

                // getInt accepts Code as a number or as a numeric string, for example 1 or "1".
                if(jo.getInt("Code") == 1) {
                    // Login's constructor shows the progress bar again, right after it was hidden
                    // above.
                    new Login(context, Username, Password).execute();
                }
                else
                    Toast.makeText(context, jo.getString("Content"), Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                Toast.makeText(context, "مشکل در برقراری ارتباط با سرور", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(context, "مشکل در برقراری ارتباط با سرور", Toast.LENGTH_LONG).show();
            }
        }
        else
            Toast.makeText(context, "مشکل در برقراری ارتباط با سرور", Toast.LENGTH_LONG).show();
    }
}
