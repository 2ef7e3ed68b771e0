/*
 * Drives the HttpManage singleton against the account server from JobTestBase and checks each
 * answer in the shape its callers cast it to. Every call gets a fresh Reply wrapped in a callback
 * typed like the caller's. The raw callback is expected to receive a Map for login and a List for
 * the subscription list, while typed callbacks receive a LoginResponse, String or Map. Reply.await
 * pumps the main looper until a callback lands, and both callback paths insist on running on the
 * main thread. After logging in, the tests store the user id and access token in MyApp before the
 * calls that follow.
 */
package cn.aldevia.admin.karassnsecurity.http;

import android.os.Looper;

import cn.aldevia.admin.karassnsecurity.JobTestBase;
import cn.aldevia.admin.karassnsecurity.MyApp;
import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.bean.LoginResponse;
import cn.aldevia.admin.karassnsecurity.bean.SubscribeDevice;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.SubscribeDeviceListener;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * HttpManage against the account server stand-in, each result read the way its callers read it.
 */
public class HttpManageTest extends JobTestBase {

    /** What one callback received. */
    private static class Reply {
        /**
         * Set only by success or fail, after their main-thread check passes. A callback on another
         * thread therefore leaves it false, and await fails with "no callback came".
         */
        volatile boolean done;
        /**
         * Stays 0 when the error path ran, so ok() fails and prints the error's message and code.
         */
        int code;
        Object response;
        /**
         * Non-null only after fail; errorCode relies on it to tell an error apart from a success.
         */
        HttpManage.Error error;

        Reply await() throws InterruptedException {
            // Runs at most 400 rounds of 25 ms, about ten seconds. Each round first runs
            // everything posted to the main looper, which is where the callbacks are asserted to
            // arrive.
            for (int i = 0; i < 400 && !done; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                // Skips the sleep once the idle has delivered the callback, so a fast answer costs
                // no wait.
                if (!done) {
                    Thread.sleep(25);
                }
            }
            assertTrue("no callback came", done);
            return this;
        }

        Reply ok() throws InterruptedException {
            await();
            // The failure message is empty when no error arrived, or the error's message and code
            // when fail ran, so a refused call shows the server's reason.
            assertEquals(error == null ? "" : error.getMsg() + " " + error.getCode(), 200, code);
            return this;
        }

        int errorCode() throws InterruptedException {
            await();
            // A success here means the server accepted what the test expected it to refuse; the
            // code received goes into the message.
            assertTrue("expected an error, got " + code, error != null);
            return error.getCode();
        }

        void success(int code, Object response) {
            // Runs on whichever thread HttpManage calls back on. The assertion comes before done
            // is set, so an off-main-thread callback looks like no callback at all.
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            this.code = code;
            this.response = response;
            done = true;
        }

        void fail(HttpManage.Error error) {
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            this.error = error;
            done = true;
        }
    }

    /** A raw callback, as most screens pass. */
    private static HttpManage.ResultCallback raw(final Reply reply) {
        // Untyped callback: the result's type is left to HttpManage, and the tests cast it to a
        // Map or a List depending on the call.
        return new HttpManage.ResultCallback() {
            @Override
            public void onSuccess(int code, Object response) {
                reply.success(code, response);
            }

            @Override
            public void onError(Header[] headers, HttpManage.Error error) {
                reply.fail(error);
            }
        };
    }

    /**
     * Same forwarding as raw, but typed to LoginResponse; login through it is expected to yield
     * that bean rather than a Map.
     */
    private static HttpManage.ResultCallback<LoginResponse> loginResponse(final Reply reply) {
        return new HttpManage.ResultCallback<LoginResponse>() {
            @Override
            public void onSuccess(int code, LoginResponse response) {
                reply.success(code, response);
            }

            @Override
            public void onError(Header[] headers, HttpManage.Error error) {
                reply.fail(error);
            }
        };
    }

    /**
     * Typed to String, the shape the verify-code and phone-registration calls are expected to
     * answer with.
     */
    private static HttpManage.ResultCallback<String> string(final Reply reply) {
        return new HttpManage.ResultCallback<String>() {
            @Override
            public void onSuccess(int code, String response) {
                reply.success(code, response);
            }

            @Override
            public void onError(Header[] headers, HttpManage.Error error) {
                reply.fail(error);
            }
        };
    }

    /**
     * Typed to Map, for user info and avatar upload, whose fields are read by key.
     */
    private static HttpManage.ResultCallback<Map<String, String>> map(final Reply reply) {
        return new HttpManage.ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> response) {
                reply.success(code, response);
            }

            @Override
            public void onError(Header[] headers, HttpManage.Error error) {
                reply.fail(error);
            }
        };
    }

    private static HttpManage http() {
        return HttpManage.getInstance();
    }

    /** The link of the last mail to email. */
    private String mailLink(String email) {
        // Takes the newest message, so after a reset mail the reset link is used rather than the
        // earlier activation link.
        List<String> mails = server.messagesTo(email);
        Matcher m = Pattern.compile("http://\\S+").matcher(mails.get(mails.size() - 1));
        assertTrue(m.find());
        return m.group();
    }

    /** Opens a link as the user's browser would; answers the status. */
    private static int open(String link) throws Exception {
        // getResponseCode sends the GET and waits for the status; the body is never read.
        HttpURLConnection conn = (HttpURLConnection) new URL(link).openConnection();
        int status = conn.getResponseCode();
        conn.disconnect();
        return status;
    }

    /** Registers a phone account with the code of the text message, logs in as SplashActivity reads it. */
    private Map<String, String> registerAndLogin(String phone, String pwd) throws Exception {
        // The code must be requested first: smsCode reads what the server texted to this phone,
        // and registering without one is refused with 4001003.
        Reply code = new Reply();
        http().obtainVerifyCode(phone, string(code));
        assertTrue(code.ok().response instanceof String);
        Reply register = new Reply();
        http().registerUserByMobile(phone, "nick" + phone, smsCode(phone), pwd, string(register));
        assertTrue(register.ok().response instanceof String);
        Reply login = new Reply();
        // Uses a raw callback, so the login answer arrives as the Map of string fields this helper
        // returns.
        http().login(phone, pwd, raw(login));
        Map<String, String> map = (Map<String, String>) login.ok().response;
        // user_id arrives as a string; a non-numeric value would throw NumberFormatException here.
        MyApp.getInstance().setAppId(Integer.parseInt(map.get("user_id")));
        MyApp.getInstance().setAccessToken(map.get("access_token"));
        return map;
    }

    @Test
    public void loginIsAMapForSplashAndALoginResponseForLoginActivity() throws Exception {
        // The same account logs in twice, once per callback type, and both shapes must name the
        // same user and the same authorize value.
        Map<String, String> map = registerAndLogin("13800000001", "secret1");
        int userId = Integer.parseInt(map.get("user_id"));
        assertFalse(map.get("authorize").isEmpty());
        assertFalse(map.get("access_token").isEmpty());
        assertFalse(map.get("refresh_token").isEmpty());

        Reply login = new Reply();
        http().login("13800000001", "secret1", loginResponse(login));
        LoginResponse response = (LoginResponse) login.ok().response;
        assertEquals(userId, response.getUser_id());
        assertEquals(map.get("authorize"), response.getAuthorize());
        assertFalse(response.getAccess_token().isEmpty());

        Reply wrongPassword = new Reply();
        http().login("13800000001", "secret2", loginResponse(wrongPassword));
        // A wrong password for an existing phone must fail with 4001007, while an unknown phone
        // gives 4041011 below.
        assertEquals(4001007, wrongPassword.errorCode());
        Reply unknown = new Reply();
        http().login("13899999999", "secret1", loginResponse(unknown));
        assertEquals(4041011, unknown.errorCode());
    }

    @Test
    public void phoneRegistrationNeedsTheTextedCodeOnce() throws Exception {
        Reply noCode = new Reply();
        // No code has been requested for this phone yet, so even a well-formed code is refused
        // with 4001003.
        http().registerUserByMobile("13800000002", "n", "123456", "secret1", string(noCode));
        assertEquals(4001003, noCode.errorCode());

        Reply code = new Reply();
        http().obtainVerifyCode("13800000002", string(code));
        code.ok();
        String sent = smsCode("13800000002");
        Reply wrong = new Reply();
        // Picks a code sure to differ from the texted one: 000001 when the server sent 000000,
        // otherwise 000000.
        http().registerUserByMobile("13800000002", "n", sent.equals("000000") ? "000001" : "000000", "secret1", string(wrong));
        assertEquals(4001004, wrong.errorCode());
        Reply right = new Reply();
        http().registerUserByMobile("13800000002", "n", sent, "secret1", string(right));
        right.ok();

        Reply again = new Reply();
        // Reusing the accepted code for a phone that is already registered must fail with 4001005.
        http().registerUserByMobile("13800000002", "n", sent, "secret1", string(again));
        assertEquals(4001005, again.errorCode());
    }

    @Test
    public void mailAccountWorksAfterTheActivationMailAndResetsByMail() throws Exception {
        String email = "user@example.com";
        Reply register = new Reply();
        // Mail registration answers a String through the raw callback, but the account only logs
        // in after its activation link is opened.
        http().registerUserByMail(email, "mailer", "secret1", raw(register));
        assertTrue(register.ok().response instanceof String);

        Reply inactive = new Reply();
        // Before activation, login fails with 4001008 and a password-reset request with 4001032.
        http().login(email, "secret1", loginResponse(inactive));
        assertEquals(4001008, inactive.errorCode());
        Reply forgetInactive = new Reply();
        http().forgetPasswd(email, raw(forgetInactive));
        assertEquals(4001032, forgetInactive.errorCode());

        // Opening the activation link lets the next login succeed. A second registration of the
        // same address then gets 4001006.
        assertEquals(200, open(mailLink(email)));
        Reply login = new Reply();
        http().login(email, "secret1", loginResponse(login));
        login.ok();
        Reply registered = new Reply();
        http().registerUserByMail(email, "mailer", "secret1", raw(registered));
        assertEquals(4001006, registered.errorCode());

        Reply forget = new Reply();
        // The reset link with the new password appended sets that password, as the later login
        // with secret9 shows.
        http().forgetPasswd(email, raw(forget));
        assertTrue(forget.ok().response instanceof String);
        assertEquals(200, open(mailLink(email) + "secret9"));
        Reply newLogin = new Reply();
        http().login(email, "secret9", loginResponse(newLogin));
        newLogin.ok();

        Reply unknown = new Reply();
        // An address with no account gives the same 4041011 as an unknown phone does at login.
        http().forgetPasswd("nobody@example.com", raw(unknown));
        assertEquals(4041011, unknown.errorCode());
    }

    @Test
    public void phonePasswordIsFoundBackByCodeAndChangedByTheUser() throws Exception {
        registerAndLogin("13800000003", "secret1");
        Reply forget = new Reply();
        // For a phone account, the reset request texts a code instead of mailing a link, and
        // smsCode reads that code.
        http().forgetPasswd("13800000003", raw(forget));
        assertTrue(forget.ok().response instanceof String);
        String sent = smsCode("13800000003");

        Reply wrong = new Reply();
        // Uses the same pick-a-different-code rule as registration; the wrong code gives 4001004.
        http().foundBackPswByPhone("13800000003", sent.equals("000000") ? "000001" : "000000", "secret2", raw(wrong));
        assertEquals(4001004, wrong.errorCode());
        Reply found = new Reply();
        http().foundBackPswByPhone("13800000003", sent, "secret2", raw(found));
        assertTrue(found.ok().response instanceof String);

        Reply login = new Reply();
        http().login("13800000003", "secret2", raw(login));
        // The token from this login goes into MyApp first, since resetPassword is given no user or
        // token of its own.
        MyApp.getInstance().setAccessToken(((Map<String, String>) login.ok().response).get("access_token"));
        Reply wrongOld = new Reply();
        // The arguments are new password, then old. secret1 is no longer current, so the call gets
        // 4001007; secret2 is current, and afterwards secret3 logs in.
        http().resetPassword("secret3", "secret1", raw(wrongOld));
        assertEquals(4001007, wrongOld.errorCode());
        Reply reset = new Reply();
        http().resetPassword("secret3", "secret2", raw(reset));
        assertTrue(reset.ok().response instanceof String);
        Reply newest = new Reply();
        http().login("13800000003", "secret3", raw(newest));
        newest.ok();
    }

    @Test
    public void thirdPartLoginKeepsOneAccountPerSourceAndOpenId() throws Exception {
        Reply first = new Reply();
        // Source 4 with open id open-1 creates a user. The same pair with another platform token
        // returns that user again, while source 5 with the same open id yields a different user.
        http().thirdPartLogin(4, "open-1", "platform-token", "wx user", loginResponse(first));
        int userId = ((LoginResponse) first.ok().response).getUser_id();
        Reply second = new Reply();
        http().thirdPartLogin(4, "open-1", "platform-token-2", "wx user", loginResponse(second));
        assertEquals(userId, ((LoginResponse) second.ok().response).getUser_id());
        Reply otherSource = new Reply();
        http().thirdPartLogin(5, "open-1", "qq-token", "qq user", loginResponse(otherSource));
        assertNotEquals(userId, ((LoginResponse) otherSource.ok().response).getUser_id());
    }

    @Test
    public void avatarUploadIsServedAndShownInUserInfo() throws Exception {
        Map<String, String> login = registerAndLogin("13800000004", "secret1");
        int userId = Integer.parseInt(login.get("user_id"));
        Reply info = new Reply();
        http().obtainUserInfo(userId, map(info));
        // Before any upload, the avatar field is present as an empty string, not missing.
        assertEquals("", ((Map<String, String>) info.ok().response).get("avatar"));

        // Arbitrary bytes; the only requirement is that they come back unchanged from the served
        // URL.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};
        Reply upload = new Reply();
        http().upLoadUserAvatar(png, map(upload));
        // The upload answers with the URL the file is served at. The file is fetched directly, not
        // through HttpManage.
        String url = ((Map<String, String>) upload.ok().response).get("url");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        // read() answers -1 at the end of the stream; bytes are copied one at a time.
        for (int b; (b = in.read()) != -1; ) {
            served.write(b);
        }
        conn.disconnect();
        assertArrayEquals(png, served.toByteArray());

        Reply after = new Reply();
        http().obtainUserInfo(userId, map(after));
        // User info must now report exactly the upload's URL as the avatar.
        assertEquals(url, ((Map<String, String>) after.ok().response).get("avatar"));
    }

    @Test
    public void hostSubscribedThroughXlinkIsListedNamedAndUnsubscribed() throws Exception {
        Map<String, String> login = registerAndLogin("13800000005", "secret1");
        int userId = Integer.parseInt(login.get("user_id"));
        // The XLink agent is pointed at the same server URL resource and logs in with the user id
        // and authorize value from the HTTP login. waitFor then holds until the agent reports an
        // outer-net connection.
        XlinkAgent.getInstance().setCloudServer(MyApp.getInstance().getString(R.string.server_url));
        XlinkAgent.getInstance().login(userId, login.get("authorize"));
        waitFor(() -> XlinkAgent.getInstance().isConnectedOuterNet());

        // The device JSON carries the MAC, device id, product id and access key that the HTTP
        // subscription list must later report.
        JSONObject json = new JSONObject().put("device", new JSONObject().put("macAddress", "ACCF23A1B2C3")
                .put("deviceID", 52001).put("productID", "a3552235aba441f3a578fb9a644d9f48").put("accesskey", 8642));
        final Reply subscribed = new Reply();
        // The access key passed here matches the one in the JSON. Status 0 is turned into 200 so
        // ok() accepts it; any other status becomes the code ok() reports.
        XlinkAgent.getInstance().subscribeDevice(XlinkAgent.JsonToDevice(json), 8642, new SubscribeDeviceListener() {
            @Override
            public void onSubscribeDevice(XDevice device, int status) {
                subscribed.success(status == 0 ? 200 : status, device);
            }
        });
        subscribed.ok();

        Reply list = new Reply();
        // A subscription made through XLink must show up in the HTTP list as one host with the
        // same MAC, product id, device id and access key.
        http().getSubscribeList(userId, 0, raw(list));
        List<SubscribeDevice> hosts = (List<SubscribeDevice>) list.ok().response;
        assertEquals(1, hosts.size());
        assertEquals("ACCF23A1B2C3", hosts.get(0).getMac());
        assertEquals("a3552235aba441f3a578fb9a644d9f48", hosts.get(0).getProduct_id());
        assertEquals(52001, hosts.get(0).getId());
        assertEquals(8642, hosts.get(0).getAccess_key());

        Reply rename = new Reply();
        // The nickname is stored as an extra attribute keyed by product id and device id, and read
        // back as the name entry.
        http().setDeviceExtraAttrNickName("a3552235aba441f3a578fb9a644d9f48", 52001, "Hall", raw(rename));
        rename.ok();
        Reply name = new Reply();
        http().getDeviceExtraAttr("a3552235aba441f3a578fb9a644d9f48", 52001, raw(name));
        assertEquals("Hall", ((Map<String, String>) name.ok().response).get("name"));

        Reply unsubscribe = new Reply();
        http().unsubscribe(userId, 52001, raw(unsubscribe));
        unsubscribe.ok();
        Reply notSubscribed = new Reply();
        // Unsubscribing a device that is no longer subscribed fails with 4001034. The list
        // afterwards must be empty, not null.
        http().unsubscribe(userId, 52001, raw(notSubscribed));
        assertEquals(4001034, notSubscribed.errorCode());
        Reply empty = new Reply();
        http().getSubscribeList(userId, 0, raw(empty));
        assertTrue(((List<SubscribeDevice>) empty.ok().response).isEmpty());
    }

    @Test
    public void refreshTokenServiceHandsANewAccessTokenToMyApp() throws Exception {
        Map<String, String> login = registerAndLogin("13800000006", "secret1");
        // Set before the service starts; after the refresh, the test expects this static field to
        // hold a different token.
        RefreshTokenService.refreshToken = login.get("refresh_token");
        // Creates the service, then delivers one start command with no flags and start id 1.
        ServiceController<RefreshTokenService> service = Robolectric.buildService(RefreshTokenService.class).create().startCommand(0, 1);
        // Advances the main looper's clock by thirty minutes, so work the service scheduled within
        // that span runs now rather than in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        // The new token arrives asynchronously, so the looper is pumped for up to about ten
        // seconds until MyApp's access token differs from the login's.
        for (int i = 0; i < 400 && login.get("access_token").equals(MyApp.getInstance().getAccessToken()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertNotEquals(login.get("access_token"), MyApp.getInstance().getAccessToken());
        assertNotEquals(login.get("refresh_token"), RefreshTokenService.refreshToken);
        service.destroy();

        Reply info = new Reply();
        // A user-info call must still succeed after MyApp's token has been replaced.
        http().obtainUserInfo(Integer.parseInt(login.get("user_id")), map(info));
        info.ok();
    }

    @Test
    public void noServerGivesTheNetworkErrorCode() throws Exception {
        // With the server stopped, the request cannot connect, and HttpManage reports it through
        // onError with 1001001 rather than an HTTP status.
        server.stop();
        Reply login = new Reply();
        http().login("13800000001", "secret1", raw(login));
        assertEquals(1001001, login.errorCode());
    }
}
