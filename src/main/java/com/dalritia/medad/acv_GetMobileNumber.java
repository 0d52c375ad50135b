/*
 * Takes a mobile number and checks it with the server before an SMS is sent, following one of two
 * flows selected by the shared Data.validatingState. The number is stored in
 * Data.user.MobileNumber, and then a task sends command "15". Each task disables the send button
 * and shows the progress bar in its constructor, then restores both in onPostExecute. Password
 * recovery needs the server to return a user id, while the invalid-user flow, which also sends
 * Data.user.id, needs "0"; on success, both start SendSms with the number.
 */
package com.dalritia.medad;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalritia.medad.AsyncTask.SendSms;
import com.dalritia.medad.Modules.Data;
import com.dalritia.medad.Modules.GeneralTools;

import java.util.LinkedHashMap;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class acv_GetMobileNumber extends AppCompatActivity {
    private EditText txt_MobileNumer;
    private Button btn_SendSMS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_get_mobile_number);
        txt_MobileNumer = (EditText) findViewById(R.id.txt_MobileNumer);
        btn_SendSMS = (Button) findViewById(R.id.btn_SendSms);
        btn_SendSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty entry does nothing and shows no message. Each validatingState value
                // starts its own check, and any other state starts neither.
                if (txt_MobileNumer.getText().toString() != null
                        && txt_MobileNumer.getText().toString().isEmpty() == false) {
                    Data.user.MobileNumber = txt_MobileNumer.getText().toString();
                    if (Data.validatingState == Data.ValidatingState.PasswordRecovery) {
                        new CheckMobileNumberExistForPasswordRecovery(acv_GetMobileNumber.this).execute();
                    }
                    if (Data.validatingState == Data.ValidatingState.InvalidUser) {
                        new CheckMobileNumberExistForInvalidUser(acv_GetMobileNumber.this).execute();
                    }
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    /**
     * Back always returns to acv_Login. CLEAR_TOP together with SINGLE_TOP reuses a login activity
     * already on the stack instead of adding a new one, and this screen finishes.
     */
    @Override
    public void onBackPressed() {
        Intent int_Login = new Intent(this, acv_Login.class);
        int_Login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(int_Login);
        finish();
    }
    class CheckMobileNumberExistForPasswordRecovery extends AsyncTask<Void, String, String> {
        Context context;

        public CheckMobileNumberExistForPasswordRecovery(Context context) {
            this.context = context;
            ProgressBar progressBar1 = (ProgressBar) findViewById(R.id.progressBar);
            progressBar1.setVisibility(View.VISIBLE);
            // Making the button unclickable while the request runs stops a second tap from
            // starting another check.
            btn_SendSMS.setClickable(false);
        }

        @Override
        protected String doInBackground(Void... params) {
            Map<String, Object> args = new LinkedHashMap<>();
            args.put("cmd", "15");
            args.put("mobilenumber", Data.user.MobileNumber);
            return GeneralTools.ConnectToServer(Data.ServerUrl, args);
        }

        @Override
        protected void onPostExecute(String result) {
            ProgressBar progressBar1 = (ProgressBar) findViewById(R.id.progressBar);
            progressBar1.setVisibility(View.GONE);
            btn_SendSMS.setClickable(true);
            // Any reply other than null or "0" is taken as the user's id and stored before SendSms
            // starts; for example, "57" sets Data.user.id to "57".
            if (result != null && !result.equals("0")) {
                Data.user.id = result;
                new SendSms(this.context, Data.user.MobileNumber).execute();
            } else {
                Toast.makeText(this.context, "شماره وارد شده اشتباه است", Toast.LENGTH_LONG).show();
            }

        }
    }

    class CheckMobileNumberExistForInvalidUser extends AsyncTask<Void, String, String> {
        Context context;

        public CheckMobileNumberExistForInvalidUser(Context context) {
            this.context = context;
            ProgressBar progressBar1 = (ProgressBar) findViewById(R.id.progressBar);
            progressBar1.setVisibility(View.VISIBLE);
            btn_SendSMS.setClickable(false);
        }

        @Override
        protected String doInBackground(Void... params) {
            Map<String, Object> args = new LinkedHashMap<>();
            args.put("cmd", "15");
            args.put("mobilenumber", Data.user.MobileNumber);
            args.put("id", Data.user.id);
            return GeneralTools.ConnectToServer(Data.ServerUrl, args);
        }

        @Override
        protected void onPostExecute(String result) {
            ProgressBar progressBar1 = (ProgressBar) findViewById(R.id.progressBar);
            progressBar1.setVisibility(View.GONE);
            btn_SendSMS.setClickable(true);
            // Here "0" means success. A null result shows no message at all, unlike the recovery
            // flow, which shows the wrong-number toast.
            if (result != null) {
                if (result.equals("0")) {
                    new SendSms(this.context, Data.user.MobileNumber).execute();
                } else {
                    Toast.makeText(this.context, "شماره وارد شده اشتباه است", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
