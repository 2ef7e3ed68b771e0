/*
 * Stores the finish button of AddHostNoWifiFragment in its btnFinish field and routes its clicks
 * to complete; reset clears the field, and findRequiredView throws if the layout has no btnFinish
 * id.
 */
package cn.aldevia.admin.karassnsecurity.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cn.aldevia.admin.karassnsecurity.R;

public class AddHostNoWifiFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.aldevia.admin.karassnsecurity.fragment.AddHostNoWifiFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btnFinish, "field 'btnFinish' and method 'complete'");
    target.btnFinish = (android.widget.Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v
        ) {
          target.complete();
        }
      });
  }

  public static void reset(cn.aldevia.admin.karassnsecurity.fragment.AddHostNoWifiFragment target) {
    target.btnFinish = null;
  }
}
