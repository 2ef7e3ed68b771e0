/*
 * Binds AddHostBaseActivity's title text, toolbar and fragment container from the layout by id.
 * Each view is required, so a missing id fails the injection, and reset clears all three
 * references.
 */
package cn.aldevia.admin.karassnsecurity.activity.addHost;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.aldevia.admin.karassnsecurity.R;

public class AddHostBaseActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.aldevia.admin.karassnsecurity.activity.addHost.AddHostBaseActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (TextView) view;
    view = finder.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    target.titleBar = (Toolbar) view;
    // The ll_main id maps to the field named container, so the id and the field name differ here.
    view = finder.findRequiredView(source, R.id.ll_main, "field 'container'");
    target.container = (FrameLayout) view;
  }

  public static void reset(cn.aldevia.admin.karassnsecurity.activity.addHost.AddHostBaseActivity target) {
    target.title = null;
    target.titleBar = null;
    target.container = null;
  }
}
