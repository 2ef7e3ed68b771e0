/*
 * Binds the alarm list screen: inject looks up the host list, the empty-state layout and the
 * history layout as required views, and reset clears all three fields.
 */
package cn.aldevia.admin.karassnsecurity.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import cn.aldevia.admin.karassnsecurity.R;

public class AlarmFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.aldevia.admin.karassnsecurity.fragment.AlarmFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lvHost, "field 'lvHost' and method 'onItemSelected'");
    target.lvHost = (ListView) view;
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // Only the clicked position (p2) is passed on; the row view and row id are dropped, and
          // onItemSelected uses the position as an index into its host list.
          target.onItemSelected(p2);
        }
      });
    // ButterKnife puts the description string in the error it raises when this required view is
    // missing.
    view = finder.findRequiredView(source, R.id.lay_no_alarm, "field 'layNoAlarm'");
    target.layNoAlarm = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.layHistory, "field 'layHistory'");
    target.layHistory = (LinearLayout) view;
  }

  public static void reset(cn.aldevia.admin.karassnsecurity.fragment.AlarmFragment target) {
    target.lvHost = null;
    target.layNoAlarm = null;
    target.layHistory = null;
  }
}
