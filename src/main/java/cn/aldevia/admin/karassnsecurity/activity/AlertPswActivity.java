/*
 * Change-password screen. alertPsw reads the old password and two copies of the new one, and
 * checkInput validates them. HttpManage.resetPassword then sends the new and old values. A 200
 * reply blanks the saved login password, finishes activities through AppManager and opens
 * LoginActivity with source 1. An error hides the loading view and shows a message chosen from the
 * error code.
 */
package cn.aldevia.admin.karassnsecurity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.aldevia.admin.karassnsecurity.Const.Constant;
import cn.aldevia.admin.karassnsecurity.Const.HttpConstant;
import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.activity.login.LoginActivity;
import cn.aldevia.admin.karassnsecurity.http.HttpManage;
import cn.aldevia.admin.karassnsecurity.manager.AppManager;
import cn.aldevia.admin.karassnsecurity.utils.L;
import cn.aldevia.admin.karassnsecurity.utils.SharedPreferencesUtil;
import cn.aldevia.admin.karassnsecurity.widget.ObserverPswEditText;

import org.apache.http.Header;

/**
 * 修改密码
 */
public class AlertPswActivity extends BaseActivity {

    @InjectView(R.id.etOldPsw)
    ObserverPswEditText etOldPsw;
    @InjectView(R.id.etNewPsw1)
    ObserverPswEditText etNewPsw1;
    @InjectView(R.id.etNewPsw2)
    EditText etNewPsw2;


    /**
     * Hides the keyboard before finishing so it closes along with this screen.
     */
    @Override
    public void initContent() {
        showTitle(getString(R.string.title_alert_psw));
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_psw);
        // Runs after setContentView because injection looks the views up in the layout just set.
        ButterKnife.inject(this);
        L.logInfo("alert onCreate");
    }


    @OnClick(R.id.btnAlertPsw)
    public void alertPsw() {
        // Values are trimmed, so spaces around a password are dropped both from the checks and
        // from what is sent.
        String oldPsw = etOldPsw.getText().toString().trim();
        String newPsw1 = etNewPsw1.getText().toString().trim();
        String newPsw2 = etNewPsw2.getText().toString().trim();
        if (checkInput(oldPsw, newPsw1, newPsw2)) {
            // Both callback paths below call hideLoading, so the indicator is dismissed whether
            // the request succeeds or fails.
            showLoading();
            //重置密码
            HttpManage.getInstance().resetPassword(newPsw1, oldPsw, new HttpManage.ResultCallback() {
                @Override
                public void onSuccess(int code, Object result) {
                    // Passes the result on cast to String; only code 200 leads to any further
                    // action.
                    handleResetResult(code, (String) result);
                }

                @Override
                public void onError(Header[] headers, HttpManage.Error e) {
                    L.logInfo(tag, e.getMsg() + " " + e.getCode());
                    L.logInfo("TAG", e.getMsg() + " " + e.getCode());
                    hideLoading();
                    String errorStr = e.getMsg() + " " + e.getCode();
                    // Unlisted codes keep the raw text, e.g. a message "bad" with code 4031001 is
                    // shown as "bad 4031001".
                    switch (e.getCode()) {
                        case HttpConstant.errorCode5031001:
                            errorStr = getString(R.string.service_err_hint);
                            break;
                        case HttpConstant.errorCode4001007:
                            errorStr = getString(R.string.error_old_psw_wrong);
                            break;
                        case HttpConstant.errorCode4001008:
                        case HttpConstant.errorCode4041011:
                            errorStr = getString(R.string.name_err_hint);
                            break;
                        case HttpConstant.errorCode1001001:
                            errorStr = getString(R.string.net_err_hint);
                            break;
                    }
                    showCrouton(errorStr);
                }

                private void handleResetResult(int code, String result) {
                    hideLoading();
                    // Any other success code only dismisses the loading view, with no message.
                    if (code == HttpConstant.httpOk) {
                        SharedPreferencesUtil.putString(Constant.loginPasswordKey, "");

                        // Runs before LoginActivity is started, so the open screens are finished
                        // first.
                        AppManager.getInstance().finishAllActivities();
                        Intent intent = new Intent(AlertPswActivity.this, LoginActivity.class);
                        intent.putExtra(Constant.source, 1);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Checks run in order and stop at the first failure. An empty field, or an old password under
     * 6 characters, fails with no message. A new password under 6 shows error_psw_over, and
     * differing copies show txt_psw_different. Lengths are counted after trimming. E.g. old 123456
     * with new abcdef and abcdeg passes the length checks and fails on the mismatch.
     */
    private boolean checkInput(String oldPsw, String psw1, String psw2) {
        if (TextUtils.isEmpty(oldPsw) || TextUtils.isEmpty(psw1) || TextUtils.isEmpty(psw2)) {
            return false;
        } else if (oldPsw.length() < 6) {
            return false;
        } else if (psw1.length() < 6 || psw2.length() < 6) {
            showCroutonResource(R.string.error_psw_over);
            return false;
        } else if (!psw1.equals(psw2)) {
            showCrouton(getString(R.string.txt_psw_different));
            return false;
        }
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        L.logInfo("alert onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        L.logInfo("alert onDestroy");
    }
}
