/*
 * Binds the five views of a message row to the fields of MsgAdapter.ViewHolder, and clears them
 * again. inject looks up each view by id in source through the Finder and casts it to the field's
 * type. reset sets every field back to null, so the holder no longer refers to the row's views.
 */
package cn.aldevia.admin.karassnsecurity.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.aldevia.admin.karassnsecurity.R;

public class MsgAdapter$ViewHolder$$ViewInjector {
  /**
   * Every lookup is required, so a layout without any one of these ids makes injection fail with
   * the quoted field description.
   */
  public static void inject(ButterKnife.Finder finder, final MsgAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvDeviceName, "field 'tvDeviceName'");
    target.tvDeviceName = (TextView) view;
    view = finder.findRequiredView(source, R.id.tvDeviceType, "field 'tvDeviceType'");
    target.tvDeviceType = (TextView) view;
    view = finder.findRequiredView(source, R.id.tvMsgInfo, "field 'tvMsgInfo'");
    target.tvMsgInfo = (TextView) view;
    view = finder.findRequiredView(source, R.id.btnRead, "field 'btnRead'");
    target.btnRead = (Button) view;
    view = finder.findRequiredView(source, R.id.time, "field 'time'");
    target.time = (TextView) view;
  }

  public static void reset(MsgAdapter.ViewHolder target) {
    target.tvDeviceName = null;
    target.tvDeviceType = null;
    target.tvMsgInfo = null;
    target.btnRead = null;
    target.time = null;
  }
}
