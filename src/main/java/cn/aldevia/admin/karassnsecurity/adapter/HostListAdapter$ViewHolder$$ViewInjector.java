/*
 * Binds the icon, name, Wi-Fi icon and status views of HostListAdapter.ViewHolder within one row,
 * and reset clears them. A missing id makes findRequiredView fail with the field's name.
 */
package cn.aldevia.admin.karassnsecurity.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.aldevia.admin.karassnsecurity.R;

public class HostListAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, HostListAdapter.ViewHolder target, Object source) {
    target.icon = (ImageView) finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.name = (TextView) finder.findRequiredView(source, R.id.name, "field 'name'");
    target.iconWifi = (ImageView) finder.findRequiredView(source, R.id.icon_wifi, "field 'iconWifi'");
    target.status = (TextView) finder.findRequiredView(source, R.id.status, "field 'status'");
  }

  public static void reset(HostListAdapter.ViewHolder target) {
    target.icon = null;
    target.name = null;
    target.iconWifi = null;
    target.status = null;
  }
}
