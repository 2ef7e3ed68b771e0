/*
 * Shows the splash screen for one second as a fade-in, then opens the home or login screen.
 * buildNextIntent decides the target before the animation starts, and a logged-in user also gets a
 * background login from the stored credentials. On success, that login stores the returned token
 * and ids in preferences and in MyApp and starts RefreshTokenService. Two buttons open the home or
 * login screen directly without waiting.
 */
package cn.aldevia.admin.karassnsecurity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.aldevia.admin.karassnsecurity.MyApp;
import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.activity.login.LoginActivity;
import cn.aldevia.admin.karassnsecurity.http.HttpManage;
import cn.aldevia.admin.karassnsecurity.http.RefreshTokenService;
import cn.aldevia.admin.karassnsecurity.utils.L;
import cn.aldevia.admin.karassnsecurity.utils.SharedPreferencesUtil;

import io.xlink.wifi.sdk.XlinkAgent;

import java.util.Map;

import org.apache.http.Header;

public class SplashActivity extends AppCompatActivity {

    /**
     * Duration of the fade, and so how long the splash shows before moving on.
     */
    private static final int DELAY_MS = 1000;
    private Intent nextIntent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.logInfo("Splash onCreate");

        View parent = View.inflate(this, R.layout.activity_splash, null);
        setContentView(parent);
        ButterKnife.inject(this);

        // 连接本地
        if (!XlinkAgent.getInstance().isConnectedLocal()) {
            XlinkAgent.getInstance().start();
        }

        // Chosen before the animation so onAnimationEnd only launches it; the background login
        // does not hold back the move to HomeActivity.
        nextIntent = buildNextIntent();
        // Fades the whole layout from 30% to full opacity over DELAY_MS.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
        alphaAnimation.setDuration(DELAY_MS);
        parent.startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Finishing here takes the splash off the back stack, so back from the next screen
                // does not return to it.
                startActivity(nextIntent);
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @OnClick(R.id.btnGo)
    public void onClick() {
        // Does not finish the splash, so the animation still ends later and starts the intent from
        // buildNextIntent as well.
        Intent intent = new Intent(this,HomeActivity.class);
        intent.putExtra("index",0);
        startActivity(intent);
    }

    @OnClick(R.id.btnGoLogin)
    public void Go2Login(){
        Intent intent = new Intent(this,LoginActivity.class);
        startActivity(intent);
    }

    // 登录，授权链接
    private Intent buildNextIntent() {
        Intent nextIntent = new Intent();
        // autoLogin runs only for a user MyApp counts as logged in; the result is handled in a
        // callback and is not awaited here.
        if (MyApp.getInstance().isLoggedIn()) {
            autoLogin();
            nextIntent.setClass(SplashActivity.this, HomeActivity.class);
        } else {
            nextIntent.setClass(this, LoginActivity.class);
        }
        return nextIntent;
    }

    public void autoLogin() {
        // Skipped when "login_third" is set, and also when either stored username or password is
        // empty, so no request is sent.
        if (!SharedPreferencesUtil.getBoolean("login_third")) {
            String username = SharedPreferencesUtil.getString("login_username", "");
            String pwd = SharedPreferencesUtil.getString("login_password", "");
            if (!"".equals(username) && !"".equals(pwd)) {
                HttpManage.getInstance().login(username, pwd, new HttpManage.ResultCallback() {
                    @Override
                    public void onSuccess(int code, Object result) {
                        saveLoginResult(code, (Map) result);
                    }

                    @Override
                    public void onError(Header[] headers, HttpManage.Error error) {
                        L.logInfo("error code==" + error.getCode());
                    }

                    public void saveLoginResult(int code, Map<String, String> map) {
                        // Integer.parseInt throws NumberFormatException when user_id is missing or
                        // not a number, which stops the method before anything is stored.
                        int userId = Integer.parseInt(map.get("user_id"));

                        String appKey = map.get("authorize");
                        String accessToken = map.get("access_token");

                        // The values are written both to preferences and to MyApp.
                        SharedPreferencesUtil.putString("access_token", accessToken);

                        SharedPreferencesUtil.putInt("appid", userId);
                        SharedPreferencesUtil.putString("appkey", appKey);

                        MyApp.getInstance().setAppId(userId);
                        MyApp.getInstance().setAppKey(appKey);
                        MyApp.getInstance().setAccessToken(accessToken);
                        // The static field is set before startService so the service has a refresh
                        // token when it starts.
                        RefreshTokenService.refreshToken = map.get("refresh_token");
                        startService(new Intent(SplashActivity.this, RefreshTokenService.class));
                    }
                });
            }
        }
    }

    @Override
    protected void onStop() {
        L.logInfo("Splash onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        L.logInfo("Splash onDestroy");
        super.onDestroy();
    }

}
