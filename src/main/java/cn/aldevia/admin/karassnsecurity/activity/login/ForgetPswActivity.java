/*
 * First step of password recovery. The user enters an email or a phone number; nextStep classifies
 * it and sends forgetPasswd. Loading is shown before each request and hidden in every callback
 * path. An email that succeeds opens EmailRegisterFinishActivity in recovery mode, and a phone
 * number that succeeds opens ForgetMobilePswActivity to enter the code. Input that is neither
 * shows a format error.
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
import cn.aldevia.admin.karassnsecurity.utils.XlinkUtils;

import io.xlink.wifi.sdk.util.MyLog;

import org.apache.http.Header;

public class ForgetPswActivity extends BaseActivity {

    @InjectView(R.id.etAccount)
    EditText etAccount;
    @InjectView(R.id.btnNext)
    Button btnNext;

    /**
     * Results of checkInputType. They are final ints with constant initialisers, so they can serve
     * as switch case labels in nextStep.
     */
    private final int invalidType = -1;
    private final int emptyType = 0;
    private final int emailType = 1;
    private final int mobileType = 2;

    @Override
    public void initContent() {
        setTitleResource(R.string.title_findback_psw);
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
        setContentView(R.layout.activity_forget_psw);
        ButterKnife.inject(this);
        setupViews();
    }

    private void setupViews() {
        btnNext.setEnabled(false);
        etAccount.addTextChangedListener(inputWatcher);
    }

    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Checks the untrimmed length, so spaces alone enable the button.
            if (etAccount.getText().length() > 0) {
                btnNext.setEnabled(true);
            } else {
                btnNext.setEnabled(false);
            }
        }
    };

    @OnClick(R.id.btnNext)
    public void nextStep() {
        String account = etAccount.getText().toString().trim();
        int inputType = checkInputType(account);
        // emptyType has no case, so input of only spaces does nothing and shows no message.
        switch (inputType) {
            case invalidType:
                showCroutonResource(R.string.error_email_phone_format_wrong);
                break;
            case emailType:
                showLoading();
                forgetEmailPsw(account);
                break;
            case mobileType:
                showLoading();
                requestMobileReset(account);
                break;
        }
    }

    /**
     * Email is tested before phone, so input matching both is treated as email. Example: "" gives
     * emptyType, and text matching neither format gives invalidType.
     */
    private int checkInputType(String account) {
        if (TextUtils.isEmpty(account)) {
            return emptyType;
        }
        if (XlinkUtils.isEmail(account)) {
            return emailType;
        }

        if (XlinkUtils.isMobileNumber(account)) {
            return mobileType;
        }

        return invalidType;
    }

    /**
     * The parameter is final so the callback can pass it on to the next screen.
     */
    private void requestMobileReset(final String mobile) {
        HttpManage.getInstance().forgetPasswd(mobile, new HttpManage.ResultCallback() {
            @Override
            public void onSuccess(int resultCode, Object object) {
                handleMobileResult(resultCode, (String) object);
            }

            @Override
            public void onError(Header[] headers, HttpManage.Error error) {
                // Loading is hidden before the message so the hint is not shown behind the
                // indicator.
                hideLoading();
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

            // Logs the response on every success code, but moves on to the code-entry screen only
            // on httpOk.
            public void handleMobileResult(int resultCode, String response) {
                L.logError("response", response);
                hideLoading();
                if (resultCode == HttpConstant.httpOk) {
                    Bundle bundle = new Bundle();
                    bundle.putString("mobile", mobile);
                    openActivityWithBundle(ForgetMobilePswActivity.class, bundle);
                }
            }
        });
    }

    /**
     * Asks the server to send a reset mail. Known error codes, including an account that is not
     * activated, become hints; others show the server message.
     */
    private void forgetEmailPsw(final String email) {
        HttpManage.getInstance().forgetPasswd(email, new HttpManage.ResultCallback() {
            @Override
            public void onSuccess(int resultCode, Object object) {
                handleEmailResult(resultCode, (String) object);
            }

            @Override
            public void onError(Header[] headers, HttpManage.Error error) {
                MyLog.e("forgetEmailPsw error", error.getMsg() + error.getCode());
                hideLoading();
                // default sits among the cases, but Java matching does not depend on order, so the
                // network code below is still matched by its own case.
                switch (error.getCode()) {
                    case HttpConstant.errorCode4041004:
                    case HttpConstant.errorCode4041011:
                        showCroutonResource(R.string.email_not_registered);
                        break;
                    case HttpConstant.errorCode4001006:
                        showCroutonResource(R.string.email_use_err_hint);
                        break;
                    case HttpConstant.errorCode4001032:
                        showCroutonResource(R.string.email_no_active);
                        break;
                    default:
                        showCrouton(getString(R.string.ohter_err_hint, error.getMsg()));
                        break;
                    case HttpConstant.errorCode1001001:
                        showCroutonResource(R.string.net_err_hint);
                        break;
                }
            }

            public void handleEmailResult(int resultCode, String response) {
                hideLoading();
                if (resultCode == HttpConstant.httpOk) {
                    Bundle bundle = new Bundle();
                    bundle.putString("email", email);
                    // Any non-zero type makes the next screen use its recovery texts and resend
                    // path.
                    bundle.putInt("type", 1);
                    openActivityWithBundle(EmailRegisterFinishActivity.class, bundle);
                }
            }
        });
    }
}
