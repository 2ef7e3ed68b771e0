/*
 * Second step of the phone password reset, opened by ForgetPswActivity after it asks for a code
 * for the number. The screen starts the resend countdown at once, and enables complete only while
 * both the code and password fields contain text. complete validates the password length, then
 * sends the number, code and new password. On httpOk it opens login with the number as the
 * account. The countdown button sends a fresh code request and restarts the countdown.
 */
package cn.aldevia.admin.karassnsecurity.activity.login;

import android.os.Bundle;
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
import cn.aldevia.admin.karassnsecurity.http.HttpManage;
import cn.aldevia.admin.karassnsecurity.utils.L;
import cn.aldevia.admin.karassnsecurity.widget.CountDownButton;
import cn.aldevia.admin.karassnsecurity.widget.ObserverPswEditText;

import org.apache.http.Header;

public class ForgetMobilePswActivity extends BaseActivity {

    @InjectView(R.id.etVerCode)
    EditText etVerCode;
    @InjectView(R.id.countDownButton)
    CountDownButton countDownButton;
    @InjectView(R.id.btnComplete)
    Button btnComplete;
    @InjectView(R.id.etPsw)
    ObserverPswEditText etPsw;

    /**
     * Read from the "mobile" extra that ForgetPswActivity puts in; used by both the resend and
     * reset requests.
     */
    private String mobile;

    @Override
    public void initContent() {
        showTitle(getString(R.string.title_findback_psw));
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_psw_mobile);
        ButterKnife.inject(this);
        // getExtras is used without a null check, so this screen must be started with the "mobile"
        // extra.
        mobile = getIntent().getExtras().getString("mobile");
        setupViews();
    }

    private void setupViews() {
        // Starts disabled; inputWatcher enables it once both fields hold text.
        btnComplete.setEnabled(false);
        etVerCode.addTextChangedListener(inputWatcher);
        etPsw.addTextChangedListener(inputWatcher);
        // Counts down straight away because the previous screen has just requested a code, which
        // blocks an immediate second request.
        countDownButton.startCountDown();
    }

    /**
     * Shared by both fields, so either edit re-checks both. The check is on raw text, so
     * whitespace counts as input here even though complete trims it away.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Enabled only while both fields are non-empty; clearing either one disables it again.
            if (TextUtils.isEmpty(etVerCode.getText()) || TextUtils.isEmpty(etPsw.getText())) {
                btnComplete.setEnabled(false);
            } else {
                btnComplete.setEnabled(true);
            }
        }
    };

    @OnClick(R.id.countDownButton)
    public void obtainVerifyCode() {
        // The countdown restarts before the request is sent and is not stopped if the request
        // fails.
        countDownButton.startCountDown();
        requestVerifyCode(mobile);
    }

    @OnClick(R.id.btnComplete)
    public void complete() {
        // Trimmed values are validated and sent, so leading and trailing spaces never reach the
        // server.
        String verCode = etVerCode.getText().toString().trim();
        String psw = etPsw.getText().toString().trim();
        if (validateInput(verCode, psw)) {
            resetPasswordByPhone(mobile, verCode, psw);
        }
    }

    /**
     * Returns true only for a non-empty code and a password of 6 to 16 characters. Example:
     * "abc12" (5 characters) shows the too-short hint, and a 17-character password shows the
     * too-long hint. An empty code returns false without any message.
     */
    private boolean validateInput(String verCode, String psw) {
        if (!TextUtils.isEmpty(verCode)) {
            if (TextUtils.isEmpty(psw)) {
                showCroutonResource(R.string.error_psw_null);
            } else if (psw.length() < 6) {
                showCroutonResource(R.string.error_pwd_short);
            } else if (psw.length() > 16) {
                showCroutonResource(R.string.error_psw_over);
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Requests a new code for the phone through the same forgetPasswd call the previous screen
     * used. Success is only logged; errors are mapped to hints.
     */
    private void requestVerifyCode(String phone) {
        HttpManage.getInstance().forgetPasswd(phone, new HttpManage.ResultCallback() {
            @Override
            public void onSuccess(int resultCode, Object object) {
                handleVerifyCodeResult(resultCode, (String) object);
            }

            @Override
            public void onError(Header[] headers, HttpManage.Error error) {
                // Fallback for unknown codes: the server message followed by the code, replaced by
                // a hint when a case matches.
                String errMsg = error.getMsg() + " " + error.getCode();
                switch (error.getCode()) {
                    case HttpConstant.errorCode4001007:
                    case HttpConstant.errorCode4001008:
                    case HttpConstant.errorCode4041011:
                        errMsg = getString(R.string.error_acc_not_exist);
                        break;
                    case HttpConstant.errorCode5031001:
                        errMsg = getString(R.string.service_err_hint);
                        break;
                    case HttpConstant.errorCode1001001:
                        errMsg = getString(R.string.net_err_hint);
                        break;
                }
                showCrouton(errMsg);
            }

            public void handleVerifyCodeResult(int resultCode, String response) {
                L.logError("response", response);
            }
        });
    }

    /**
     * Sends the number, code and new password. Known error codes become hints, including a missing
     * code and a wrong code.
     */
    private void resetPasswordByPhone(String phone, String code, String password) {
        HttpManage.getInstance().foundBackPswByPhone(phone, code, password, new HttpManage.ResultCallback() {
            @Override
            public void onSuccess(int resultCode, Object object) {
                handleResetResult(resultCode, (String) object);
            }

            @Override
            public void onError(Header[] headers, HttpManage.Error error) {
                String errMsg = error.getMsg() + " " + error.getCode();
                switch (error.getCode()) {
                    case HttpConstant.errorCode4001007:
                    case HttpConstant.errorCode4001008:
                    case HttpConstant.errorCode4041011:
                        errMsg = getString(R.string.error_acc_not_exist);
                        break;
                    case HttpConstant.errorCode4001003:
                        errMsg = getString(R.string.error_ver_code_not_exist);
                        break;
                    case HttpConstant.errorCode4001004:
                        errMsg = getString(R.string.error_ver_code_wrong);
                        break;
                    case HttpConstant.errorCode5031001:
                        errMsg = getString(R.string.service_err_hint);
                        break;
                    case HttpConstant.errorCode1001001:
                        errMsg = getString(R.string.net_err_hint);
                        break;
                }
                showCrouton(errMsg);
            }

            // Navigation happens only on httpOk; other success codes leave the user on this screen
            // with no message.
            public void handleResetResult(int resultCode, String response) {
                if (resultCode == HttpConstant.httpOk) {
                    Bundle bundle = new Bundle();
                    bundle.putString("account", mobile);
                    openActivityWithBundle(LoginActivity.class, bundle);
                }
            }
        });
    }
}
