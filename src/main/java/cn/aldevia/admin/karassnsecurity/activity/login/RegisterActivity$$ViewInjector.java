/*
 * Binds the phone-registration screen's views onto a RegisterActivity by resource id, storing the
 * phone, code and password fields plus the countdown and register buttons. The two buttons also
 * get click listeners that forward to sendCode and register. reset clears all five fields but
 * leaves the listeners attached.
 */
package cn.aldevia.admin.karassnsecurity.activity.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.widget.CountDownButton;
import cn.aldevia.admin.karassnsecurity.widget.ObserverPswEditText;

public class RegisterActivity$$ViewInjector {
  /**
   * Each lookup fails with its description if the id is missing. The layout ids differ from the
   * field names, such as etPhoneNum for etPhone and code for etCode.
   */
  public static void inject(ButterKnife.Finder finder, final RegisterActivity target, Object source) {
    target.etPhone = (EditText) finder.findRequiredView(source, R.id.etPhoneNum, "field 'etPhone'");
    target.etCode = (EditText) finder.findRequiredView(source, R.id.code, "field 'etCode'");
    target.etPsw = (ObserverPswEditText) finder.findRequiredView(source, R.id.psw, "field 'etPsw'");
    View view;
    view = finder.findRequiredView(source, R.id.countDownButton, "field 'countDownButton' and method 'sendCode'");
    target.countDownButton = (CountDownButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View v) {
          target.sendCode();
        }
      });
    view = finder.findRequiredView(source, R.id.btnRegister, "field 'btnRegister' and method 'register'");
    target.btnRegister = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View v) {
          target.register();
        }
      });
  }

  public static void reset(RegisterActivity target) {
    target.etPhone = null;
    target.etCode = null;
    target.etPsw = null;
    target.countDownButton = null;
    target.btnRegister = null;
  }
}
