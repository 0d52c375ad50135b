/*
 * Drives sign-in, sign-up, SMS validation, password recovery and back-key flows end to end through
 * the real screens and the local server. The tests check the toasts, the next started activity and
 * what the server sent. Each test starts from the login screen that AppScreens builds. SMS codes
 * are read from the server's outgoing message log, then either typed in or delivered back to the
 * phone as a received-SMS broadcast.
 */
package com.dalritia.medad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import medadserver.AppServer;
import medadserver.SmsGateway;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class AccountFlowsTest extends AppScreens {

    /** Types the code that the server's SMS carried, as the user reads it, and sends it. */
    private Activity enterCode(Activity check, String mobileNumber) throws Exception {
        // The code is the fourth space-separated word of the message sent to that number;
        // signUpWithSmsCodeThenSignInLater reads it the same way.
        String[] words = server.sms.last(mobileNumber).text.split(" ");
        type(check, R.id.txt_ValidationCode, words[3]);
        click(check, R.id.btn_ChangePassword);
        return next();
    }

    @Test
    public void signInRightWrongAndUnvalidated() throws Exception {
        Activity login = loginScreen();
        type(login, R.id.txt_Username, "teacher");
        type(login, R.id.txt_Password, "wrong");
        click(login, R.id.btn_Login);
        assertEquals("اطلاعات کاربری اشتباه است", ShadowToast.getTextOfLatestToast());
        // started() returning null shows that the wrong password opened no screen.
        assertNull(started());
        // The password is typed in Arabic-Indic digits, yet the same account signs in with 1234 in
        // other tests, so digits in these forms match whatever script they are typed in.
        assertTrue(signIn(login, "teacher", "١٢٣٤") instanceof acv_ExamsList);

        // A second login screen is built from an explicit intent; the unvalidated student account
        // opens the mobile-number screen rather than the list.
        assertTrue(signIn(build(new Intent(login, acv_Login.class)), "student", "5678") instanceof acv_GetMobileNumber);
    }

    @Test
    public void signUpWithSmsCodeThenSignInLater() throws Exception {
        click(loginScreen(), R.id.btn_Signup);
        Activity choose = next();
        click(choose, R.id.btn_Teacher);
        Activity signup = next();
        // The teacher button passes RegType 2 to the signup screen.
        assertEquals("2", signup.getIntent().getStringExtra("RegType"));
        assertEquals(3, ((Spinner) signup.findViewById(R.id.spinner)).getAdapter().getCount());

        type(signup, R.id.txt_Name, "سارا");
        type(signup, R.id.txt_LastName, "محمدی");
        type(signup, R.id.txt_Userid, "Sara");
        type(signup, R.id.txt_Password, "pass1");
        // The signup button's id is btn_PasswordRecovery; while the mobile field is still empty,
        // the form is refused.
        click(signup, R.id.btn_PasswordRecovery);
        assertEquals("لطفا تمامی اطلاعات را وارد کنید", ShadowToast.getTextOfLatestToast());

        type(signup, R.id.txt_Mobile, "09121111111");
        click(signup, R.id.btn_PasswordRecovery);
        // 09121111111 already belongs to an existing account, so the server refuses it;
        // passwordRecovery relies on the same number.
        assertEquals("این شماره موبایل قبلا ثبت شده است.", ShadowToast.getTextOfLatestToast());

        type(signup, R.id.txt_Mobile, "09124444444");
        click(signup, R.id.btn_PasswordRecovery);
        Activity check = next();
        assertTrue(check instanceof acv_CheckValidationCode);

        SmsGateway.Message sms = server.sms.last("09124444444");
        assertEquals(AppServer.SERVICE_NUMBER, sms.from);
        // Sending the same text back from the service number lets the check screen fill the code
        // field, which the next assertion reads with its code: prefix.
        receiveSms(sms.from, sms.text);
        TextView code = check.findViewById(R.id.txt_ValidationCode);
        assertEquals("code:" + sms.text.split(" ")[3], code.getText().toString());
        click(check, R.id.btn_ChangePassword);
        assertTrue(next() instanceof acv_ExamsList);

        // The account was created as Sara and signs in as sara, so the user id is matched without
        // regard to case.
        assertTrue(signIn(build(new Intent(check, acv_Login.class)), "sara", "pass1") instanceof acv_ExamsList);
    }

    @Test
    public void signUpWithoutServerShowsConnectionToast() throws Exception {
        click(loginScreen(), R.id.btn_Signup);
        click(next(), R.id.btn_Student);
        Activity signup = next();
        // With the server stopped, the request fails and the screen shows the connection toast.
        server.stop();
        for (int id : new int[]{R.id.txt_Name, R.id.txt_LastName, R.id.txt_Mobile, R.id.txt_Userid, R.id.txt_Password}) {
            // One value fills every field, so only the server call can fail.
            type(signup, id, "09126666666");
        }
        click(signup, R.id.btn_PasswordRecovery);
        assertEquals("مشکل در برقراری ارتباط با سرور", ShadowToast.getTextOfLatestToast());
        assertNull(started());
    }

    @Test
    public void wrongSmsCodeShowsToastAndStays() throws Exception {
        Activity mobile = signIn(loginScreen(), "student", "5678");
        type(mobile, R.id.txt_MobileNumer, "09125555555");
        click(mobile, R.id.btn_SendSms);
        Activity check = next();
        // A message from a number other than the service number is ignored, and the code field
        // stays empty.
        receiveSms("989120000000", "کد تایید شما: 11111");
        assertEquals("", ((TextView) check.findViewById(R.id.txt_ValidationCode)).getText().toString());

        type(check, R.id.txt_ValidationCode, "11111");
        click(check, R.id.btn_ChangePassword);
        assertEquals("شماره وارد شده اشتباه است", ShadowToast.getTextOfLatestToast());
        assertNull(started());
    }

    @Test
    public void passwordRecovery() throws Exception {
        Activity login = loginScreen();
        click(login, R.id.btn_PasswordRecovery);
        Activity mobile = next();
        type(mobile, R.id.txt_MobileNumer, "09129999999");
        click(mobile, R.id.btn_SendSms);
        assertEquals("شماره وارد شده اشتباه است", ShadowToast.getTextOfLatestToast());
        assertNull(started());

        // While the check runs the button takes no taps, and the SMS goes to the number checked.
        List<Runnable> running = new ArrayList<>();
        // Queuing the task instead of running it holds the check in flight, so the button state
        // and a later edit can be tested mid-request.
        ShadowPausedAsyncTask.overrideExecutor(running::add);
        type(mobile, R.id.txt_MobileNumer, "09121111111");
        mobile.findViewById(R.id.btn_SendSms).performClick();
        assertFalse(mobile.findViewById(R.id.btn_SendSms).isClickable());
        // enterCode below looks up the SMS under 09121111111, not under this new text.
        type(mobile, R.id.txt_MobileNumer, "09129999999");
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // The inline executor is restored first, so any task the queued one starts also runs at
        // once.
        running.get(0).run();
        idle();
        Activity change = enterCode(next(), "09121111111");
        assertTrue(change instanceof acv_ChangePassword);

        type(change, R.id.txt_Password, "newpass");
        type(change, R.id.txt_PasswordRepeat, "newpas");
        click(change, R.id.btn_ChangePassword);
        // newpas differs from newpass by one letter, so the mismatch toast appears and no screen
        // opens.
        assertEquals("عدم تطابق مقادیر وارد شده", ShadowToast.getTextOfLatestToast());
        type(change, R.id.txt_PasswordRepeat, "newpass");
        click(change, R.id.btn_ChangePassword);
        assertTrue(next() instanceof acv_ExamsList);

        Activity again = build(new Intent(change, acv_Login.class));
        type(again, R.id.txt_Username, "teacher");
        type(again, R.id.txt_Password, "1234");
        click(again, R.id.btn_Login);
        // The old password 1234 now fails, which shows the change reached the server.
        assertEquals("اطلاعات کاربری اشتباه است", ShadowToast.getTextOfLatestToast());
        assertTrue(signIn(again, "teacher", "newpass") instanceof acv_ExamsList);
    }

    @Test
    public void unvalidatedAccountChecksItsMobile() throws Exception {
        Activity mobile = signIn(loginScreen(), "student", "5678");
        type(mobile, R.id.txt_MobileNumer, "09121111111");
        click(mobile, R.id.btn_SendSms);
        // 09121111111 is taken by another account, so the student cannot claim it.
        assertEquals("شماره وارد شده اشتباه است", ShadowToast.getTextOfLatestToast());

        type(mobile, R.id.txt_MobileNumer, "09123333333");
        click(mobile, R.id.btn_SendSms);
        assertTrue(enterCode(next(), "09123333333") instanceof acv_ExamsList);

        // After validation the same login goes straight to the list instead of the mobile screen.
        assertTrue(signIn(build(new Intent(mobile, acv_Login.class)), "student", "5678") instanceof acv_ExamsList);
    }

    @Test
    public void backKeys() throws Exception {
        Activity login = loginScreen();
        click(login, R.id.btn_Signup);
        Activity choose = next();
        choose.onBackPressed();
        // onBackPressed on the chooser starts the login screen, which next() builds from the
        // started intent.
        assertTrue(next() instanceof acv_Login);

        click(choose, R.id.btn_Student);
        Activity signup = next();
        signup.onBackPressed();
        assertTrue(next() instanceof acv_ChooseRegisterType);

        click(login, R.id.btn_PasswordRecovery);
        Activity mobile = next();
        mobile.onBackPressed();
        // The mobile screen both finishes itself and starts the login screen.
        assertTrue(mobile.isFinishing());
        assertTrue(next() instanceof acv_Login);
    }

    /** Delivers an SMS to the phone as Android does: an SMS_RECEIVED broadcast with a GSM deliver PDU. */
    private void receiveSms(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER
        // The address length counts digits, not bytes: it is 11 for 09121111111.
        pdu.write(from.length());
        pdu.write(0x81);
        // Digits go two per byte, with the second digit in the high nibble and 0xF padding an odd
        // length: 09121111111 gives 0x90, 0x21, 0x11, 0x11, 0x11 and finally 0xF1.
        for (int i = 0; i < from.length(); i += 2) {
            int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0x0F;
            pdu.write(high << 4 | (from.charAt(i) - '0'));
        }
        pdu.write(0x00); // protocol identifier
        pdu.write(0x08); // UCS-2 text
        pdu.write(new byte[]{0x62, 0x21, 0x71, 0x21, 0x00, 0x00, 0x00}, 0, 7); // time stamp
        // UCS-2 text is carried as big-endian UTF-16, so the length octet written next is twice
        // the character count for these messages.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.write(body, 0, body.length);

        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[]{pdu.toByteArray()});
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        // idle() lets the broadcast receivers run before the test reads the screen.
        idle();
    }
}
