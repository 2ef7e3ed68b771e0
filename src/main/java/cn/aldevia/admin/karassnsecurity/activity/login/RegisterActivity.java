/*
 * Runs phone registration. The user requests a verification code, fills in phone, code and
 * password, and registers through HttpManage. A TextWatcher keeps the register button disabled
 * until all three fields hold text, and validateInput then checks emptiness, phone format and
 * password length before any request is sent. On an OK response the phone number, nickname and
 * password are saved to SharedPreferences and HomeActivity is opened. Errors from either request
 * are mapped from known codes to localized messages.
 */
package cn.aldevia.admin.karassnsecurity.activity.login;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.aldevia.admin.karassnsecurity.Const.HttpConstant;
import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.activity.BaseActivity;
import cn.aldevia.admin.karassnsecurity.activity.HomeActivity;
import cn.aldevia.admin.karassnsecurity.http.HttpManage;
import cn.aldevia.admin.karassnsecurity.utils.L;
import cn.aldevia.admin.karassnsecurity.utils.SharedPreferencesUtil;
import cn.aldevia.admin.karassnsecurity.utils.XlinkUtils;
import cn.aldevia.admin.karassnsecurity.widget.CountDownButton;
import cn.aldevia.admin.karassnsecurity.widget.CustomDialog;
import cn.aldevia.admin.karassnsecurity.widget.ObserverPswEditText;

import io.xlink.wifi.sdk.util.MyLog;

import org.apache.http.Header;

public class RegisterActivity extends BaseActivity {
    @Override
    public void initContent() {
        // Shows the mobile-registration title and makes the title bar's back control finish this
        // screen.
        String title = getString(R.string.title_register_mobile);
        showTitle(title);
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @InjectView(R.id.etPhoneNum)
    EditText etPhone;
    @InjectView(R.id.code)
    EditText etCode;
    @InjectView(R.id.psw)
    ObserverPswEditText etPsw;
    @InjectView(R.id.countDownButton)
    CountDownButton countDownButton;
    @InjectView(R.id.btnRegister)
    Button btnRegister;
    /**
     * Shared by the loading dialog of registerByMobile and by showPromptDialog; dismissDialog
     * closes whichever is current.
     */
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_register);
        ButterKnife.inject(this);
        initListeners();
    }


    private void initListeners() {
        // Disabled first because the watcher only reacts to edits. The same watcher is attached to
        // all three fields, so a change in any one re-checks them all.
        btnRegister.setEnabled(false);
        etPhone.addTextChangedListener(this.inputWatcher);
        etCode.addTextChangedListener(this.inputWatcher);
        etPsw.addTextChangedListener(this.inputWatcher);
    }

    @OnClick(R.id.btnRegister)
    public void register() {
        String phoneNumber = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        String psw = etPsw.getText().toString().trim();
        if (validateInput(phoneNumber, code, psw)) {
            // The nickname is always the fixed string "acme"; it is sent to the server and stored
            // on success.
            registerByMobile(phoneNumber, "acme", code, psw);
        }
    }

    @OnClick(R.id.countDownButton)
    public void sendCode() {
        // Checks the phone before any request. Empty and badly formed numbers each get their own
        // message and start no countdown.
        String phoneNumber = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            showCroutonResource(R.string.error_phone_null);
        } else {
            if (XlinkUtils.isMobileNumber(phoneNumber)) {
                // The countdown starts before the request is sent, and the error callback of
                // requestVerifyCode does not touch it.
                countDownButton.startCountDown();
                requestVerifyCode(phoneNumber);
            } else {
                showCroutonResource(R.string.error_phone_format_wrong);
            }
        }
    }

    private void goToHomeDelayed() {
        // Handler() binds to the calling thread's looper, so when called from the UI thread this
        // opens HomeActivity and finishes this screen after 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                openActivity(HomeActivity.class);
                RegisterActivity.this.finish();
            }
        }, 1000);
    }

    /**
     * Checks run in order and stop at the first failure, so only one message shows. For example,
     * an empty phone shows error_phone_null even if the code is also empty. A 5- or 17-character
     * password shows error_psw_over, while 6 to 16 characters with a valid phone returns true.
     */
    private boolean validateInput(String phone, String code, String psw) {
        boolean result = false;
        if (TextUtils.isEmpty(phone)) {
            showCroutonResource(R.string.error_phone_null);
        } else if (TextUtils.isEmpty(code)) {
            showCroutonResource(R.string.error_ver_code_null);
        } else if (TextUtils.isEmpty(psw)) {
            showCroutonResource(R.string.error_psw_null);
        } else if (!XlinkUtils.isMobileNumber(phone)) {
            showCroutonResource(R.string.error_phone_format_wrong);
        } else if (psw.length() < 6) {
            showCroutonResource(R.string.error_psw_over);
        } else {
            if (psw.length() > 16) {
                showCroutonResource(R.string.error_psw_over);
            } else {
                result = true;
            }
        }
        return result;

    }

    private void registerByMobile(final String phoneNumber, final String nickName, final String code, final String password) {
        // Stored so both callbacks can close it through dismissDialog.
        loadingDialog = CustomDialog.createLoadingDialog(RegisterActivity.this, getString(R.string.register_hint));
        HttpManage.getInstance().registerUserByMobile(phoneNumber, nickName, code, password, new HttpManage.ResultCallback<String>() {
            @Override
            public void onSuccess(int code, String response) {
                L.logInfo("register phone", "code==" + code);
                if (response != null) {
                    L.logInfo("register phone", "response==" + response);
                }
                dismissDialog();
                // Only an OK code saves the data and opens HomeActivity, and this screen is not
                // finished here. Other success codes do nothing after the dialog closes.
                if (code == HttpConstant.httpOk) {
                    SharedPreferencesUtil.putString("login_username", phoneNumber);
                    SharedPreferencesUtil.putString("login_user_nick_name", nickName);
                    SharedPreferencesUtil.putString("login_password", password);
                    openActivity(HomeActivity.class);
                }
            }

            @Override
            public void onError(Header[] headers, HttpManage.Error error) {
                dismissDialog();
                // Starts as the server message and code, and known codes are replaced. Three
                // different account codes all map to name_err_hint.
                String msg = error.getMsg() + " " + error.getCode();
                L.logError("register tips", msg);
                switch (error.getCode()) {
                    case HttpConstant.errorCode1001001:
                        msg = getString(R.string.net_err_hint);
                        break;
                    case HttpConstant.errorCode5031001:
                        msg = getString(R.string.service_err_hint);
                        break;
                    case HttpConstant.errorCode4001007:
                    case HttpConstant.errorCode4001008:
                    case HttpConstant.errorCode4041011:
                        msg = getString(R.string.name_err_hint);
                        break;
                    case HttpConstant.errorCode4001003:
                        msg = getString(R.string.error_ver_code_not_exist);
                        break;
                    case HttpConstant.errorCode4001004:
                        msg = getString(R.string.error_ver_code_wrong);
                        break;
                    case HttpConstant.errorCode4001005:
                        msg = getString(R.string.error_phone_is_exist);
                        break;
                }
                showCrouton(msg);
            }
        });
    }

    private void requestVerifyCode(String phone) {
        HttpManage.getInstance().obtainVerifyCode(phone, new HttpManage.ResultCallback<String>() {
            @Override
            public void onSuccess(int code, String response) {
                // Success only logs the code; the countdown already running is the user's only
                // feedback.
                MyLog.i("code", code + "");
            }

            @Override
            public void onError(Header[] headers, HttpManage.Error error) {
                MyLog.i("error", error.getCode() + error.getMsg());
                // Same mapping approach as registration with its own smaller set of codes;
                // unmatched codes show the server message and code.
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
                        tips = getString(R.string.name_err_hint);
                        break;
                    case HttpConstant.errorCode4001008:
                        tips = getString(R.string.name_err_hint);
                        break;
                }
                showCrouton(tips);
            }
        });
    }

    // Enables the register button only when phone, code and password are all filled in
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Checks the raw, untrimmed text, so fields holding only spaces enable the button and
            // are then rejected by validateInput after trimming.
            if (!TextUtils.isEmpty(etPhone.getText()) && !TextUtils.isEmpty(etCode.getText()) && !TextUtils.isEmpty(etPsw.getText())) {
                btnRegister.setEnabled(true);
            } else {
                btnRegister.setEnabled(false);
            }
        }
    };

    public void showPromptDialog(String msg) {
        // Replaces the loadingDialog reference, so the prompt's button and dismissDialog both act
        // on this prompt.
        loadingDialog = CustomDialog.createPromptDialog(this, getString(R.string.prompt_title), msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
            }
        });
        loadingDialog.show();
    }

    public void dismissDialog() {
        // Clears the reference only when the dialog was showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
