/*
 * Registration form. A background task fills an institute-type spinner from the server with cmd
 * 10, while the user types name, surname, mobile, optional agent code, user id and password. On
 * submit, ValidateForm checks the fields and the spinner choice. If they pass, the values are
 * copied into shared Data.user and CheckRegisterationData starts with the same values plus the
 * RegType extra from the launching intent. The InstituteType field links the spinner to
 * validation. Back returns to acv_ChooseRegisterType.
 */
package com.dalritia.medad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalritia.medad.AsyncTask.CheckRegisterationData;
import com.dalritia.medad.Classes.Institute;
import com.dalritia.medad.Modules.Data;
import com.dalritia.medad.Modules.GeneralTools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class acv_Signup extends AppCompatActivity
{
    private Button btn_Signup;



    /**
     * Id of the chosen institute type, as text. "0" means nothing has been chosen yet and makes
     * ValidateForm fail. Only the spinner's selection listener changes it.
     */
    public String InstituteType="0";



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Any exception during setup is logged and swallowed, so the activity stays open even if a
        // view lookup fails.
        try
        {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.lyt_signup);


            Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
            setSupportActionBar(toolbar);


            // Get iType List
            new GetiTypesList(this).execute();

            // Get Register Type
            final String RegType= getIntent().getStringExtra("RegType");


            final EditText txt_Name               = (EditText) findViewById(R.id.txt_Name);
            final EditText txt_LastName           = (EditText) findViewById(R.id.txt_LastName);
            final EditText txt_MobileNumber       = (EditText) findViewById(R.id.txt_Mobile);
            final EditText txt_AgentCode          = (EditText) findViewById(R.id.txt_AgentCode);
            final EditText txt_Userid             = (EditText) findViewById(R.id.txt_Userid);
            final EditText txt_Password           = (EditText) findViewById(R.id.txt_Password);



            // The submit button is looked up by the btn_PasswordRecovery id in lyt_signup.
            btn_Signup  = (Button) findViewById(R.id.btn_PasswordRecovery);
            btn_Signup.setOnClickListener(new View.OnClickListener()
            {
                @Override
                @SuppressLint("DefaultLocale")
                public void onClick(View v) {
                    try
                    {
                        // The user id is lower-cased before both validation and storage, so "ABC"
                        // and "abc" register as the same id.
                        if (ValidateForm(
                                txt_Name.getText().toString(),
                                txt_LastName.getText().toString(),
                                txt_MobileNumber.getText().toString(),
                                txt_Userid.getText().toString().toLowerCase(),
                                txt_Password.getText().toString(),
                                InstituteType))
                        {
                            // Data.user is filled before the task starts, so it holds exactly the
                            // values sent. The agent code is stored even when empty, because it is
                            // not validated.
                            Data.user.Name = txt_Name.getText().toString();
                            Data.user.LastName = txt_LastName.getText().toString();
                            Data.user.MobileNumber = txt_MobileNumber.getText().toString();
                            Data.user.AgentCode = txt_AgentCode.getText().toString();
                            Data.user.Username = txt_Userid.getText().toString().toLowerCase();
                            Data.user.Password = txt_Password.getText().toString();
                            Data.user.InstituteType=InstituteType;
                            Data.user.RegType= RegType;



                            new CheckRegisterationData(
                                    acv_Signup.this,
                                    txt_Name.getText().toString(), txt_LastName.getText().toString(),
                                    txt_MobileNumber.getText().toString(), txt_AgentCode.getText().toString(),
                                    txt_Userid.getText().toString().toLowerCase(), txt_Password.getText().toString(),
                                    InstituteType, RegType) .execute();

                        } else
                        {
                            // A missing field and an unchosen institute type both produce this
                            // same long toast.
                            Toast.makeText(acv_Signup.this, "لطفا تمامی اطلاعات را وارد کنید", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e)
                    {
                        Log.d("btn_Signup test", e.toString());
                    }
                }
            });

        } catch (Exception e)
        {
            Log.d("btn_Signup test", e.toString());
        }
    }



    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }




    @Override
    public void onBackPressed() {
        // Back opens the register-type chooser instead of returning to the previous stack entry.
        // finish() then drops this form and discards what was typed.
        Intent int_ChooseRegisterType = new Intent(acv_Signup.this, acv_ChooseRegisterType.class);
        startActivity(int_ChooseRegisterType);

        finish();
    }



    /**
     * Returns true only when all five text fields are non-null and non-empty and an institute type
     * has been chosen. Every check runs even after one fails. For example, with every field filled
     * but no spinner choice, InstituteType is still "0", so the last check sets Result to false.
     * That check reads the InstituteType field, not the iType argument.
     */
    boolean ValidateForm(String Name, String LastName, String MobileNumber, String Userid, String Password, String iType)
    {
        boolean Result= true;


        if(Name==null || Name.isEmpty())
        {
            Result = false;
        }

        if(LastName==null || LastName.isEmpty())
        {
            Result = false;
        }

        if(MobileNumber==null || MobileNumber.isEmpty())
        {
            Result = false;
        }

        if(Userid==null || Userid.isEmpty())
        {
            Result = false;
        }

        if(Password==null || Password.isEmpty())
        {
            Result = false;
        }

        if("0".equals(InstituteType))
        {
            Result= false;
        }


        return Result;
    }








    /**
     * Fetches the institute-type list and binds it to the spinner. The constructor runs on the UI
     * thread and shows the progress bar before execute() is called; onPostExecute hides it again.
     */
    class GetiTypesList extends AsyncTask<Void, String, String> {
        Context context;

        public GetiTypesList(Context context)
        {
            this.context = context;
            ((Activity)context).findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            Map<String, Object> args = new LinkedHashMap<>();
            args.put("cmd", "10");
            return GeneralTools.ConnectToServer(Data.ServerUrl, args);
        }

        @Override
        protected void onPostExecute(final String result) {
            ((Activity)context).findViewById(R.id.progressBar).setVisibility(View.GONE);

            final ArrayList<Institute> iTypes=new ArrayList<>();

            try
            {
                // The reply must be a JSON array of objects with a numeric-text "id" and a
                // "Title". A non-numeric id throws NumberFormatException, which the general catch
                // below logs, leaving the spinner without an adapter.
                JSONArray ja = new JSONArray(result);

                for (int i = 0; i < ja.length(); i++)
                {
                    JSONObject jo = ja.getJSONObject(i);
                    Institute NewItem = new Institute();

                    NewItem.id = Integer.parseInt(jo.getString("id"));
                    NewItem.Title = jo.getString("Title");
                    iTypes.add(NewItem);
                }


                Spinner spr_iTypes = (Spinner)findViewById(R.id.spinner);
                // The adapter shows each Institute by its toString() text.
                ArrayAdapter<Institute> adapter= new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, iTypes);

                spr_iTypes.setAdapter(adapter);
                spr_iTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                    {
                        // Maps the chosen position back to the parsed list. For example, picking
                        // the item with id 4 sets InstituteType to "4", which lets validation
                        // pass.
                        InstituteType = String.valueOf(iTypes.get(position).id);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {  }
                });

            } catch (JSONException e)
            {
                Log.d("test", e.toString());
            }catch (Exception e)
            {
                Log.d("test", e.toString());
            }
        }
    }
}
