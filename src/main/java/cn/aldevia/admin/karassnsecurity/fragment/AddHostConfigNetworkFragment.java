/*
 * Network-setup screen of the add-host flow. onResume fills the label with the current Wi-Fi SSID,
 * or with a hint text when Wi-Fi is off. The connect button takes the typed password and that
 * SSID, stores both on the hosting activity and moves on to the connect screen. Tapping the scroll
 * area hides the soft keyboard.
 */
package cn.aldevia.admin.karassnsecurity.fragment;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTouch;

import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.activity.addHost.AddHostBaseActivity;
import cn.aldevia.admin.karassnsecurity.utils.XlinkUtils;
import cn.aldevia.admin.karassnsecurity.widget.ObserverPswEditText;

public class AddHostConfigNetworkFragment extends BaseFragment {

    @InjectView(R.id.tvWifiSSID)
    TextView tvWifiSSID;
    @InjectView(R.id.etHostPsw)
    ObserverPswEditText etHostPsw;
    @InjectView(R.id.btnConnect)
    Button btnConnect;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.activity_add_device, container, false);
        ButterKnife.inject(this, contentView);
        return contentView;
    }

    @Override
    protected void initView(View contentView) {
    }

    @Override
    protected void initData() {

    }

    @OnClick(R.id.btnConnect)
    public void connect() {
        if (XlinkUtils.isWifiConnected()) {
            String psw = etHostPsw.getText().toString().trim();
            String ssid = tvWifiSSID.getText().toString().trim();
            // Stops silently on an empty password, an empty SSID, or an SSID equal to the hint
            // string that onResume shows when Wi-Fi is off. If Wi-Fi is not connected at click
            // time, nothing happens at all.
            if (TextUtils.isEmpty(psw) || TextUtils.isEmpty(ssid) || ssid.equals(getString(R.string.not_wifi_hint))) return;

            // AddHostConnectFragment reads these activity fields, so they must be set before
            // showConnectFragment.
            getHostActivity().wifiPassword = psw;
            getHostActivity().wifiSsid = ssid;

            getHostActivity().showConnectFragment();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the label follows a network change made while the fragment was
        // paused.
        if (XlinkUtils.isWifiConnected()) {
            tvWifiSSID.setText(getWifiSsid());
        } else {
            tvWifiSSID.setText(getString(R.string.not_wifi_hint));
        }
    }

    private String getWifiSsid() {
        WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                String ssid = wifiInfo.getSSID();
                // the system reports the SSID wrapped in double quotes
                if (ssid.length() > 2 && ssid.charAt(0) == '"' && ssid.charAt(ssid.length() - 1) == '"') {
                    // For example, a reported "Home" with quotes becomes Home, while a bare name
                    // or a string of two characters or fewer is returned unchanged.
                    ssid = ssid.substring(1, ssid.length() - 1);
                }
                return ssid;
            }
        }
        // An empty result fails the empty-SSID check in connect, so the flow cannot advance.
        return "";
    }

    private AddHostBaseActivity getHostActivity() {
        return (AddHostBaseActivity) getActivity();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    /**
     * getCurrentFocus can be null when nothing has focus; the catch then prints the error and
     * leaves the keyboard as is. Every touch is consumed either way.
     */
    @OnTouch(R.id.layScroll)
    public boolean touch() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken() ,0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

}
