/*
 * Helpers shared by the account tests, built on JobTestBase. They open screens and read stored
 * preferences. They also check and clear the crouton an activity shows, find and click views in
 * the latest dialog or a view tree, and follow the link in the not-received tip. registerByMail
 * leaves an account waiting for activation, and logsIn goes through the login screen to home.
 * Crouton checks clear every crouton afterwards, so a later check in the same test cannot read an
 * old one.
 */
package cn.aldevia.admin.karassnsecurity.activity.login;

import static org.junit.Assert.*;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.aldevia.admin.karassnsecurity.JobTestBase;
import cn.aldevia.admin.karassnsecurity.MyApp;
import cn.aldevia.admin.karassnsecurity.activity.HomeActivity;
import cn.aldevia.admin.karassnsecurity.http.HttpManage;
import cn.aldevia.admin.karassnsecurity.utils.SharedPreferencesUtil;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.apache.http.Header;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** What the account jobs' tests share: the crouton a screen shows, dialogs, links, e-mail accounts. */
public abstract class AccountJobTest extends JobTestBase {

    /**
     * Builds the activity and runs it through its setup steps up to resume.
     */
    protected static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    protected static String pref(String key) {
        // A missing key reads as an empty string.
        return SharedPreferencesUtil.getString(key, "");
    }

    /** Waits for the activity's crouton, checks its text and takes it away. */
    protected static void assertCrouton(Activity activity, int resId) throws Exception {
        assertCrouton(activity, MyApp.getInstance().getString(resId));
    }

    protected static void assertCrouton(Activity activity, String text) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The crouton's text is looked up as the view with id 257 in the activity's decor view,
        // and the wait lasts until that view exists.
        waitFor(() -> root.findViewById(257) != null);
        assertEquals(text, ((TextView) root.findViewById(257)).getText().toString());
        // All croutons are cancelled, so the next check waits for a new one and does not read this
        // one again.
        Crouton.cancelAllCroutons();
    }

    /** Clicks the button reading text in the dialog shown last. */
    protected static void clickInDialog(String text) {
        // Finds the first TextView in the latest dialog whose text equals the given text; the
        // lookup returns null if no such view exists, and the click then fails.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, text).performClick();
    }

    /** The first view of that type in the tree (with that text, if one is given). */
    protected static <T extends View> T find(View view, Class<T> type, String text) {
        // A non-null text casts the view to TextView, so text may be given only for TextView
        // types; the search is depth-first, visiting each view before its children.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the link of the "not received" tip. */
    protected static void clickLink(EmailRegisterFinishActivity finish) {
        // tipsNoReceive must hold Spanned text; its first ClickableSpan is clicked as a tap on the
        // link would.
        Spanned tips = (Spanned) finish.tipsNoReceive.getText();
        tips.getSpans(0, tips.length(), ClickableSpan.class)[0].onClick(finish.tipsNoReceive);
    }

    /** An e-mail account registered earlier, its activation mail not opened. */
    protected void registerByMail(String email, String pwd) throws Exception {
        final boolean[] done = new boolean[1];
        // Either callback ends the wait, so the outcome is not checked; an account that already
        // exists, or an error, also lets the test go on.
        HttpManage.getInstance().registerUserByMail(email, "n", pwd, new HttpManage.ResultCallback<String>() {
            public void onSuccess(int code, String response) {
                done[0] = true;
            }

            public void onError(Header[] headers, HttpManage.Error error) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
    }

    /** Logs in on the login screen as the user does, which opens HomeActivity. */
    protected static void logsIn(String account, String psw) throws Exception {
        LoginActivity login = open(LoginActivity.class);
        login.etAccount.setText(account);
        login.etPsw.setText(psw);
        login.btnLogin.performClick();
        // The login screen finishes once the login succeeds; next then returns HomeActivity, the
        // screen it started.
        waitFor(login::isFinishing);
        next(login, HomeActivity.class);
    }
}
