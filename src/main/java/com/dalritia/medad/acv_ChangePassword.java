/*
 * Lets a signed-in user set a new password. The button checks that both fields are filled and
 * equal, then ChangePassword sends command 16 with the user's mobile number, new password and id.
 * On a reply it stores the returned user id and the new password in Data.user and starts Login
 * with them.
 */
package com.dalritia.medad;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalritia.medad.AsyncTask.Login;
import com.dalritia.medad.Modules.Data;
import com.dalritia.medad.Modules.GeneralTools;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class acv_ChangePassword extends AppCompatActivity {
    private EditText txt_Password, txt_PasswordRepeat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_change_password);

        txt_Password = (EditText) findViewById(R.id.txt_Password);
        txt_PasswordRepeat = (EditText) findViewById(R.id.txt_PasswordRepeat);
        final Button btn_ChangePassword = (Button) findViewById(R.id.btn_ChangePassword);

        btn_ChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both fields must be non-empty and identical; anything else, including one empty
                // field, shows the same mismatch toast.
                if(txt_Password.getText().toString() != null && !txt_Password.getText().toString().isEmpty()
                        && txt_PasswordRepeat.getText().toString() != null && !txt_PasswordRepeat.getText().toString().isEmpty()
                        && txt_PasswordRepeat.getText().toString().equals(txt_Password.getText().toString()))
                {
                    new ChangePassword(acv_ChangePassword.this).execute();
                }
                else{
                    Toast.makeText(acv_ChangePassword.this, "عدم تطابق مقادیر وارد شده", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    class ChangePassword extends AsyncTask<Void, String, String> {
        Context context;

        /**
         * Shows the progress bar at construction, before execute; the context must be an Activity
         * because of the cast.
         */
        public ChangePassword(Context context) {
            this.context = context;
            ((Activity)context).findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            Map<String, Object> args = new LinkedHashMap<>();

            args.put("cmd", "16");
            args.put("mobilenumber", Data.user.MobileNumber);
            args.put("newpassword", txt_Password.getText().toString());
            args.put("id", Data.user.id);

            return GeneralTools.ConnectToServer(Data.ServerUrl, args);
        }

        @Override
        protected void onPostExecute(String result) {
            ((Activity)context).findViewById(R.id.progressBar).setVisibility(View.GONE);

            try {
                // Reset before parsing, so validatingState is None even when the reply can't be
                // read.
                Data.validatingState = Data.ValidatingState.None;

                // The reply must be a JSON object with Userid; any exception here ends in the
                // connection-error toast and Login is not started.
                JSONObject jo = new JSONObject(result);
                Data.user.Username = jo.getString("Userid");
                Data.user.Password = txt_Password.getText().toString();

                new Login(context, Data.user.Username, Data.user.Password ).execute();

            } catch (Exception e) {
                Toast.makeText(acv_ChangePassword.this, "مشکل در برقراری ارتباط با سرور", Toast.LENGTH_LONG).show();
            }
        }
    }
}
