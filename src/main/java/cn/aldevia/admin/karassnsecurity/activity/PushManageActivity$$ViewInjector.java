/*
 * Wires PushManageActivity: inject stores the required switchPush view and makes a click on the
 * rlPush row call switchPushManage, and reset clears the field.
 */
package cn.aldevia.admin.karassnsecurity.activity;

import android.view.View;

import butterknife.ButterKnife;

import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.widget.SwitchButton;

public class PushManageActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PushManageActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.switchPush, "field 'switchPush'");
    target.switchPush = (SwitchButton) view;
    // The click is bound to the whole row rather than to the switch view.
    view = finder.findRequiredView(source, R.id.rlPush, "method 'switchPushManage'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.switchPushManage();
        }
      });
  }
  public static void reset(PushManageActivity target) {
    target.switchPush = null;
  }
}
