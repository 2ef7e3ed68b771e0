/*
 * Wires SplashActivity's two buttons: btnGo calls onClick and btnGoLogin calls Go2Login. With no
 * view fields, reset has nothing to clear.
 */
package cn.aldevia.admin.karassnsecurity.activity;

import android.view.View;

import butterknife.ButterKnife;

import cn.aldevia.admin.karassnsecurity.R;

public class SplashActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SplashActivity target, Object source) {
    View view;
    // Both lookups are required, so the splash layout must contain both buttons.
    view = finder.findRequiredView(source, R.id.btnGo, "method 'onClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick();
        }
      });
    view = finder.findRequiredView(source, R.id.btnGoLogin, "method 'Go2Login'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.Go2Login();
        }
      });
  }
  public static void reset(SplashActivity target) {
  }
}
