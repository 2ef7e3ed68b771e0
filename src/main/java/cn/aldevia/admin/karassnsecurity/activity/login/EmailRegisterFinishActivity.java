/*
 * Shows the "check your mailbox" screen after an email is sent, either for registration (type 0)
 * or for password recovery (any other type). onCreate reads the email, type and, for registration,
 * the password from the intent extras, then builds two texts. The first highlights the email
 * address. The second ends in a clickable tail that sends the same request again, through
 * registerByEmail or resendPasswordReset, depending on the type. The complete button opens the
 * login screen with the email as the account.
 */
package cn.aldevia.admin.karassnsecurity.activity.login;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.aldevia.admin.karassnsecurity.Const.HttpConstant;
import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.activity.BaseActivity;
import cn.aldevia.admin.karassnsecurity.http.HttpManage;
import cn.aldevia.admin.karassnsecurity.utils.UIUtils;

import io.xlink.wifi.sdk.util.MyLog;

import org.apache.http.Header;

public class EmailRegisterFinishActivity extends BaseActivity {

    @InjectView(R.id.tips_send)
    TextView tipsSend;
    @InjectView(R.id.tips_no_receive)
    TextView tipsNoReceive;
    private String userEmail;
    /**
     * Set only when registerType is 0, and used only when the registration request is sent again;
     * otherwise it stays null.
     */
    private String password;
    /**
     * 0 selects the registration flow and any other value the recovery flow; ForgetPswActivity
     * passes 1. Read once in onCreate and checked again in every method that branches on it.
     */
    private int registerType;


    @Override
    public void initContent() {
        // onCreate sets the title again from the type, so this title is not always the one shown.
        setTitleResource(R.string.title_register_email);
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
        setContentView(R.layout.activity_email_register_finish);
        ButterKnife.inject(this);
        // getExtras is used without a null check, so the caller must supply extras; a missing
        // "type" reads as 0 and selects registration.
        Bundle bundle = getIntent().getExtras();
        userEmail = bundle.getString("email");
        registerType = bundle.getInt("type");
        if (0 == registerType) {
            password = bundle.getString("pwd");
            setTitleResource(R.string.title_register_email);
        } else {
            setTitleResource(R.string.title_findback_psw);
        }
        // Both builders depend on userEmail and registerType, so they run only after the extras
        // are read.
        setupTipsSend();
        setupNoReceiveTips();
    }

    private void setupNoReceiveTips() {
        tipsNoReceive.setText(buildNoReceiveTips());
        tipsNoReceive.setMovementMethod(LinkMovementMethod.getInstance());      //让ClickableSpan响应点击
    }

    /**
     * Joins three string resources, with the last part chosen by the flow. Both spans run from two
     * characters after the first '2' in the joined text to its end. Example: with the first '2' at
     * index 10 in a 30-character text, the clickable, coloured part is 12 to 30. If the text has
     * no '2', indexOf gives -1 and the span starts at 1.
     */
    private SpannableString buildNoReceiveTips() {
        String tipsString;
        if (0 == registerType) {
            tipsString = UIUtils.getString(R.string.l0_email) + UIUtils.getString(R.string.l1_email) + UIUtils.getString(R.string.l2_email);
        } else {
            tipsString = UIUtils.getString(R.string.l0_email) + UIUtils.getString(R.string.l1_email) + UIUtils.getString(R.string.l2_email_back);
        }
        SpannableString s = new SpannableString(tipsString);
        s.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (0 == registerType) {
                    // Sends the registration again with a fixed name and the password carried over
                    // from the previous screen.
                    registerByEmail(userEmail, "samplebrand", password);
                } else {
                    resendPasswordReset(userEmail);
                }
            }
        }, tipsString.indexOf("2") + 2, tipsString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);      //响应span
        // Uses the same range as the clickable span, so the coloured text is exactly the part that
        // responds to taps.
        s.setSpan(new ForegroundColorSpan(UIUtils.getColor(R.color.colorContext)), tipsString.indexOf("2") + 2, tipsString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);     //颜色span
        return s;
    }

    /**
     * Formats the message with the email, then colours the first place the email appears in it.
     * The formatted string must contain userEmail; if it does not, indexOf returns -1 and the span
     * range is invalid.
     */
    private void setupTipsSend() {
        if (0 == registerType) {
            tipsSend.setText(getString(R.string.reg_send_mail_success_text, userEmail));
        } else {
            tipsSend.setText(getString(R.string.reg_send_mail_back_text, userEmail));
        }
        // The builder copies the text already set, so the colour span can be added and the result
        // set back on the same view.
        SpannableStringBuilder builder = new SpannableStringBuilder(tipsSend.getText());
        ForegroundColorSpan emailColorSpan = new ForegroundColorSpan(Color.parseColor("#12a8ee"));
        // Example: if the email is 11 characters long and starts at index 8, the span covers 8 to
        // 19, exclusive at both ends.
        builder.setSpan(emailColorSpan, tipsSend.getText().toString().indexOf(userEmail), tipsSend.getText().toString().indexOf(userEmail) + userEmail.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsSend.setText(builder);
    }

    @OnClick(R.id.btnComplete)
    public void complete() {
        Bundle bundle = new Bundle();
        bundle.putString("account", userEmail);
        openActivityWithBundle(LoginActivity.class, bundle);
    }

    /**
     * Asks the server to send the reset mail again. On success with httpOk, a sent notice is
     * shown; on error, each known code is mapped to a hint.
     */
    private void resendPasswordReset(String email) {
        HttpManage.getInstance().forgetPasswd(email, new HttpManage.ResultCallback() {
            @Override
            public void onSuccess(int resultCode, Object object) {
                handleRegisterResult(resultCode, (String) object);
            }

            @Override
            public void onError(Header[] headers, HttpManage.Error error) {
                // Java matches case labels regardless of their order, so listing default in the
                // middle does not change which branch runs; every branch ends in break.
                switch (error.getCode()) {
                    case HttpConstant.errorCode1001001:
                        showCroutonResource(R.string.net_err_hint);
                        break;
                    default:
                        showCrouton(getString(R.string.ohter_err_hint, error.getMsg()));
                        break;
                    case HttpConstant.errorCode4041004:
                    case HttpConstant.errorCode4041011:
                        showCroutonResource(R.string.email_not_registered);
                        break;
                    case HttpConstant.errorCode4001006:
                        showCroutonResource(R.string.email_use_err_hint);
                        break;
                }
            }

            // Logs the raw response and hides the loading indicator. Only httpOk produces a
            // message; any other success code stays silent.
            public void handleRegisterResult(int resultCode, String response) {
                MyLog.i("register finish", response);
                hideLoading();
                if (resultCode == HttpConstant.httpOk) {
                    showCroutonResource(R.string.forget_password_emai_sent);
                }
            }
        });
    }

    /**
     * Sends the registration again. The callback turns known error codes into hints and confirms
     * on httpOk that the activation mail was sent.
     */
    private void registerByEmail(String email, String name, String password) {
        HttpManage.getInstance().registerUserByMail(email, name, password, new HttpManage.ResultCallback() {
            @Override
            public void onSuccess(int code, Object object) {
                handleRegisterResult(code, (String) object);
            }

            @Override
            public void onError(Header[] headers, HttpManage.Error error) {
                // Fallback for unknown codes: the server message followed by the code. Any matched
                // case below replaces it with a localised hint.
                String errMsg = error.getMsg() + " " + error.getCode();
                switch (error.getCode()) {
                    case HttpConstant.errorCode4001006:
                        errMsg = getString(R.string.email_use_err_hint);
                        break;
                    case HttpConstant.errorCode4001007:
                    case HttpConstant.errorCode4001008:
                    case HttpConstant.errorCode4041011:
                        errMsg = getString(R.string.name_err_hint);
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

            // Unlike the recovery callback, this neither logs nor hides loading; it only shows the
            // notice on httpOk.
            public void handleRegisterResult(int resultCode, String response) {
                if (resultCode == HttpConstant.httpOk) {
                    showCroutonResource(R.string.activate_account_emai_sent);
                }
            }
        });
    }
}
