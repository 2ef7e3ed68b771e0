/*
 * Binds WarnListActivity's history list and empty-state text from the layout by resource id.
 * findRequiredView fails the injection if either view is missing, and reset nulls both fields so
 * the activity drops its references to the views.
 */
package cn.aldevia.admin.karassnsecurity.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.aldevia.admin.karassnsecurity.R;

public class WarnListActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.aldevia.admin.karassnsecurity.activity.WarnListActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lvArmHistory, "field 'lvArmHistory'");
    target.lvArmHistory = (ListView) view;
    view = finder.findRequiredView(source, R.id.lay_no_alarm, "field 'layNoAlarm'");
    target.layNoAlarm = (TextView) view;
  }

  public static void reset(cn.aldevia.admin.karassnsecurity.activity.WarnListActivity target) {
    target.lvArmHistory = null;
    target.layNoAlarm = null;
  }
}
