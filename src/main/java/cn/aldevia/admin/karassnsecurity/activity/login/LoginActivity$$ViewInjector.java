/*
 * Binds the login screen's views and click handlers onto a LoginActivity, looking each view up by
 * resource id through the ButterKnife finder and casting it to the field's type. inject fills the
 * account, password and login-button fields, then attaches listeners that forward clicks to the
 * activity's methods. The three third-party ids all share thirdPartLogin, which tells them apart
 * by the clicked view's id. reset clears only the three fields and leaves the listeners in place.
 */
package cn.aldevia.admin.karassnsecurity.activity.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.widget.ObserverPswEditText;

public class LoginActivity$$ViewInjector {
  /**
   * findRequiredView fails with the given description if the id is absent from source, so every id
   * used here must exist in the layout.
   */
  public static void inject(ButterKnife.Finder finder, final LoginActivity target, Object source) {
    target.etAccount = (EditText) finder.findRequiredView(source, R.id.etAccount, "field 'etAccount'");
    target.etPsw = (ObserverPswEditText) finder.findRequiredView(source, R.id.etPsw, "field 'etPsw'");
    View view;
    view = finder.findRequiredView(source, R.id.btnLogin, "field 'btnLogin' and method 'onButtonClicks'");
    target.btnLogin = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View v) {
          target.onButtonClicks(v);
        }
      });
    // These views have no field and are only wired to a handler, so reset has nothing to clear for
    // them.
    view = finder.findRequiredView(source, R.id.loginQQ, "method 'thirdPartLogin'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View v) {
          target.thirdPartLogin(v);
        }
      });
    view = finder.findRequiredView(source, R.id.loginWX, "method 'thirdPartLogin'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View v) {
          target.thirdPartLogin(v);
        }
      });
    view = finder.findRequiredView(source, R.id.loginSina, "method 'thirdPartLogin'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View v) {
          target.thirdPartLogin(v);
        }
      });
    view = finder.findRequiredView(source, R.id.forgetPsw, "method 'Go2ForgetPsw'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View v) {
          target.Go2ForgetPsw();
        }
      });
    view = finder.findRequiredView(source, R.id.register, "method 'Go2Register'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View v) {
          target.Go2Register();
        }
      });
  }

  public static void reset(LoginActivity target) {
    target.etAccount = null;
    target.etPsw = null;
    target.btnLogin = null;
  }
}
