/*
 * Binds the scan fragment's loading image. inject looks up the required ivWifiLoading view in
 * source and stores it on the target, and reset clears that field when the view is torn down.
 */
package cn.aldevia.admin.karassnsecurity.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import cn.aldevia.admin.karassnsecurity.R;

public class AddHostScanFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.aldevia.admin.karassnsecurity.fragment.AddHostScanFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivWifiLoading, "field 'ivWifiLoading'");
    target.ivWifiLoading = (ImageView) view;
  }

  public static void reset(cn.aldevia.admin.karassnsecurity.fragment.AddHostScanFragment target) {
    target.ivWifiLoading = null;
  }
}
