/*
 * Registers a new account by email. Both text fields feed one watcher that enables the register
 * button only while both hold text. A click trims the input, validates it, asks for confirmation
 * in a dialog and then sends the registration through HttpManage. A 200 reply stores the
 * credentials in SharedPreferences and opens EmailRegisterFinishActivity. Errors map known codes
 * to localized hints shown as a crouton.
 */
package cn.aldevia.admin.karassnsecurity.activity.login;

import android.app.Dialog;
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
import cn.aldevia.admin.karassnsecurity.utils.SharedPreferencesUtil;
import cn.aldevia.admin.karassnsecurity.utils.XlinkUtils;
import cn.aldevia.admin.karassnsecurity.widget.CustomDialog;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

/**
 * 邮箱注册
 */
public class EmailRegisterActivity extends BaseActivity {
    @InjectView(R.id.etEmail)
    EditText etEmail;
    @InjectView(R.id.etEmailPsw)
    EditText etEmailPsw;
    @InjectView(R.id.btnRegister)
    Button btnRegister;

    /**
     * Kept as fields so each dialog's own click listeners can dismiss it; every call that creates
     * a dialog replaces the previous instance.
     */
    private CustomDialog emailPromptDialog;
    private Dialog loadingDialog;
    private CustomDialog registerConfirmDialog;
    @Override
    public void initContent() {
        showTitle(getString(R.string.title_register_email));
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
        setContentView(R.layout.activity_email_register);
        ButterKnife.inject(this);

        initListeners();

    }

    private void initListeners() {
        // Starts disabled until both fields hold text; inputWatcher keeps it in sync afterward.
        btnRegister.setEnabled(false);

        etEmail.addTextChangedListener(inputWatcher);
        etEmailPsw.addTextChangedListener(inputWatcher);
    }


    @OnClick(R.id.btnRegister)
    public void Go2RegisterFinish() {
        // The input is trimmed here, while the watcher checks untrimmed text. Input of only spaces
        // therefore enables the button but then fails validation as empty.
        final String email = etEmail.getText().toString().trim();
        final String pwd = etEmailPsw.getText().toString().trim();
        if (validateInput(email, pwd)) {
            registerConfirmDialog=CustomDialog.createDialog(this, getString(R.string.prompt_title),getString(R.string.register_emai_hint,email),
                    getString(R.string.continue_text), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            registerConfirmDialog.dismiss();
                            // The nickname is always the fixed string karassn and isForgetPassword
                            // is false, so a successful reply takes the registration branch.
                            registerByEmail(email, "karassn", pwd, false);
                        }
                    }, getString(R.string.again_text), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            registerConfirmDialog.dismiss();
                        }
                    });
            registerConfirmDialog.show();
        }
    }

    /**
     * 校验输入内容
     */
    private boolean validateInput(String email, final String password) {
        // Checks run in a fixed order and stop at the first failure, showing one message: empty
        // email, empty password, email format, then password length. With a valid email, a
        // 5-character password shows error_psw_over, 17 characters show input_passwd_hint3, and 6
        // to 16 characters return true.
        boolean pass = false;
        if (TextUtils.isEmpty(email)) {
            showCrouton(getString(R.string.input_email_hint3));
        } else if (TextUtils.isEmpty(password)) {
            showCrouton(getString(R.string.input_passwd_hint2));
        } else if (XlinkUtils.isEmail(email)) {
            if (password.length() >= 6 && password.length() <= 16) {
                pass = true;
            } else if (password.length() > 16) {
                showCrouton(getString(R.string.input_passwd_hint3));
            } else {
                showCrouton(getString(R.string.error_psw_over));
            }
        } else {
            showCrouton(getString(R.string.input_email_hint2));
        }
        return pass;
    }


    /**
     * Shared by both fields. After any edit it re-checks both, so clearing either one disables the
     * button again.
     */
    private TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(etEmail.getText().toString()) && !TextUtils.isEmpty(etEmailPsw.getText().toString())) {
                btnRegister.setEnabled(true);
            } else {
                btnRegister.setEnabled(false);
            }
        }
    };

    /**
     * Called only from the forget-password branch of handleRegisterResult.
     */
    private void showPromptDialog(String msg) {
        emailPromptDialog = CustomDialog.createPromptDialog(this, getString(R.string.prompt_title), msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailPromptDialog.dismiss();
            }
        });
        emailPromptDialog.show();

    }

    /**
     * 邮箱注册逻辑
     *
     * @param email          邮箱
     * @param nickName       昵称
     * @param password       密码
     * @param isForgetPassword 是否是忘记密码
     */
    private void registerByEmail(final String email, final String nickName, final String password,
                                 final boolean isForgetPassword) {

        // Assigned before the request so dismissLoading can close it from either callback.
        loadingDialog = CustomDialog.createLoadingDialog(this, getString(R.string.register_hint));

        HttpManage.getInstance().registerUserByMail(email, nickName, password, new HttpManage.ResultCallback() {
            @Override
            public void onSuccess(int rc, Object o) {
                handleRegisterResult(rc, (String) o);
            }

            @Override
            public void onError(Header[] headers, HttpManage.Error error) {
                dismissLoading();
                int errorCode = error.getCode();
                // The default hint is the server message followed by a space and the code. The
                // cases below replace it for known codes, and three codes share the name_err_hint
                // text.
                String hint = error.getMsg() + " " + error.getCode();
                switch (errorCode) {
                    case HttpConstant.errorCode1001001:
                        hint = getString(R.string.net_err_hint);
                        break;
                    case HttpConstant.errorCode4001006:
                        hint = getString(R.string.email_use_err_hint);
                        break;
                    case HttpConstant.errorCode4001007:
                    case HttpConstant.errorCode4001008:
                    case HttpConstant.errorCode4041011:
                        hint = getString(R.string.name_err_hint);
                        break;
                    case HttpConstant.errorCode5031001:
                        hint = getString(R.string.service_err_hint);
                        break;
                    case HttpConstant.errorCode4001032:
                        hint = getString(R.string.email_no_active);
                        break;
                    default:
                        break;
                }

                showCrouton(hint);
            }

            /**
             * 处理注册结果：邮箱注册、忘记密码是不同的逻辑
             * @param statusCode 状态码
             * @param result 结果详情
             */
            public void handleRegisterResult(int statusCode, String result) {
                // Any status other than 200 only closes the loading dialog and shows no message.
                dismissLoading();
                if (statusCode == HttpStatus.SC_OK) {
                    if (isForgetPassword) {
                        showPromptDialog(getString(R.string.forget_password_emai_sent));
                    } else {
                        // The password is saved as typed, then passed with the email in the bundle
                        // for the finish screen.
                        SharedPreferencesUtil.putString("login_username", email); //保存用户账号
                        SharedPreferencesUtil.putString("login_user_nick_name", nickName); //保存用户昵称
                        SharedPreferencesUtil.putString("login_password", password);//保存密码
                        Bundle bundle = new Bundle();
                        bundle.putString("email", email);
                        bundle.putInt("type", 0);
                        bundle.putString("pwd", password);
                        openActivityWithBundle(EmailRegisterFinishActivity.class, bundle);
                    }
                }
            }

        });

    }

    /**
     * 保证关闭dialog
     */
    private void dismissLoading() {
        // Nulling the field after dismissing makes a second call a no-op.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

}
