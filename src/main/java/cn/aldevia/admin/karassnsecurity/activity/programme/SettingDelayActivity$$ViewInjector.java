/*
 * Binds the arm and defence delay text views of the delay settings screen to the activity's
 * fields, and sets them back to null in reset.
 */
package cn.aldevia.admin.karassnsecurity.activity.programme;

import android.widget.TextView;

import butterknife.ButterKnife;

import cn.aldevia.admin.karassnsecurity.R;

public class SettingDelayActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final cn.aldevia.admin.karassnsecurity.activity.programme.SettingDelayActivity target, Object source) {
        // Each view is looked up with findRequiredView, which is given the field name to report if
        // its id is not found in source.
        target.tvArmText = (TextView) finder.findRequiredView(source, R.id.tv_arm_text, "field 'tvArmText'");
        target.tvDefenceText = (TextView) finder.findRequiredView(source, R.id.tv_defence_text, "field 'tvDefenceText'");
    }

    public static void reset(cn.aldevia.admin.karassnsecurity.activity.programme.SettingDelayActivity target) {
        target.tvArmText = null;
        target.tvDefenceText = null;
    }
}
