/*
 * Runs the login screen, which offers two ways in. The password login validates the account and
 * password locally and posts them through HttpManage. The third-party login authorizes with the
 * UMeng share API, fetches the user's platform info and then logs into the server with the
 * platform's open id and token. Both paths end in handleLoginResult, which on an OK code writes
 * credentials and tokens to SharedPreferences and MyApp, starts XlinkAgent and opens HomeActivity.
 * The "login_third" flag written there decides whether the account field is prefilled on the next
 * visit.
 */
package cn.aldevia.admin.karassnsecurity.activity.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.aldevia.admin.karassnsecurity.Const.Constant;
import cn.aldevia.admin.karassnsecurity.Const.HttpConstant;
import cn.aldevia.admin.karassnsecurity.MyApp;
import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.activity.BaseActivity;
import cn.aldevia.admin.karassnsecurity.activity.HomeActivity;
import cn.aldevia.admin.karassnsecurity.bean.LoginResponse;
import cn.aldevia.admin.karassnsecurity.http.HttpManage;
import cn.aldevia.admin.karassnsecurity.manager.AppManager;
import cn.aldevia.admin.karassnsecurity.utils.L;
import cn.aldevia.admin.karassnsecurity.utils.SharedPreferencesUtil;
import cn.aldevia.admin.karassnsecurity.utils.UIUtils;
import cn.aldevia.admin.karassnsecurity.utils.XlinkUtils;
import cn.aldevia.admin.karassnsecurity.widget.CustomDialog;
import cn.aldevia.admin.karassnsecurity.widget.ObserverPswEditText;
import cn.aldevia.admin.karassnsecurity.widget.flycoDialog.dialog.listener.OnOperItemClickL;
import cn.aldevia.admin.karassnsecurity.widget.flycoDialog.dialog.widget.ActionSheetDialog;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.xlink.wifi.sdk.XlinkAgent;

import java.util.Map;

import org.apache.http.Header;

public class LoginActivity extends BaseActivity {
    @InjectView(R.id.etAccount)
    EditText etAccount;
    @InjectView(R.id.etPsw)
    ObserverPswEditText etPsw;
    @InjectView(R.id.btnLogin)
    Button btnLogin;
    /**
     * Holds whichever dialog was created last, either the loading dialog from login or a prompt
     * dialog; dismissDialog and the prompt's button both act on it.
     */
    private Dialog loadingDialog;
    /**
     * Platform chosen by the last third-party click; it is passed to both isInstall and
     * doOauthVerify.
     */
    private SHARE_MEDIA thirdPartyMedia;
    private UMShareAPI shareApi = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.inject(this);
        // Created before any click handler or onActivityResult can use it.
        shareApi = UMShareAPI.get(this);
        initView();
        handleIntentSource(getIntent());
    }


    private void initView() {
        // After a third-party login the saved username is the platform screen name rather than an
        // email or phone, so the field is left blank instead. The cursor is then moved to the end
        // of whatever text was set.
        boolean thirdLogin = SharedPreferencesUtil.getBoolean("login_third");
        if (!thirdLogin) {
            etAccount.setText(SharedPreferencesUtil.getStringOrEmpty("login_username"));
        } else {
            etAccount.setText("");
        }
        etAccount.setSelection(etAccount.length());
        // Starts disabled because the watchers only run on later edits, so prefilled account text
        // alone never enables the button.
        btnLogin.setEnabled(false);
        etPsw.addTextChangedListener(inputWatcher);
        etAccount.addTextChangedListener(inputWatcher);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Same prefill rule as initView. The password is also cleared, so an existing instance
        // shows a fresh form when it receives a new intent.
        boolean thirdLogin = SharedPreferencesUtil.getBoolean("login_third");
        if (!thirdLogin) {
            etAccount.setText(SharedPreferencesUtil.getStringOrEmpty("login_username"));
        } else {
            etAccount.setText("");
        }
        etPsw.setText("");
        handleIntentSource(intent);
    }

    private void handleIntentSource(Intent intent) {
        // An intent without extras makes getExtras return null, and the exception is caught and
        // printed. A missing "source" key reads as 0, so only an explicit value of 1 shows the
        // tips_alert_psw_success message.
        try {
            int source = intent.getExtras().getInt("source");
            if (source == 1) {
                showAltCroutonResource(R.string.tips_alert_psw_success);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initContent() {
        hideTitleBar();
    }


    @OnClick(R.id.btnLogin)
    public void onButtonClicks(View view) {
        // Both values are trimmed before validation and sending, matching the trimmed password
        // check in the input watcher.
        String username = etAccount.getText().toString().trim();
        String psw = etPsw.getText().toString().trim();
        if (validateInput(username, psw)) {
            login(username, psw);
        }
    }

    @OnClick({R.id.loginQQ, R.id.loginWX, R.id.loginSina})
    public void thirdPartLogin(View view) {
        String toast = "";
        // Only the three wired ids reach here; each sets the platform and the message shown when
        // that platform's app is missing.
        switch (view.getId()) {
            case R.id.loginQQ:
                thirdPartyMedia = SHARE_MEDIA.QQ;
                toast = "QQ未安装";
                break;
            case R.id.loginWX:
                thirdPartyMedia = SHARE_MEDIA.WEIXIN;
                toast = "微信未安装";
                break;
            case R.id.loginSina:
                toast = "新浪微博未安装";
                thirdPartyMedia = SHARE_MEDIA.SINA;
                break;
        }
        L.logInfo("isInstall" + shareApi.isInstall(this, thirdPartyMedia));
        // Authorization starts only when the platform's app is installed. Its outcome arrives in
        // authListener, and onActivityResult must forward results for that to happen.
        if (shareApi.isInstall(this, thirdPartyMedia)) {
            shareApi.doOauthVerify(this, thirdPartyMedia, authListener);
        } else {
            showCrouton(toast);
        }
    }

    /**
     * One listener serves two SDK calls: doOauthVerify reports action 0, and getPlatformInfo,
     * which is given this same listener, reports action 2. The token saved in accessToken during
     * action 0 is the one sent to the server in action 2, together with the openid and screen_name
     * from the platform info.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        public int thirdSrcCode;
        public String accessToken;

        @Override
        public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
            Toast.makeText(getApplicationContext(), "Authorize succeed" + action, Toast.LENGTH_SHORT).show();
            switch (action) {
                case 0:
                    // Authorized: request the user's platform info and keep the token for the server login
                    shareApi.getPlatformInfo(LoginActivity.this, share_media, this);
                    accessToken = map.get("access_token");
                    break;
                case 2:
                    String openID = map.get("openid");
                    final String username = map.get("screen_name");
                    // Maps the platform to the server's source code; any platform other than these
                    // three is sent as other.
                    switch (share_media) {
                        case SINA:
                            thirdSrcCode = Constant.ThirdSrcCode.sina;
                            break;
                        case WEIXIN:
                            thirdSrcCode = Constant.ThirdSrcCode.weixin;
                            break;
                        case QQ:
                            thirdSrcCode = Constant.ThirdSrcCode.qq;
                            break;
                        default:
                            thirdSrcCode = Constant.ThirdSrcCode.other;
                            break;
                    }
                    HttpManage.getInstance().thirdPartLogin(thirdSrcCode, openID, accessToken, username, new HttpManage.ResultCallback<LoginResponse>() {
                        @Override
                        public void onSuccess(int code, LoginResponse response) {
                            L.logInfo("thirdLogin", "code==" + code + "==" + response);
                            // The platform screen name becomes the stored username. An empty
                            // password is passed so no password is saved, and isThird is set so
                            // the next visit leaves the account field blank.
                            handleLoginResult(code, response, username, "", true);
                        }

                        @Override
                        public void onError(Header[] headers, HttpManage.Error error) {
                            L.logInfo("thirdLogin", "code==" + error.getCode());
                            showCrouton(error.getMsg() + " " + error.getCode());
                        }
                    });
                    break;
            }
            L.logInfo("complete==>>" + map.keySet().toString());
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            Toast.makeText(getApplicationContext(), "Authorize fail", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            Toast.makeText(getApplicationContext(), "Authorize cancel", Toast.LENGTH_SHORT).show();
        }
    };

    @OnClick(R.id.forgetPsw)
    public void Go2ForgetPsw() {
        openActivity(ForgetPswActivity.class);
    }

    @OnClick(R.id.register)
    public void Go2Register() {
        showRegisterOptions();
    }


    private void showRegisterOptions() {
        // Item order fixes the positions handled below: 0 opens phone registration and 1 opens
        // email registration.
        final String[] stringItems = {UIUtils.getString(R.string.txt_register_phone), UIUtils.getString(R.string.txt_register_email)};
        final ActionSheetDialog dialog = new ActionSheetDialog(this, stringItems, null);
        dialog.title(UIUtils.getString(R.string.tips_register_phone)).titleTextSize(14.5f).cancelText(getString(R.string.cancel_text)).itemTextColor(UIUtils.getColor(R.color.red)).show();
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        openActivity(RegisterActivity.class);
                        break;
                    case 1:
                        openActivity(EmailRegisterActivity.class);
                        break;
                }
                // The sheet is dismissed after any item, including a position with no case.
                dialog.dismiss();
            }
        });
    }

    /**
     * Returns true only for a non-empty account that is an email or mobile number and a password
     * of 6 to 16 characters. Empty input returns false with no message. For example, an account
     * "abc" shows error_acc_psw_error, and a 17-character password shows error_psw_over.
     */
    private boolean validateInput(String username, String psw) {
        boolean result = false;
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(psw)) {
            if (XlinkUtils.isEmail(username) || XlinkUtils.isMobileNumber(username)) {
                if (psw.length() < 6 || psw.length() > 16) {
                    showCroutonResource(R.string.error_psw_over);
                } else {
                    result = true;
                }
            } else {
                showCroutonResource(R.string.error_acc_psw_error);
            }
        }
        return result;
    }

    private void login(final String username, final String psw) {
        // The dialog is stored so both callbacks can close it through dismissDialog before
        // reacting.
        loadingDialog = CustomDialog.createLoadingDialog(LoginActivity.this, getString(R.string.loogin_hint));
        HttpManage.getInstance().login(username, psw, new HttpManage.ResultCallback<LoginResponse>() {
            @Override
            public void onSuccess(int code, LoginResponse response) {
                dismissDialog();
                Log.e("login", "login code==" + code);
                handleLoginResult(code, response, username, psw, false);
            }

            @Override
            public void onError(Header[] headers, HttpManage.Error error) {
                dismissDialog();
                L.logInfo("login", "" + error.getCode());
                // The default text is the server message and code. The listed codes are replaced
                // by localized strings, and any other code shows the default.
                String tips = error.getMsg() + " " + error.getCode();
                switch (error.getCode()) {
                    case HttpConstant.errorCode4001007:
                        tips = getString(R.string.name_err_hint);
                        break;
                    case HttpConstant.errorCode1001001:
                        tips = getString(R.string.net_err_hint);
                        break;
                    case HttpConstant.errorCode5031001:
                        tips = getString(R.string.service_err_hint);
                        break;
                    case HttpConstant.errorCode4041011:
                        tips = getString(R.string.error_acc_not_exist);
                        break;
                    case HttpConstant.errorCode4001008:
                        tips = getString(R.string.email_no_active);
                        break;
                }
                showCrouton(tips);
            }
        });
    }


    /**
     * Acts only on an OK code; any other success code leaves the screen as it is. The values are
     * stored twice, in SharedPreferences for later launches and in MyApp for the running process,
     * before going home.
     */
    private void handleLoginResult(int code, LoginResponse response, String username, String psw, boolean isThird) {
        if (code == HttpConstant.httpOk) {
            Log.e("response", "login==" + response);
            int appId = response.getUser_id();
            String key = response.getAuthorize();
            String accessToken = response.getAccess_token();
            SharedPreferencesUtil.putString("login_username", username);
            SharedPreferencesUtil.putBoolean("login_third", isThird);
            // Third-party logins pass an empty password, so an earlier saved password is kept
            // rather than overwritten.
            if (!TextUtils.isEmpty(psw)) {
                SharedPreferencesUtil.putString("login_password", psw);
            }
            SharedPreferencesUtil.putString("access_token", accessToken);
            SharedPreferencesUtil.putInt("appid", appId);
            SharedPreferencesUtil.putString("appkey", key);
            MyApp.getInstance().setAccessToken(accessToken);
            MyApp.getInstance().setAppId(appId);
            MyApp.getInstance().setAppKey(key);
            Log.e("response", "appid==" + appId);
            goToHome();
        }
    }


    public void showPromptDialog(String msg) {
        // Reuses the loadingDialog field, so the button dismisses this prompt and a later
        // dismissDialog sees it too.
        loadingDialog = CustomDialog.createPromptDialog(this, getString(R.string.prompt_title), msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
            }
        });
        loadingDialog.show();
    }

    // Enables the login button once an account is entered and the password has at least 6 characters
    private TextWatcher inputWatcher = new TextWatcher() {
        private CharSequence password;
        private int editStart;
        private int editEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            password = etPsw.getText().toString().trim();
            editStart = etPsw.getSelectionStart();
            editEnd = etPsw.getSelectionEnd();
            // Example: a trimmed password of 6 characters with a one-letter account enables the
            // button, while 5 characters disables it whatever the account holds. The account
            // length is not trimmed, so spaces alone count as input here.
            if (password.length() >= 6) {
                if (etAccount.getText().length() > 0) {
                    btnLogin.setEnabled(true);
                } else {
                    btnLogin.setEnabled(false);
                }
            } else {
                btnLogin.setEnabled(false);
            }
        }
    };

    private void dismissDialog() {
        // The reference is cleared only when the dialog was showing; a dialog that was never shown
        // stays referenced.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void goToHome() {
        // XlinkAgent is started before HomeActivity opens. finish then removes the login screen,
        // so Back from home does not return to it.
        XlinkAgent.getInstance().start();
        openActivity(HomeActivity.class);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and hands the whole app to AppManager.exitApp instead of closing only
        // this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppManager.getInstance().exitApp(LoginActivity.this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        com.umeng.socialize.utils.Log.c("auth", "on activity re 2");
        // Forwards every result to the share API, which needs it to deliver the authorization
        // outcome to authListener.
        shareApi.onActivityResult(requestCode, resultCode, data);
        com.umeng.socialize.utils.Log.c("auth", "on activity re 3");
    }
}
