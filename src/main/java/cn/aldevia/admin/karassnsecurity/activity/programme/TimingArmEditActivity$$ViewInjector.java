/*
 * Binds the six view fields of TimingArmEditActivity to their layout views and clears them again.
 * ButterKnife.inject on the activity calls inject, and reset undoes it.
 */
package cn.aldevia.admin.karassnsecurity.activity.programme;

import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.aldevia.admin.karassnsecurity.R;

public class TimingArmEditActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, TimingArmEditActivity target, Object source) {
    // findRequiredView looks each id up in source and fails with the quoted field name when the
    // view is absent, so all six ids must exist in the layout.
    target.tvArmText = (TextView) finder.findRequiredView(source, R.id.tv_arm_text, "field 'tvArmText'");
    target.layArm = (LinearLayout) finder.findRequiredView(source, R.id.lay_arm, "field 'layArm'");
    target.tvDisArmText = (TextView) finder.findRequiredView(source, R.id.tv_disarm_text, "field 'tvDisArmText'");
    target.layDisarm = (LinearLayout) finder.findRequiredView(source, R.id.lay_disarm, "field 'layDisarm'");
    target.tvCycleText = (TextView) finder.findRequiredView(source, R.id.tv_cycle_text, "field 'tvCycleText'");
    target.layCycle = (LinearLayout) finder.findRequiredView(source, R.id.lay_cycle, "field 'layCycle'");
  }

  /**
   * Setting the fields to null drops the activity's references to the views.
   */
  public static void reset(TimingArmEditActivity target) {
    target.tvArmText = null;
    target.layArm = null;
    target.tvDisArmText = null;
    target.layDisarm = null;
    target.tvCycleText = null;
    target.layCycle = null;
  }
}
