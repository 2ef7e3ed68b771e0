/*
 * Stores the retry button of AddHostFailFragment in its btnConnect field and sends its clicks to
 * reTry; reset clears the field, and findRequiredView throws if the layout has no btnConnect id.
 */
package cn.aldevia.admin.karassnsecurity.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cn.aldevia.admin.karassnsecurity.R;

public class AddHostFailFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.aldevia.admin.karassnsecurity.fragment.AddHostFailFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btnConnect, "field 'btnConnect' and method 'reTry'");
    target.btnConnect = (android.widget.Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v
        ) {
          target.reTry();
        }
      });
  }

  public static void reset(cn.aldevia.admin.karassnsecurity.fragment.AddHostFailFragment target) {
    target.btnConnect = null;
  }
}
