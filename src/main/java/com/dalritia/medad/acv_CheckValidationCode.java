/*
 * Lets the user type an SMS verification code, or has it filled in from an incoming SMS, and
 * checks it with the server before continuing the flow chosen by the shared Data.validatingState.
 * onCreate registers the SMS receiver and onDestroy unregisters the same instance, so the two
 * calls must stay paired. A tap with a non-empty field starts a ValidateCode task. That task posts
 * cmd 13 with the mobile number and code, then opens password change, runs SignUp or runs
 * UpdateMobileNumber when the server answers true.
 */
package com.dalritia.medad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsMessage;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalritia.medad.AsyncTask.SignUp;
import com.dalritia.medad.AsyncTask.UpdateMobileNumber;
import com.dalritia.medad.Modules.Data;
import com.dalritia.medad.Modules.GeneralTools;

import java.util.LinkedHashMap;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class acv_CheckValidationCode extends AppCompatActivity {

	private EditText txt_ValidationCode;
	private readCode rc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lyt_check_validation_code);

		txt_ValidationCode = (EditText) findViewById(R.id.txt_ValidationCode);
		Button btn_CheckValidationCode = (Button) findViewById(R.id.btn_ChangePassword);
		rc = new readCode();
		// The receiver is an inner class, so it can write into txt_ValidationCode for as long as
		// this activity exists.
		registerReceiver(rc, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));

		btn_CheckValidationCode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                // An empty field returns early, so no task starts and the progress bar stays
                // hidden.
                if (txt_ValidationCode.getText().toString() == null || txt_ValidationCode.getText().toString().isEmpty()) {
                    return;
                }
				// A new task is created on each tap because an AsyncTask instance can be executed
				// only once.
				ValidateCode vc = new ValidateCode();
				vc.execute();
			}
		});
	}

	@Override
	protected void attachBaseContext(Context newBase) {

		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Unregistering here matches the registration in onCreate; skipping it would leak the
		// receiver when the activity is destroyed.
		unregisterReceiver(rc);
		super.onDestroy();
	}

	// fills the code field from an incoming SMS of the service number
	class readCode extends BroadcastReceiver {
		private String[] body;
		private String msg_from;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
				Bundle bundle = intent.getExtras();
				SmsMessage[] msgs;
				if (bundle != null) {
					try {
						// The pdus extra holds one raw PDU per message part, and each part is
						// turned into an SmsMessage in turn.
						Object[] pdus = (Object[]) bundle.get("pdus");
						msgs = new SmsMessage[pdus.length];
						for (int i = 0; i < msgs.length; i++) {
							msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
							msg_from = msgs[i].getOriginatingAddress();
							String msgBody = msgs[i].getMessageBody();
							// Only messages whose sender address contains this digit string are
							// used; all others are ignored.
							if (msg_from.contains("300012345678")) {
								// The body is split on single spaces and the fourth word is taken,
								// so "a b c 1234" puts "code:1234" into the field, and that whole
								// text is what ValidateCode later sends; a body with fewer than
								// four words throws and is swallowed by the catch.
								body = msgBody.split(" ");
								txt_ValidationCode.setText("code:" + body[3]);
							}

						}
					} catch (Exception e) {

					}
				}
			}
		}
	}

	class ValidateCode extends AsyncTask<Void, String, String> {

		/**
		 * The constructor runs on the UI thread inside onClick, so the progress bar is visible
		 * before the background work begins.
		 */
		public ValidateCode() {
			findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {

			// LinkedHashMap keeps the parameters in insertion order: cmd, mobilenumber, code.
			Map<String, Object> Parameters = new LinkedHashMap<String, Object>();
			Parameters.put("cmd", "13");
			Parameters.put("mobilenumber", Data.user.MobileNumber);
            Parameters.put("code", txt_ValidationCode.getText().toString());
			return GeneralTools.ConnectToServer(Data.ServerUrl, Parameters);
		}

		@Override
		protected void onPostExecute(String result) {
			try {

				findViewById(R.id.progressBar).setVisibility(View.GONE);

				// A null result is reported as a server connection problem.
				if (result != null) {

					// Only a case-insensitive "true" counts as success; any other non-null reply
					// shows a toast that the entered value is wrong.
					if (result.equalsIgnoreCase("true")) {

						// sent to the change password page
						if (Data.validatingState == Data.ValidatingState.PasswordRecovery) {

							Intent int_ChangePassword = new Intent(acv_CheckValidationCode.this, acv_ChangePassword.class);
							startActivity(int_ChangePassword);

						} else if (Data.validatingState == Data.ValidatingState.Signup) { // signup process

							// Only the Signup branch resets the state to None; PasswordRecovery
							// and InvalidUser leave it unchanged.
							Data.validatingState = Data.ValidatingState.None;

							SignUp signup = new SignUp(acv_CheckValidationCode.this, Data.user.Name, Data.user.LastName, Data.user.MobileNumber,
									Data.user.AgentCode, Data.user.Username, Data.user.Password, Data.user.InstituteType, Data.user.RegType);
							signup.execute();

						}else if(Data.validatingState==Data.ValidatingState.InvalidUser){
							new UpdateMobileNumber(acv_CheckValidationCode.this).execute();
						}

					} else {
						Toast.makeText(acv_CheckValidationCode.this, "شماره وارد شده اشتباه است", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(acv_CheckValidationCode.this, "مشکل در برقراری ارتباط با سرور", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				// Any exception thrown while handling the result also shows the connection-problem
				// toast.
				Toast.makeText(acv_CheckValidationCode.this, "مشکل در برقراری ارتباط با سرور", Toast.LENGTH_LONG).show();
			}
		}
	}
}
