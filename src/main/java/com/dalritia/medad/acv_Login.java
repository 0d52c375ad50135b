/*
 * Login screen. The login button starts the Login background task with the typed username and
 * password. The signup and password-recovery buttons open other screens and close this one. Fonts
 * come from the Calligraphy-wrapped context, and Back only closes the activity.
 */
package com.dalritia.medad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalritia.medad.AsyncTask.Login;
import com.dalritia.medad.Modules.Data;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class acv_Login extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lyt_login);



        final EditText txt_Username  = (EditText) findViewById(R.id.txt_Username);
        final EditText txt_Password  = (EditText) findViewById(R.id.txt_Password);
        Button btn_Login  = (Button) findViewById(R.id.btn_Login);
        Button btn_Signup  = (Button) findViewById(R.id.btn_Signup);
        Button btn_PasswordRecovery  = (Button) findViewById(R.id.btn_PasswordRecovery);



        btn_Login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty, or the click does nothing and shows no message.
                // The text is not trimmed, so a single space counts as filled.
                if(txt_Username.getText().toString().isEmpty() == false && txt_Password.getText().toString().isEmpty() == false) {
                    new Login(acv_Login.this, txt_Username.getText().toString(), txt_Password.getText().toString()).execute();
                }
            }
        });

        btn_Signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent int_ChooseRegisterType = new Intent(acv_Login.this, acv_ChooseRegisterType.class);
                startActivity(int_ChooseRegisterType);

                // finish() removes this screen from the back stack once the next screen has
                // started.
                finish();
            }
        });


        btn_PasswordRecovery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The recovery flow is written into shared Data state before the mobile-number
                // screen starts, so it is already set when that screen runs.
                Data.validatingState= Data.ValidatingState.PasswordRecovery;
                Intent int_GetMobileNumber = new Intent(acv_Login.this, acv_GetMobileNumber.class);
                startActivity(int_GetMobileNumber);

                finish();
            }
        });
    }



    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }




    @Override
    public void onBackPressed() {
        finish();
    }


}
