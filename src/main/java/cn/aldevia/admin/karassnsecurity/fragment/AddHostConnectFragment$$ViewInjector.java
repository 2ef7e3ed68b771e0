/*
 * Stores the loading image and the connecting label of AddHostConnectFragment in its fields;
 * findRequiredView throws if either id is absent, and reset sets both back to null.
 */
package cn.aldevia.admin.karassnsecurity.fragment;

import butterknife.ButterKnife;

import cn.aldevia.admin.karassnsecurity.R;

public class AddHostConnectFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.aldevia.admin.karassnsecurity.fragment.AddHostConnectFragment target, Object source) {
    target.ivWifiLoading = (android.widget.ImageView) finder.findRequiredView(source, R.id.ivWifiLoading, "field 'ivWifiLoading'");
    target.tvConnecting = (android.widget.TextView) finder.findRequiredView(source, R.id.tvConnecting, "field 'tvConnecting'");
  }

  public static void reset(cn.aldevia.admin.karassnsecurity.fragment.AddHostConnectFragment target) {
    target.ivWifiLoading = null;
    target.tvConnecting = null;
  }
}
