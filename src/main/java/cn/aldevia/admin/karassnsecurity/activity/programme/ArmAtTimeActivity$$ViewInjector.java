/*
 * Binds the timing-arm list view to the activity's listView field on inject and clears it on
 * reset. No listeners are attached here; item clicks are set up by the activity itself.
 */
package cn.aldevia.admin.karassnsecurity.activity.programme;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.aldevia.admin.karassnsecurity.R;

public class ArmAtTimeActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.aldevia.admin.karassnsecurity.activity.programme.ArmAtTimeActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv_timingarm_list, "field 'listView'");
    target.listView = (ListView) view;
  }

  public static void reset(cn.aldevia.admin.karassnsecurity.activity.programme.ArmAtTimeActivity target) {
    target.listView = null;
  }
}
