/*
 * Asks whether the user is registering as a teacher or a student. Both buttons open acv_Signup,
 * differing only in the RegType extra, and then finish this screen. Back always goes to acv_Login
 * instead of popping the stack.
 */
package com.dalritia.medad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class acv_ChooseRegisterType extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_choose_register_type);

        Button btn_SignupTeacher = (Button)findViewById(R.id.btn_Teacher);
        Button btn_SignupStudent = (Button)findViewById(R.id.btn_Student);

        btn_SignupTeacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent int_Signup = new Intent(acv_ChooseRegisterType.this, acv_Signup.class);
                // RegType "2" is sent for the teacher button and "3" for the student button; this
                // string is the only difference between the two handlers.
                int_Signup.putExtra("RegType","2");
                startActivity(int_Signup);
                // Finishing removes this screen from the back stack, so Back in signup does not
                // return here.
                finish();
            }
        });

        btn_SignupStudent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent int_Signup = new Intent(acv_ChooseRegisterType.this, acv_Signup.class);
                int_Signup.putExtra("RegType","3");
                startActivity(int_Signup);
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
        // Login is started explicitly, so it appears even when it is not the activity below this
        // one.
        Intent int_Login = new Intent(acv_ChooseRegisterType.this, acv_Login.class);
        startActivity(int_Login);
        finish();
    }
}
