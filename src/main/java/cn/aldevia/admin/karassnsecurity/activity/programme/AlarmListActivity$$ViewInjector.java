/*
 * Binds the alarm list activity's view: inject looks up the required list view, stores it in the
 * activity field and routes each row click's position to Go2CatalogArm. reset clears the field so
 * the activity keeps no view reference after unbinding.
 */
package cn.aldevia.admin.karassnsecurity.activity.programme;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.aldevia.admin.karassnsecurity.R;

public class AlarmListActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.aldevia.admin.karassnsecurity.activity.programme.AlarmListActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lvAlarmList, "field 'lvAlarmList' and method 'Go2CatalogArm'");
    target.lvAlarmList = (ListView) view;
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // Only the row position is passed on; the parent, view and id arguments are dropped.
          target.Go2CatalogArm(p2);
        }
      });
  }

  public static void reset(cn.aldevia.admin.karassnsecurity.activity.programme.AlarmListActivity target) {
    target.lvAlarmList = null;
  }
}
