/*
 * Binds the tvName and tvType fields of DetectorDeviceManageAdapter.ViewHolder to their views in a
 * row. findRequiredView fails with the field's name if either id is missing, and reset sets both
 * fields back to null.
 */
package cn.aldevia.admin.karassnsecurity.adapter;

import android.widget.TextView;

import butterknife.ButterKnife;

import cn.aldevia.admin.karassnsecurity.R;

public class DetectorDeviceManageAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, DetectorDeviceManageAdapter.ViewHolder target, Object source) {
    target.tvName = (TextView) finder.findRequiredView(source, R.id.tvName, "field 'tvName'");
    target.tvType = (TextView) finder.findRequiredView(source, R.id.tvType, "field 'tvType'");
  }

  public static void reset(DetectorDeviceManageAdapter.ViewHolder target) {
    target.tvName = null;
    target.tvType = null;
  }
}
