/*
 * Binds five views of the wireless alarm activity to its fields and attaches click handlers to the
 * two row layouts: the open row calls openWirelessAlarm and the code row calls openAlarmCode.
 * reset nulls all five fields so no view from a torn-down layout is kept.
 */
package cn.aldevia.admin.karassnsecurity.activity.programme;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.widget.SwitchButton;

public class AlarmWirelessActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.aldevia.admin.karassnsecurity.activity.programme.AlarmWirelessActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.alarm_settig_time_r, "field 'alarmSettigTimeR'");
    target.alarmSettigTimeR = (TextView) view;
    // The listener goes on this layout view. The switch bound below gets no listener, so a toggle
    // reaches the activity only through a click on this row.
    view = finder.findRequiredView(source, R.id.lay_alarm_open, "field 'layAlarmOpen' and method 'openWirelessAlarm'");
    target.layAlarmOpen = (RelativeLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.openWirelessAlarm();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_code, "field 'tvCode'");
    target.tvCode = (TextView) view;
    view = finder.findRequiredView(source, R.id.lay_alarm_code, "field 'layAlarmCode' and method 'openAlarmCode'");
    target.layAlarmCode = (RelativeLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.openAlarmCode();
        }
      });
    // Bound without a listener; its checked state changes only through the activity's own calls.
    view = finder.findRequiredView(source, R.id.switchBtn, "field 'switchBtn'");
    target.switchBtn = (SwitchButton) view;
  }

  public static void reset(cn.aldevia.admin.karassnsecurity.activity.programme.AlarmWirelessActivity target) {
    target.alarmSettigTimeR = null;
    target.layAlarmOpen = null;
    target.tvCode = null;
    target.layAlarmCode = null;
    target.switchBtn = null;
  }
}
