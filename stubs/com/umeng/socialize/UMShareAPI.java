/*
 * Stand-in for the Umeng social sign-in SDK (com.umeng.socialize), a sign-in service that is not
 * served. It completes an authorization with the identity that the system properties
 * umeng.openid and umeng.screen_name give: action 0 with an access_token, then, when asked for the
 * platform info, action 2 with openid and screen_name. Without umeng.openid no platform counts as
 * installed. Callbacks arrive later on the main thread, as a platform app's answer does.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {

    private static UMShareAPI instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * Ignores its arguments; Umeng checks that the platform's app is installed.
     */
    public boolean isInstall(Activity activity, SHARE_MEDIA media) {
        return System.getProperty("umeng.openid") != null;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA media, UMAuthListener listener) {
        Map<String, String> map = new HashMap<>();
        map.put("access_token", UUID.randomUUID().toString());
        complete(media, 0, map, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA media, UMAuthListener listener) {
        Map<String, String> map = new HashMap<>();
        map.put("openid", media + "-" + System.getProperty("umeng.openid"));
        map.put("screen_name", System.getProperty("umeng.screen_name", ""));
        complete(media, 2, map, listener);
    }

    /**
     * Does nothing here; in the Umeng SDK the activity must forward its onActivityResult here for
     * QQ and Sina results to reach the listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void complete(final SHARE_MEDIA media, final int action, final Map<String, String> map,
                          final UMAuthListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(media, action, map);
            }
        });
    }
}
