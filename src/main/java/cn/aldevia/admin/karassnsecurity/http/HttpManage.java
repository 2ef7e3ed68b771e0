/*
 * Client for the account and device cloud. Each public method builds a parameter map or a path,
 * send turns the map into a JSON body, and request captures the URL, access token and result type
 * on the caller's thread before running the HTTP exchange on a thread pool. A 2xx reply is parsed
 * into the result type and posted to onSuccess on the main thread; any other status, an I/O
 * failure or a parse failure is posted to onError. Requests run concurrently, so callbacks arrive
 * in completion order, not call order.
 */
package cn.aldevia.admin.karassnsecurity.http;

import android.os.Handler;
import android.os.Looper;

import cn.aldevia.admin.karassnsecurity.Const.HttpConstant;
import cn.aldevia.admin.karassnsecurity.MyApp;
import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.bean.SubscribeDevice;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 账号与设备云服务器的请求。请求在后台线程发出，结果回到主线程。
 * The base address is R.string.server_url. A callback that names its type argument
 * (ResultCallback&lt;LoginResponse&gt;) gets the reply parsed into that type; a raw callback gets
 * the call's own result type (a Map, a device list, or the reply text as a String).
 */
public class HttpManage {

    /**
     * 15 seconds, applied to both connecting and reading.
     */
    private static final int TIMEOUT = 15000;
    /**
     * Result types used when a callback does not name its own: login, token and info calls default
     * to a string map, the subscribe list to a SubscribeDevice list.
     */
    private static final Type MAP_TYPE = new TypeToken<Map<String, String>>() {
    }.getType();
    private static final Type DEVICE_LIST_TYPE = new TypeToken<List<SubscribeDevice>>() {
    }.getType();

    private static HttpManage instance;
    /**
     * Creates threads as needed and reuses idle ones, so simultaneous requests do not wait for
     * each other.
     */
    private final Executor executor = Executors.newCachedThreadPool();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    public interface ResultCallback<T> {
        /** code is the HTTP status */
        void onSuccess(int code, T response);

        /**
         * headers is empty when no reply was received or the reply could not be parsed.
         */
        void onError(Header[] headers, Error error);
    }

    /**
     * The server's error code and message; 1001001 when the server could not be reached.
     */
    public static class Error {
        private int code;
        private String msg;

        public Error(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }

    /**
     * Shape of an error body: an object whose error member holds code and msg.
     */
    private static class ErrorReply {
        private Error error;
    }

    /**
     * Synchronized so threads calling at the same time get the same instance.
     */
    public static synchronized HttpManage getInstance() {
        if (instance == null) {
            instance = new HttpManage();
        }
        return instance;
    }

    public <T> void login(String account, String pwd, ResultCallback<T> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("password", pwd);
        // auth is false here, so no Access-Token header is sent; the same holds for every other
        // call that passes false.
        send("POST", "/v2/user_auth", params, false, MAP_TYPE, callback);
    }

    public <T> void thirdPartLogin(int source, String openId, String accessToken, String nickname, ResultCallback<T> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("source", source);
        params.put("open_id", openId);
        params.put("access_token", accessToken);
        params.put("nickname", nickname);
        send("POST", "/v2/user_auth_third", params, false, MAP_TYPE, callback);
    }

    public <T> void registerUserByMobile(String phone, String nickname, String verifyCode, String pwd, ResultCallback<T> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("nickname", nickname);
        params.put("verifycode", verifyCode);
        params.put("password", pwd);
        send("POST", "/v2/user_register", params, false, String.class, callback);
    }

    public <T> void obtainVerifyCode(String phone, ResultCallback<T> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        send("POST", "/v2/sms/verifycode", params, false, String.class, callback);
    }

    public <T> void registerUserByMail(String email, String nickname, String pwd, ResultCallback<T> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("nickname", nickname);
        params.put("password", pwd);
        send("POST", "/v2/user_register", params, false, String.class, callback);
    }

    /** 找回密码：邮箱收到重置邮件，手机收到验证码 */
    public <T> void forgetPasswd(String account, ResultCallback<T> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        send("POST", "/v2/user/password/forgot", params, false, String.class, callback);
    }

    public <T> void foundBackPswByPhone(String phone, String verifyCode, String newPwd, ResultCallback<T> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("verifycode", verifyCode);
        params.put("new_password", newPwd);
        send("POST", "/v2/user/password/foundback", params, false, String.class, callback);
    }

    /** 修改当前登录用户的密码 */
    public <T> void resetPassword(String newPwd, String oldPwd, ResultCallback<T> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("new_password", newPwd);
        params.put("old_password", oldPwd);
        // Needs the current access token, unlike forgetPasswd and foundBackPswByPhone.
        send("PUT", "/v2/user/password/reset", params, true, String.class, callback);
    }

    public <T> void obtainUserInfo(int userId, ResultCallback<T> callback) {
        // No body, so no Content-Type is set and no output stream is opened.
        request("GET", "/v2/user/" + userId, null, null, true, MAP_TYPE, callback);
    }

    public <T> void upLoadUserAvatar(byte[] png, ResultCallback<T> callback) {
        // The raw PNG bytes are the body, sent as image/png instead of JSON.
        request("PUT", "/v2/user/avatar/upload", "image/png", png, true, MAP_TYPE, callback);
    }

    public <T> void getSubscribeList(int userId, int version, ResultCallback<T> callback) {
        request("GET", "/v2/user/" + userId + "/subscribe/devices?version=" + version, null, null, true, DEVICE_LIST_TYPE, callback);
    }

    public <T> void unsubscribe(int userId, int deviceId, ResultCallback<T> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("device_id", deviceId);
        send("POST", "/v2/user/" + userId + "/unsubscribe", params, true, String.class, callback);
    }

    public <T> void getDeviceExtraAttr(String productId, int deviceId, ResultCallback<T> callback) {
        request("GET", "/v2/product/" + productId + "/device/" + deviceId + "/property", null, null, true, MAP_TYPE, callback);
    }

    public <T> void setDeviceExtraAttrNickName(String productId, int deviceId, String name, ResultCallback<T> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        send("PUT", "/v2/product/" + productId + "/device/" + deviceId + "/property", params, true, String.class, callback);
    }

    /** 用 refresh_token 换取新的 access_token 和 refresh_token（RefreshTokenService） */
    public <T> void refreshToken(String refreshToken, ResultCallback<T> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("refresh_token", refreshToken);
        // Sent without Access-Token; the refresh token in the body is the only credential passed.
        send("POST", "/v2/user/token/refresh", params, false, MAP_TYPE, callback);
    }

    private <T> void send(String method, String path, Map<String, Object> params, boolean auth, Type defaultType, ResultCallback<T> callback) {
        byte[] body = gson.toJson(params).getBytes(StandardCharsets.UTF_8);
        request(method, path, "application/json", body, auth, defaultType, callback);
    }

    private <T> void request(final String method, final String path, final String contentType, final byte[] body,
                             boolean auth, Type defaultType, final ResultCallback<T> callback) {
        // Captured on the calling thread, so a token changed after this call does not affect a
        // request already queued.
        final String url = MyApp.getInstance().getString(R.string.server_url) + path;
        final String token = auth ? MyApp.getInstance().getAccessToken() : null;
        // Resolved by reflection on the callback's class; see resultType.
        final Type type = resultType(callback, defaultType);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    conn.setRequestMethod(method);
                    if (token != null) {
                        conn.setRequestProperty("Access-Token", token);
                    }
                    if (body != null) {
                        // setDoOutput must come before getOutputStream; any request with a body is
                        // sent with the given Content-Type.
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", contentType);
                        OutputStream out = conn.getOutputStream();
                        out.write(body);
                        out.close();
                    }
                    // getResponseCode sends the request and blocks until the status line arrives
                    // or the read timeout passes.
                    int status = conn.getResponseCode();
                    // HttpURLConnection throws from getInputStream for 4xx and 5xx, so those read
                    // the error stream; a 3xx that reaches here is read normally and then handled
                    // as an error.
                    String text = readText(status < 400 ? conn.getInputStream() : conn.getErrorStream());
                    Header[] headers = readHeaders(conn);
                    if (status >= 200 && status < 300) {
                        // The cast is unchecked: the callback receives whatever parse produced for
                        // the resolved type.
                        postSuccess(callback, status, (T) parse(text, type));
                    } else {
                        // For {"error":{"code":1234,"msg":"..."}} the server's Error is passed on;
                        // an empty body makes Gson return null, so a new Error with the HTTP
                        // status and the raw text is used instead.
                        ErrorReply reply = gson.fromJson(text, ErrorReply.class);
                        postError(callback, headers, reply != null && reply.error != null ? reply.error : new Error(status, text));
                    }
                } catch (IOException e) {
                    // No reply was obtained, so headers are empty and the code is
                    // errorCode1001001; a null message becomes the text "null".
                    postError(callback, new Header[0], new Error(HttpConstant.errorCode1001001, String.valueOf(e.getMessage())));
                } catch (JsonParseException e) {
                    // Raised both for a 2xx body that does not fit the result type and for an
                    // error body that is not a JSON object.
                    postError(callback, new Header[0], new Error(HttpConstant.errorCode5031001, String.valueOf(e.getMessage())));
                } finally {
                    if (conn != null) {
                        // Runs on every path, so the connection is released whether the call
                        // succeeded or failed.
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * The type argument the callback's class gives ResultCallback, or defaultType for a raw callback.
     */
    private static Type resultType(ResultCallback<?> callback, Type defaultType) {
        // Only interfaces declared directly on the callback's class are seen: an anonymous new
        // ResultCallback<Map<String, String>>() yields Map<String, String>, while a class that
        // inherits ResultCallback from a superclass, or passes on a type variable, falls back to
        // defaultType.
        for (Type type : callback.getClass().getGenericInterfaces()) {
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == ResultCallback.class) {
                Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (!(argument instanceof TypeVariable)) {
                    return argument;
                }
            }
        }
        return defaultType;
    }

    private Object parse(String text, Type type) {
        // String results skip Gson, so any reply text, JSON or not, comes through unchanged.
        if (type == String.class) {
            return text;
        }
        return gson.fromJson(text, type);
    }

    /**
     * Both post helpers run the callback on the main looper, so callbacks may touch views
     * directly.
     */
    private <T> void postSuccess(final ResultCallback<T> callback, final int code, final T response) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(code, response);
            }
        });
    }

    private <T> void postError(final ResultCallback<T> callback, final Header[] headers, final Error error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(headers, error);
            }
        });
    }

    private static String readText(InputStream in) throws IOException {
        // getErrorStream returns null when there is no body; that becomes an empty string.
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    private static Header[] readHeaders(HttpURLConnection conn) {
        List<Header> headers = new ArrayList<>();
        for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
            // HttpURLConnection lists the status line under a null key; skipping it keeps only
            // real header fields.
            if (field.getKey() != null) {
                for (String value : field.getValue()) {
                    headers.add(new BasicHeader(field.getKey(), value));
                }
            }
        }
        return headers.toArray(new Header[0]);
    }
}
