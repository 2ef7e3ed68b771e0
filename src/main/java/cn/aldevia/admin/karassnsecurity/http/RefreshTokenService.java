/*
 * Background service that renews the access token every 30 minutes. onStartCommand schedules
 * refreshTask on the main looper, and each run sends refreshToken through HttpManage and
 * reschedules itself whether or not the call succeeds. A successful reply replaces the static
 * refreshToken and hands the new access token to MyApp.
 */
package cn.aldevia.admin.karassnsecurity.http;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import cn.aldevia.admin.karassnsecurity.MyApp;
import cn.aldevia.admin.karassnsecurity.utils.L;

import java.util.Map;

import org.apache.http.Header;

/**
 * 登录后定时用 refresh_token 向服务器换取新的 access_token，交给 MyApp；退出登录时停止
 */
public class RefreshTokenService extends Service {

    /** 登录结果里的 refresh_token，每次刷新后换成服务器给的新值 */
    public static String refreshToken;

    // An access token lives two hours on the server, so it is renewed well before that.
    private static final long REFRESH_INTERVAL = 30 * 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // The anonymous callback names Map<String, String>, so HttpManage parses the reply
            // into that map.
            HttpManage.getInstance().refreshToken(refreshToken, new HttpManage.ResultCallback<Map<String, String>>() {
                @Override
                public void onSuccess(int code, Map<String, String> response) {
                    refreshToken = response.get("refresh_token");
                    MyApp.getInstance().setAccessToken(response.get("access_token"));
                }

                @Override
                public void onError(Header[] headers, HttpManage.Error error) {
                    L.logInfo("refreshToken", "error code==" + error.getCode());
                }
            });
            // Rescheduled before the reply arrives, so a failed refresh is simply tried again
            // after the next interval.
            handler.postDelayed(this, REFRESH_INTERVAL);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing first means a repeated start restarts the 30-minute wait instead of stacking
        // runs.
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, REFRESH_INTERVAL);
        // Not recreated by the system after the process is killed; it runs again only when started
        // again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(refreshTask);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
