/*
 * Drives the phone and e-mail registration screens as a user would, checking each input error and
 * each server error by the crouton it shows. `typeIn` fills the phone form. The countdown button
 * asks for an SMS code, which `smsCode` then reads for the number. A phone registration that
 * succeeds stores the username and password in preferences and opens home. An e-mail registration
 * that succeeds opens the finish screen, which can resend the activation mail.
 */
package cn.aldevia.admin.karassnsecurity.activity.login;

import static org.junit.Assert.*;

import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.activity.HomeActivity;

import org.junit.Test;

/** Registration by phone, registration by e-mail. */
public class RegisterJobsTest extends AccountJobTest {

    /**
     * Only fills the fields; nothing is sent until a button is pressed.
     */
    private static RegisterActivity typeIn(String phone, String code, String psw) {
        RegisterActivity register = open(RegisterActivity.class);
        register.etPhone.setText(phone);
        register.etCode.setText(code);
        register.etPsw.setText(psw);
        return register;
    }

    @Test
    public void phoneRegistrationOpensHome() throws Exception {
        // Code and password start empty because the code is requested first and typed only after
        // it arrives.
        RegisterActivity register = typeIn("13700000011", "", "");
        register.countDownButton.performClick();
        // The countdown button disables itself once pressed, before any answer.
        assertFalse(register.countDownButton.isEnabled());
        // Waiting for the first message to this number makes sure the code exists before smsCode
        // reads it.
        waitFor(() -> !server.messagesTo("13700000011").isEmpty());
        register.etCode.setText(smsCode("13700000011"));
        register.etPsw.setText("secret11");
        assertTrue(register.btnRegister.isEnabled());
        register.btnRegister.performClick();
        // Success is seen in the stored username; the password is stored next to it in the plain
        // text typed.
        waitFor(() -> "13700000011".equals(pref("login_username")));
        assertEquals("secret11", pref("login_password"));
        next(register, HomeActivity.class);
    }

    @Test
    public void registerChecksTheInputAndShowsServerErrors() throws Exception {
        // A blank phone with a one-space code and a five-character password sets up the first
        // error; each later step fixes one field and expects the next error in turn.
        RegisterActivity register = typeIn("", " ", "12345");
        register.countDownButton.performClick();
        assertCrouton(register, R.string.error_phone_null);
        // Ten digits not starting with 1 fail the format check.
        register.etPhone.setText("2370000001");
        register.countDownButton.performClick();
        assertCrouton(register, R.string.error_phone_format_wrong);
        register.etPhone.setText("13700000012");
        register.btnRegister.performClick();
        assertCrouton(register, R.string.error_ver_code_null);
        register.etCode.setText("123456");
        register.btnRegister.performClick();
        // Five characters give error_psw_over here, so one message covers both the short and the
        // long password.
        assertCrouton(register, R.string.error_psw_over);
        register.etPsw.setText("12345678901234567");
        register.btnRegister.performClick();
        assertCrouton(register, R.string.error_psw_over);
        // A new number that never asked for a code reaches the server, which reports that no code
        // exists for it.
        register.etPhone.setText("13700000013");
        register.etPsw.setText("secret13");
        register.btnRegister.performClick();
        assertCrouton(register, R.string.error_ver_code_not_exist);
        register.countDownButton.performClick();
        waitFor(() -> !server.messagesTo("13700000013").isEmpty());
        // Once a code has been sent, "00000" is reported as the wrong code rather than a missing
        // one.
        register.etCode.setText("00000");
        register.btnRegister.performClick();
        assertCrouton(register, R.string.error_ver_code_wrong);
        // A second account on another number makes that number taken, so registering it again on
        // this screen gives error_phone_is_exist.
        signUpAndLogIn("13700000014", "secret14");
        register.etPhone.setText("13700000014");
        register.btnRegister.performClick();
        assertCrouton(register, R.string.error_phone_is_exist);
    }

    @Test
    public void emailRegistrationSendsAndResendsTheActivationMail() throws Exception {
        EmailRegisterActivity register = open(EmailRegisterActivity.class);
        register.etEmail.setText("acct5@example.com");
        register.etEmailPsw.setText("secret15");
        register.btnRegister.performClick();
        // Pressing register first shows a dialog, and registration goes on only after its continue
        // button is pressed.
        clickInDialog(register.getString(R.string.continue_text));
        waitFor(() -> "acct5@example.com".equals(pref("login_username")));
        EmailRegisterFinishActivity finish = next(register, EmailRegisterFinishActivity.class);
        // The tip is the success text filled with the address.
        assertEquals(finish.getString(R.string.reg_send_mail_success_text, "acct5@example.com"), finish.tipsSend.getText().toString());
        clickLink(finish);
        assertCrouton(finish, R.string.activate_account_emai_sent);
        // The link resends the activation mail, so two mails in all.
        assertEquals(2, server.messagesTo("acct5@example.com").size());
        finish.findViewById(R.id.btnComplete).performClick();
        next(finish, LoginActivity.class);
    }

    @Test
    public void emailRegistrationChecksInput() throws Exception {
        EmailRegisterActivity register = open(EmailRegisterActivity.class);
        // A single space counts as no address.
        register.etEmail.setText(" ");
        register.etEmailPsw.setText("secret16");
        register.btnRegister.performClick();
        assertCrouton(register, R.string.input_email_hint3);
        // An address without a dot after the @ fails the format check.
        register.etEmail.setText("acct6@example");
        register.btnRegister.performClick();
        assertCrouton(register, R.string.input_email_hint2);
        register.etEmail.setText("acct6@example.com");
        // A single space counts as no password.
        register.etEmailPsw.setText(" ");
        register.btnRegister.performClick();
        assertCrouton(register, R.string.input_passwd_hint2);
        // Seventeen characters are too long.
        register.etEmailPsw.setText("12345678901234567");
        register.btnRegister.performClick();
        assertCrouton(register, R.string.input_passwd_hint3);
    }
}
