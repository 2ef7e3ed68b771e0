/*
 * Wires AddHostConfigNetworkFragment to its layout. It stores the SSID label, the password field
 * and the connect button in the fragment's fields, sends button clicks to connect and touches on
 * layScroll to touch. reset nulls the three fields once the view is destroyed.
 */
package cn.aldevia.admin.karassnsecurity.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cn.aldevia.admin.karassnsecurity.R;

public class AddHostConfigNetworkFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.aldevia.admin.karassnsecurity.fragment.AddHostConfigNetworkFragment target, Object source) {
    View view;
    target.tvWifiSSID = (android.widget.TextView) finder.findRequiredView(source, R.id.tvWifiSSID, "field 'tvWifiSSID'");
    target.etHostPsw = (cn.aldevia.admin.karassnsecurity.widget.ObserverPswEditText) finder.findRequiredView(source, R.id.etHostPsw, "field 'etHostPsw'");
    view = finder.findRequiredView(source, R.id.btnConnect, "field 'btnConnect' and method 'connect'");
    target.btnConnect = (android.widget.Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v
        ) {
          target.connect();
        }
      });
    // The scroll container is looked up but not stored; its listener returns whatever touch()
    // returns, and true consumes the event.
    view = finder.findRequiredView(source, R.id.layScroll, "method 'touch'");
    view.setOnTouchListener(
      new android.view.View.OnTouchListener() {
        @Override
        public boolean onTouch(
          android.view.View v, android.view.MotionEvent event
        ) {
          return target.touch();
        }
      });
  }

  /**
   * Only the stored references are cleared; the listeners set by inject are not removed here.
   */
  public static void reset(cn.aldevia.admin.karassnsecurity.fragment.AddHostConfigNetworkFragment target) {
    target.tvWifiSSID = null;
    target.etHostPsw = null;
    target.btnConnect = null;
  }
}
