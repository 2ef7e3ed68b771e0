/*
 * Binds HomeArmActivity's area list: inject looks up lvArmArea in the given source and stores it
 * in the field, and reset sets that field back to null.
 */
package cn.aldevia.admin.karassnsecurity.activity.programme;

import android.widget.ListView;

import butterknife.ButterKnife;

import cn.aldevia.admin.karassnsecurity.R;

public class HomeArmActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final cn.aldevia.admin.karassnsecurity.activity.programme.HomeArmActivity target, Object source) {
        target.lvArmArea = (ListView)finder.findRequiredView(source, R.id.lvArmArea, "field 'lvArmArea'");
    }

    public static void reset(cn.aldevia.admin.karassnsecurity.activity.programme.HomeArmActivity target) {
        target.lvArmArea = null;
    }
}
