/*
 * Binds the email field, the password field and the register button of EmailRegisterActivity, and
 * wires the button's click to Go2RegisterFinish. Every view is required, so a missing id fails
 * injection. reset nulls the three fields but leaves the click listener on the button.
 */
package cn.aldevia.admin.karassnsecurity.activity.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import cn.aldevia.admin.karassnsecurity.R;

public class EmailRegisterActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.aldevia.admin.karassnsecurity.activity.login.EmailRegisterActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.etEmail, "field 'etEmail'");
    target.etEmail = (EditText) view;
    view = finder.findRequiredView(source, R.id.etEmailPsw, "field 'etEmailPsw'");
    target.etEmailPsw = (EditText) view;
    view = finder.findRequiredView(source, R.id.btnRegister, "field 'btnRegister' and method 'Go2RegisterFinish'");
    target.btnRegister = (Button) view;
    // The target parameter is final so this listener can call back into the activity on each
    // click.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View v) {
          target.Go2RegisterFinish();
        }
      });
  }

  public static void reset(cn.aldevia.admin.karassnsecurity.activity.login.EmailRegisterActivity target) {
    target.etEmail = null;
    target.etEmailPsw = null;
    target.btnRegister = null;
  }
}
