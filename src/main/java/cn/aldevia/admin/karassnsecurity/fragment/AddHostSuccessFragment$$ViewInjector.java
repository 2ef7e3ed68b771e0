/*
 * Binds the success fragment's views. inject stores the required center text view and btnComplete
 * button on the target and routes button clicks to target.complete(), and reset nulls both fields.
 */
package cn.aldevia.admin.karassnsecurity.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.aldevia.admin.karassnsecurity.R;

public class AddHostSuccessFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.aldevia.admin.karassnsecurity.fragment.AddHostSuccessFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.center, "field 'center'");
    target.center = (TextView) view;
    view = finder.findRequiredView(source, R.id.btnComplete, "field 'btnComplete' and method 'complete'");
    target.btnComplete = (Button) view;
    // The listener captures target, so every click calls complete() on the fragment that was
    // injected.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.complete();
        }
      });
  }

  public static void reset(cn.aldevia.admin.karassnsecurity.fragment.AddHostSuccessFragment target) {
    target.center = null;
    target.btnComplete = null;
  }
}
