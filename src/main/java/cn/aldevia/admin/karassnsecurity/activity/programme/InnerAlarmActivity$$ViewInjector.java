/*
 * Binds InnerAlarmActivity's two lists: inject looks up lvVol and lvDuration in the source and
 * stores them, and reset sets both fields back to null. Both lookups are required, so a layout
 * missing either view fails injection.
 */
package cn.aldevia.admin.karassnsecurity.activity.programme;

import android.widget.ListView;

import butterknife.ButterKnife;

import cn.aldevia.admin.karassnsecurity.R;

public class InnerAlarmActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final cn.aldevia.admin.karassnsecurity.activity.programme.InnerAlarmActivity target, Object source) {
        target.lvVol = (ListView)finder.findRequiredView(source, R.id.lvVol, "field 'lvVol'");
        target.lvDuration = (ListView)finder.findRequiredView(source, R.id.lvDuration, "field 'lvDuration'");
    }

    public static void reset(cn.aldevia.admin.karassnsecurity.activity.programme.InnerAlarmActivity target) {
        target.lvVol = null;
        target.lvDuration = null;
    }
}
