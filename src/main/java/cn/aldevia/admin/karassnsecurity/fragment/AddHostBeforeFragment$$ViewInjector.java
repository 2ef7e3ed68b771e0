/*
 * Binds the button with id btn in AddHostBeforeFragment to its go2Next method through a click
 * listener; reset has nothing to clear because no view is kept in a field.
 */
package cn.aldevia.admin.karassnsecurity.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cn.aldevia.admin.karassnsecurity.R;

public class AddHostBeforeFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.aldevia.admin.karassnsecurity.fragment.AddHostBeforeFragment target, Object source) {
    View view;
    // findRequiredView throws if the layout lacks this id, and the last argument names the binding
    // in that error.
    view = finder.findRequiredView(source, R.id.btn, "method 'go2Next'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v
        ) {
          target.go2Next();
        }
      });
  }

  public static void reset(cn.aldevia.admin.karassnsecurity.fragment.AddHostBeforeFragment target) {
  }
}
