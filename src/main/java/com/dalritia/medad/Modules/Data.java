/*
 * Static state: server and app addresses, the current user, the in-progress simple and advanced
 * exam selections, startup flags and a validation state. Values live only in memory, and
 * Accounting.Logout replaces user with a fresh User.
 */
package com.dalritia.medad.Modules;

import com.dalritia.medad.Classes.AdvancedExam;
import com.dalritia.medad.Classes.SimpleExam;
import com.dalritia.medad.Classes.User;

public class Data {
    public static String ServerUrl = "https://app.example/WebServices/MobileApp.ashx";
    public static User user = new User();
    public static AdvancedExam advancedExam = new AdvancedExam();
    public static SimpleExam simpleExam = new SimpleExam();
    public static String AppUrl = "http://app.example/app.apk";
    public static class InitializeSteps
    {
        public static boolean GetAppInfo = false;
        public static boolean GetSystemSetting = false;
    }
    public static ValidatingState validatingState = ValidatingState.None;
    public static enum ValidatingState
    {
        None,
        Signup,
        PasswordRecovery,
        InvalidUser
    }
    public static boolean ExamDeleted = false;
}
