/*
 * Binds the four TextView fields of ArmHistoryAdapter.ViewHolder to the views in one inflated row,
 * and reset clears them.
 */
package cn.aldevia.admin.karassnsecurity.adapter;

import android.widget.TextView;

import butterknife.ButterKnife;

import cn.aldevia.admin.karassnsecurity.R;

public class ArmHistoryAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, ArmHistoryAdapter.ViewHolder target, Object source) {
    target.tvDeviceName = (TextView) finder.findRequiredView(source, R.id.tvDeviceName, "field 'tvDeviceName'");
    // The field and id names differ here: tvDeviceType is bound to R.id.tvType. findRequiredView
    // fails with the field's name if an id is absent.
    target.tvDeviceType = (TextView) finder.findRequiredView(source, R.id.tvType, "field 'tvDeviceType'");
    target.tvMsgInfo = (TextView) finder.findRequiredView(source, R.id.tvMsgInfo, "field 'tvMsgInfo'");
    target.time = (TextView) finder.findRequiredView(source, R.id.time, "field 'time'");
  }

  public static void reset(ArmHistoryAdapter.ViewHolder target) {
    target.tvDeviceName = null;
    target.tvDeviceType = null;
    target.tvMsgInfo = null;
    target.time = null;
  }
}
