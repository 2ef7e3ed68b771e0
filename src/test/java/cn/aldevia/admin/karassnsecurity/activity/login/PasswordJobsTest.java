/*
 * Drives the forgotten-password and change-password screens through user actions and checks the
 * messages, screens and croutons that follow. The helpers `forget` and `forgetByPhone` open the
 * forgotten-password screen and submit an account. A phone account leads on to
 * `ForgetMobilePswActivity`, whose code and new password are then tried. Each test first creates
 * its account through `registerByMail` or `signUpAndLogIn` from `AccountJobTest`, so the server
 * holds that account and its earlier messages. Success is checked by logging in with the new
 * password.
 */
package cn.aldevia.admin.karassnsecurity.activity.login;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.activity.AlertPswActivity;
import cn.aldevia.admin.karassnsecurity.activity.HomeActivity;

import java.net.URL;
import java.time.Duration;

import org.junit.Test;

/** Forgotten password by e-mail and by phone, password change. */
public class PasswordJobsTest extends AccountJobTest {

    /**
     * Opens a fresh forgotten-password screen, types the account and presses next, with no
     * waiting, so the caller waits for the server's answer itself.
     */
    private static ForgetPswActivity forget(String account) {
        ForgetPswActivity forget = open(ForgetPswActivity.class);
        forget.etAccount.setText(account);
        forget.btnNext.performClick();
        return forget;
    }

    /**
     * Waits until the forgotten-password screen has started another screen, and only then asks
     * `next` for it as the phone screen.
     */
    private static ForgetMobilePswActivity forgetByPhone(String phone) throws Exception {
        ForgetPswActivity forget = forget(phone);
        waitFor(() -> shadowOf(forget).peekNextStartedActivity() != null);
        return next(forget, ForgetMobilePswActivity.class);
    }

    @Test
    public void emailGetsTheResetMail() throws Exception {
        // Registration by mail sends the first message to this address, which the lines below
        // read.
        registerByMail("acct21@example.com", "secret21");
        String mail = server.messagesTo("acct21@example.com").get(0);
        // Everything from the first "http" to the end of the mail body is taken as the address,
        // and the stream is opened and closed just to request it.
        new URL(mail.substring(mail.indexOf("http"))).openStream().close();
        ForgetPswActivity forget = forget("acct21@example.com");
        waitFor(() -> shadowOf(forget).peekNextStartedActivity() != null);
        // Two messages by now: the registration mail and the reset mail this step sent.
        assertEquals(2, server.messagesTo("acct21@example.com").size());
        EmailRegisterFinishActivity finish = next(forget, EmailRegisterFinishActivity.class);
        // The finish screen's tip is the back-mail text filled with the address, which tells it
        // apart from the registration case that uses reg_send_mail_success_text.
        assertEquals(finish.getString(R.string.reg_send_mail_back_text, "acct21@example.com"), finish.tipsSend.getText().toString());
        clickLink(finish);
        assertCrouton(finish, R.string.forget_password_emai_sent);
        // The link on the finish screen sends the reset mail once more, making three.
        assertEquals(3, server.messagesTo("acct21@example.com").size());
        finish.findViewById(R.id.btnComplete).performClick();
        next(finish, LoginActivity.class);
    }

    @Test
    public void phoneGetsACodeAndSetsTheNewPassword() throws Exception {
        // The account must exist, or the forgotten step would stop at error_acc_not_exist as in
        // the next test.
        signUpAndLogIn("13700000022", "secret22");
        ForgetMobilePswActivity mobile = forgetByPhone("13700000022");
        // The resend button starts disabled while its countdown runs after the code was sent.
        assertFalse(mobile.countDownButton.isEnabled());
        // Moving the main looper 61 seconds on lets the countdown run out, after which the button
        // is enabled again.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(mobile.countDownButton.isEnabled());
        mobile.countDownButton.performClick();
        // Three messages to the number in all, counting those sent before this screen opened, so
        // the code read next is the resent one.
        waitFor(() -> server.messagesTo("13700000022").size() == 3);
        mobile.etVerCode.setText(smsCode("13700000022"));
        mobile.etPsw.setText("newpass22");
        mobile.btnComplete.performClick();
        // Completing with the right code and a valid password leads on to the login screen, and
        // the new password must then log in.
        waitFor(() -> shadowOf(mobile).peekNextStartedActivity() != null);
        next(mobile, LoginActivity.class);
        logsIn("13700000022", "newpass22");
    }

    @Test
    public void forgetChecksTheInputAndShowsServerErrors() throws Exception {
        // Each call opens its own screen: a malformed address, an unknown address and an unknown
        // phone number each give a different crouton.
        assertCrouton(forget("acct23@example"), R.string.error_email_phone_format_wrong);
        assertCrouton(forget("acct23@example.com"), R.string.email_not_registered);
        assertCrouton(forget("13700000023"), R.string.error_acc_not_exist);
        signUpAndLogIn("13700000024", "secret24");
        ForgetMobilePswActivity mobile = forgetByPhone("13700000024");
        // The code "00000" is wrong, but the two password errors below are expected first, so the
        // length checks run before the code is judged.
        mobile.etVerCode.setText("00000");
        // Five characters are rejected as too short.
        mobile.etPsw.setText("12345");
        mobile.btnComplete.performClick();
        assertCrouton(mobile, R.string.error_pwd_short);
        // Seventeen characters are rejected as too long.
        mobile.etPsw.setText("12345678901234567");
        mobile.btnComplete.performClick();
        assertCrouton(mobile, R.string.error_psw_over);
        // With "newpass24" (9 characters) the password passes and only the wrong code is reported.
        mobile.etPsw.setText("newpass24");
        mobile.btnComplete.performClick();
        assertCrouton(mobile, R.string.error_ver_code_wrong);
    }

    /**
     * Opens the change-password screen, fills old password, new password and its repeat, and
     * submits at once, so callers wait for or check the result.
     */
    private static AlertPswActivity alert(String old, String psw1, String psw2) {
        AlertPswActivity alert = open(AlertPswActivity.class);
        ((EditText) alert.findViewById(R.id.etOldPsw)).setText(old);
        ((EditText) alert.findViewById(R.id.etNewPsw1)).setText(psw1);
        ((EditText) alert.findViewById(R.id.etNewPsw2)).setText(psw2);
        alert.findViewById(R.id.btnAlertPsw).performClick();
        return alert;
    }

    @Test
    public void passwordChangeClosesAllAndLogsInWithTheNewOne() throws Exception {
        signUpAndLogIn("13700000025", "secret25");
        // The home screen is opened first so the test can see that a successful change finishes it
        // too.
        HomeActivity home = open(HomeActivity.class);
        AlertPswActivity alert = alert("secret25", "newpass25", "newpass25");
        // The change screen finishes only after the server has answered.
        waitFor(alert::isFinishing);
        assertTrue(home.isFinishing());
        // The next screen must be the login screen, showing the success crouton.
        assertCrouton(next(alert, LoginActivity.class), R.string.tips_alert_psw_success);
        logsIn("13700000025", "newpass25");
    }

    @Test
    public void passwordChangeChecksAndWrongOldPassword() throws Exception {
        signUpAndLogIn("13700000026", "secret26");
        // A repeat that differs from the new password is caught first.
        assertCrouton(alert("secret26", "newpass26", "newpass62"), R.string.txt_psw_different);
        // Five characters give error_psw_over here, the same message the register screen gives for
        // a short password.
        assertCrouton(alert("secret26", "12345", "12345"), R.string.error_psw_over);
        // Only a well-formed request reaches the server, and it rejects the wrong old password.
        assertCrouton(alert("wrong26", "newpass26", "newpass26"), R.string.error_old_psw_wrong);
    }
}
