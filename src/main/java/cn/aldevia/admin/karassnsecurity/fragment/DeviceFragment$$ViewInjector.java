/*
 * Binds the four views of the DeviceFragment layout to the fragment's fields and clears them
 * again; ButterKnife.inject runs inject when the view is created, and ButterKnife.reset runs reset
 * when the view is destroyed.
 */
package cn.aldevia.admin.karassnsecurity.fragment;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.widget.swipemenulist.SwipeMenuListView;

public class DeviceFragment$$ViewInjector {
  /**
   * Each lookup uses findRequiredView, so a missing id fails at this point instead of leaving a
   * null field. The quoted text names the field in that failure message.
   */
  public static void inject(ButterKnife.Finder finder, final DeviceFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.topBar, "field 'topBar'");
    target.topBar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (TextView) view;
    view = finder.findRequiredView(source, R.id.lvDevice, "field 'lvHostList'");
    target.lvHostList = (SwipeMenuListView) view;
    view = finder.findRequiredView(source, R.id.lay_no_device, "field 'layNoDevice'");
    target.layNoDevice = (RelativeLayout) view;
  }

  public static void reset(DeviceFragment target) {
    target.topBar = null;
    target.title = null;
    target.lvHostList = null;
    target.layNoDevice = null;
  }
}
