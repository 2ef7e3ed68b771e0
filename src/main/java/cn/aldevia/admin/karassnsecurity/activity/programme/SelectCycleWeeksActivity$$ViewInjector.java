/*
 * Binds the week ListView of the repeat-day picker to its activity field and sets it back to null
 * in reset.
 */
package cn.aldevia.admin.karassnsecurity.activity.programme;

import android.widget.ListView;

import butterknife.ButterKnife;

import cn.aldevia.admin.karassnsecurity.R;

public class SelectCycleWeeksActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final cn.aldevia.admin.karassnsecurity.activity.programme.SelectCycleWeeksActivity target, Object source) {
        // findRequiredView is given the field name to report if week_list is not found in source.
        target.weekList = (ListView) finder.findRequiredView(source, R.id.week_list, "field 'weekList'");
    }

    public static void reset(cn.aldevia.admin.karassnsecurity.activity.programme.SelectCycleWeeksActivity target) {
        target.weekList = null;
    }
}
