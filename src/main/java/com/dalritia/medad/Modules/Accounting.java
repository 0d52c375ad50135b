/*
 * Restores or clears a saved login held in the LOGIN table, using the static db that
 * DatabaseManager.InitializeDataBase must open first. DirectLogin starts a Login with the first
 * stored username and password; Logout deletes every stored row and resets Data.user.
 */
package com.dalritia.medad.Modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.dalritia.medad.AsyncTask.Login;
import com.dalritia.medad.Classes.User;
import com.dalritia.medad.acv_Login;

public class Accounting {
    public static boolean DirectLogin(Context context)
    {
        boolean Result = false;
        String cmd = "SELECT * FROM LOGIN";
        Cursor c = DatabaseManager.db.rawQuery(cmd,null);
        // True means only that a stored row was found and Login was started, not that it
        // succeeded.
        if(c.moveToFirst()) {
            Result = true;
            String Username = c.getString(c.getColumnIndex("USERNAME"));
            String Password = c.getString(c.getColumnIndex("PASSWORD"));
            Login login = new Login(context, Username, Password);
            login.execute();
        }
        c.close();
        return Result;
    }
    public static void Logout(Context context)
    {
        String cmd = "DELETE FROM LOGIN";
        DatabaseManager.db.execSQL(cmd);
        Data.user = new User();
        Intent login = new Intent(context, acv_Login.class);
        context.startActivity(login);
        ((Activity)context).finishAffinity();
    }
}
