/*
 * Runs the add-host flow as one activity that swaps among step fragments: before, config network,
 * no wifi, connect, scan, fail and success. Each show method sets the same title, creates its
 * fragment on first use and then reuses that instance through replaceFragment, so a fragment's
 * state carries across repeated visits. Public fields hold the flow's shared state (wifi
 * credentials, MAC address, product id, resulting deviceId) for code outside this class. The
 * toolbar back arrow either leaves with a result or, from the fail and success steps, returns to
 * network configuration.
 */
package cn.aldevia.admin.karassnsecurity.activity.addHost;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.activity.BaseFragmentActivity;
import cn.aldevia.admin.karassnsecurity.fragment.AddHostBeforeFragment;
import cn.aldevia.admin.karassnsecurity.fragment.AddHostConfigNetworkFragment;
import cn.aldevia.admin.karassnsecurity.fragment.AddHostConnectFragment;
import cn.aldevia.admin.karassnsecurity.fragment.AddHostFailFragment;
import cn.aldevia.admin.karassnsecurity.fragment.AddHostNoWifiFragment;
import cn.aldevia.admin.karassnsecurity.fragment.AddHostScanFragment;
import cn.aldevia.admin.karassnsecurity.fragment.AddHostSuccessFragment;
import cn.aldevia.admin.karassnsecurity.utils.L;
import cn.aldevia.admin.karassnsecurity.utils.UIUtils;

public class AddHostBaseActivity extends BaseFragmentActivity {

    @InjectView(R.id.title)
    TextView title;
    @InjectView(R.id.titleBar)
    Toolbar titleBar;
    @InjectView(R.id.ll_main)
    FrameLayout container;

    private AddHostNoWifiFragment noWifiFragment;
    private AddHostConnectFragment connectFragment;
    private AddHostFailFragment failFragment;
    private AddHostSuccessFragment successFragment;
    private AddHostConfigNetworkFragment configNetworkFragment;
    private AddHostScanFragment scanFragment;

    private AddHostBeforeFragment beforeFragment;

    /**
     * Public progress flags, all false when the activity is created.
     */
    public boolean isWifiConnected = false;
    public boolean isDeviceFound = false;
    public boolean isNetworkConfigured = false;


    public String wifiPassword = "";
    public String macAddress="";
    public String wifiSsid="";
    public final String apiKey = "YOUR_API_KEY";
    public String MK3229_ID;
    /**
     * Stays -1 unless it is assigned from outside this class; finishWithResult always returns it,
     * so -1 reaches the caller when no id was set.
     */
    public int deviceId=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addhost_base);
        MK3229_ID = getString(R.string.product_id);

        ButterKnife.inject(this);

        // ButterKnife.inject must run before this call because setNavigationListener uses
        // titleBar.
        setNavigationListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentFragment is inherited from the base class. From any step other than fail
                // or success the back arrow ends the flow; from those two steps it restarts at
                // network configuration.
                if (currentFragment != failFragment && currentFragment != successFragment) {
                    finishWithResult();
                    // Failures such as no focused view are caught inside hideKeyboard.
                    hideKeyboard();
                } else {
                    showConfigNetworkFragment();
                }

            }
        });

        // The flow always starts at the before step.
        showBeforeFragment();
    }

    /**
     * Returns deviceId under the extra key add_devuce with result code 24, then closes the
     * activity.
     */
    public void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("add_devuce", deviceId);
        setResult(24, intent);
        finish();

    }

    private void hideKeyboard() {
        // getCurrentFocus() returns null when no view has focus; the resulting exception is caught
        // and only printed.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setTitleText(int id) {
        title.setText(UIUtils.getString(id));

    }

    private void setNavigationListener(View.OnClickListener listener) {
        titleBar.setNavigationIcon(R.mipmap.back_ic);
        titleBar.setNavigationOnClickListener(listener);
    }

    /**
     * All the show methods follow this pattern: same title, lazy creation, then replaceFragment
     * with a fixed tag.
     */
    private void showBeforeFragment() {
        setTitleText(R.string.title_add_host);
        if (beforeFragment == null) {
            beforeFragment = new AddHostBeforeFragment();
        }
        replaceFragment(beforeFragment, "addHostBeforeFragment");

    }

    public void showConfigNetworkFragment() {
        setTitleText(R.string.title_add_host);
        if (configNetworkFragment == null) {
            configNetworkFragment = new AddHostConfigNetworkFragment();
        }
        replaceFragment(configNetworkFragment, "addHostConfigNetworkFragment");
    }

    public void showNoWifiFragment() {
        setTitleText(R.string.title_add_host);
        if (noWifiFragment == null) {
            noWifiFragment = new AddHostNoWifiFragment();
        }
        replaceFragment(noWifiFragment, "addHostNoWifiFragment");

    }

    public void showConnectFragment() {
        setTitleText(R.string.title_add_host);
        if (connectFragment == null) {
            connectFragment = new AddHostConnectFragment();
        }
        replaceFragment(connectFragment, "addHostConnectFragment");
    }


    public void showScanFragment() {
        setTitleText(R.string.title_add_host);
        if (scanFragment == null) {
            scanFragment = new AddHostScanFragment();
        }
        replaceFragment(scanFragment, "addHostScanFragment");
    }

    public void showFailFragment() {
        setTitleText(R.string.title_add_host);
        if (failFragment == null) {
            failFragment = new AddHostFailFragment();
        }
        replaceFragment(failFragment, "addHostFailFragment");
    }

    public void showSuccessFragment() {
        setTitleText(R.string.title_add_host);
        if (successFragment == null) {
            successFragment = new AddHostSuccessFragment();
        }
        replaceFragment(successFragment, "addHostSuccessFragment");
    }


    /**
     * Touches that child views do not consume land here. The return value is whatever
     * hideSoftInputFromWindow reports, so tapping outside the inputs dismisses the keyboard.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        L.logInfo("touch", "hidden");

        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        boolean holdEvent;
        try {

            holdEvent = imm.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
        } catch (Exception e) {

            // With no focused view the token lookup throws, and the event falls back to default
            // handling.
            holdEvent = super.onTouchEvent(event);
        }
        return holdEvent;
    }
}
