/*
 * Checks the start and login jobs: splash to login, then auto-login with a fresh token. It also
 * covers login through the form, the form's input checks and each server error shown as a crouton,
 * and a third-party login that reaches home. Server errors are produced by changing the server's
 * state: a wrong password, an unknown account, an unactivated e-mail account, a stopped server,
 * and a port that answers 503.
 */
package cn.aldevia.admin.karassnsecurity.activity.login;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import cn.aldevia.admin.karassnsecurity.MyApp;
import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.activity.HomeActivity;
import cn.aldevia.admin.karassnsecurity.activity.SplashActivity;
import cn.aldevia.admin.karassnsecurity.http.RefreshTokenService;
import cn.aldevia.admin.karassnsecurity.utils.SharedPreferencesUtil;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Start, login, third-party login. */
public class LoginJobsTest extends AccountJobTest {

    /**
     * Opens a new login screen with both fields filled, without pressing login.
     */
    private static LoginActivity typeIn(String account, String psw) {
        LoginActivity login = open(LoginActivity.class);
        login.etAccount.setText(account);
        login.etPsw.setText(psw);
        return login;
    }

    @Test
    public void splashGoesToLoginThenAutoLogsInToHome() throws Exception {
        SplashActivity fresh = open(SplashActivity.class);
        // After two seconds with no account stored, the splash goes to the login screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        next(fresh, LoginActivity.class);

        signUpAndLogIn("13700000001", "secret1");
        String oldToken = pref("access_token");
        SplashActivity splash = open(SplashActivity.class);
        // The splash logs in again with the stored account, and the wait lasts until a new token
        // has been stored.
        waitFor(() -> !oldToken.equals(pref("access_token")));
        assertEquals(MyApp.getInstance().getAccessToken(), pref("access_token"));
        // A successful auto-login also starts RefreshTokenService.
        assertEquals(RefreshTokenService.class.getName(), shadowOf(MyApp.getInstance()).getNextStartedService().getComponent().getClassName());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        next(splash, HomeActivity.class);
    }

    @Test
    public void loginOpensHome() throws Exception {
        signUpAndLogIn("13700000002", "secret2");
        // Logging out leaves the account on the server, so the form can log in with it again.
        MyApp.getInstance().logout(null);
        LoginActivity login = typeIn("13700000002", "secret2");
        login.btnLogin.performClick();
        waitFor(login::isFinishing);
        assertTrue(MyApp.getInstance().isLoggedIn());
        assertEquals("secret2", pref("login_password"));
        // The stored app id matches the one held by MyApp.
        assertEquals(MyApp.getInstance().getAppId(), (int) SharedPreferencesUtil.getInt("appid"));
        next(login, HomeActivity.class);
    }

    @Test
    public void loginChecksTheInputAndShowsServerErrors() throws Exception {
        // A five-character password, or an empty account, keeps the login button disabled.
        assertFalse(typeIn("13700000003", "12345").btnLogin.isEnabled());
        assertFalse(typeIn("", "123456").btnLogin.isEnabled());
        // A ten-digit account enables the button, but the screen then reports an account or
        // password error.
        LoginActivity login = typeIn("1370000000", "secret3");
        assertTrue(login.btnLogin.isEnabled());
        login.btnLogin.performClick();
        assertCrouton(login, R.string.error_acc_psw_error);
        login.etAccount.setText("acct3@example.com");
        // A 17-character password is refused with the too-long error.
        login.etPsw.setText("12345678901234567");
        login.btnLogin.performClick();
        assertCrouton(login, R.string.error_psw_over);
        signUpAndLogIn("13700000004", "secret4");
        login.etAccount.setText("13700000004");
        login.etPsw.setText("wrong44");
        login.btnLogin.performClick();
        assertCrouton(login, R.string.name_err_hint);
        login.etAccount.setText("13700000005");
        login.btnLogin.performClick();
        // An account that was never registered gets the not-exist error.
        assertCrouton(login, R.string.error_acc_not_exist);
        // The e-mail account is registered but not activated, so its login shows the not-active
        // error.
        registerByMail("acct4@example.com", "wrong44");
        login.etAccount.setText("acct4@example.com");
        login.btnLogin.performClick();
        assertCrouton(login, R.string.email_no_active);
        // With the server stopped, the request fails with the network error.
        server.stop();
        login.btnLogin.performClick();
        assertCrouton(login, R.string.net_err_hint);
        // A plain HTTP server takes the port from server_url on loopback and answers every request
        // with a 503 HTML page, which the screen shows as the service error.
        HttpServer gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), URI.create(login.getString(R.string.server_url)).getPort()), 0);
        gateway.createContext("/", exchange -> {
            byte[] page = "<html><body>503 Service Unavailable</body></html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(503, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        gateway.start();
        try {
            login.btnLogin.performClick();
            assertCrouton(login, R.string.service_err_hint);
        } finally {
            // The port is freed at once, whether the check passed or not.
            gateway.stop(0);
        }
    }

    @Test
    public void thirdPartyLoginOpensHome() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.loginQQ).performClick();
        // With QQ absent, the screen shows the not-installed crouton.
        assertCrouton(login, "QQ未安装");
        // These system properties give the openid and screen name for this WeChat login; the
        // screen name becomes the stored login_username.
        System.setProperty("umeng.openid", "wx-openid-1");
        System.setProperty("umeng.screen_name", "WeFriend");
        try {
            login.findViewById(R.id.loginWX).performClick();
            waitFor(login::isFinishing);
            // The toast with this text is expected after the third-party login succeeds.
            assertEquals("Authorize succeed2", ShadowToast.getTextOfLatestToast());
            assertTrue(MyApp.getInstance().isLoggedIn());
            assertTrue(SharedPreferencesUtil.getBoolean("login_third"));
            assertEquals("WeFriend", pref("login_username"));
            next(login, HomeActivity.class);
        } finally {
            // The properties are cleared even on failure, so that later tests do not see them.
            System.clearProperty("umeng.openid");
            System.clearProperty("umeng.screen_name");
        }
    }
}
