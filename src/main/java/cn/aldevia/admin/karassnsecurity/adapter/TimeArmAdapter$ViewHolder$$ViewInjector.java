/*
 * Binds the seven views of a timed-arm row to the fields of TimeArmAdapter.ViewHolder, and clears
 * them again. These are three labels, the arm and disarm time texts, the cycle-date text and the
 * SwitchButton. inject finds each view by id in source and casts it, and reset sets every field to
 * null.
 */
package cn.aldevia.admin.karassnsecurity.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.widget.SwitchButton;

public class TimeArmAdapter$ViewHolder$$ViewInjector {
  /**
   * Each lookup is required, so a layout without any of these ids makes injection fail with the
   * quoted field description. The casts also need each id to name a view of the field's type.
   */
  public static void inject(ButterKnife.Finder finder, final TimeArmAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textView1, "field 'textView1'");
    target.textView1 = (TextView) view;
    view = finder.findRequiredView(source, R.id.textView2, "field 'textView2'");
    target.textView2 = (TextView) view;
    view = finder.findRequiredView(source, R.id.textview3, "field 'textview3'");
    target.textview3 = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_arm_time, "field 'tvArmTime'");
    target.tvArmTime = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_disarm_time, "field 'tvDisarmTime'");
    target.tvDisarmTime = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_cycle_date, "field 'tvCycleDate'");
    target.tvCycleDate = (TextView) view;
    view = finder.findRequiredView(source, R.id.cb_switch, "field 'cbSwitch'");
    target.cbSwitch = (SwitchButton) view;
  }

  public static void reset(TimeArmAdapter.ViewHolder target) {
    target.textView1 = null;
    target.textView2 = null;
    target.textview3 = null;
    target.tvArmTime = null;
    target.tvDisarmTime = null;
    target.tvCycleDate = null;
    target.cbSwitch = null;
  }
}
