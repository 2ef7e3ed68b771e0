/*
 * Connecting screen of the add-host flow. It starts a Wi-Fi loading animation, passes the SSID and
 * password held by the host activity to a MulticastSmartLinker, and arms a 60-second timer. Linker
 * callbacks are posted onto handler. On completion it stops linking, cancels the timer and opens
 * the scan screen; if the timer fires first, it marks failure and opens the fail screen.
 * onDestroyView stops both the linker and the timer, so leaving the screen cancels either outcome.
 */
package cn.aldevia.admin.karassnsecurity.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.activity.addHost.AddHostBaseActivity;
import cn.aldevia.admin.karassnsecurity.utils.L;

import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;
import com.hiflying.smartlink.v7.MulticastSmartLinker;

public class AddHostConnectFragment extends BaseFragment implements OnSmartLinkListener {

    @InjectView(R.id.ivWifiLoading)
    ImageView ivWifiLoading;
    @InjectView(R.id.tvConnecting)
    TextView tvConnecting;

    private MulticastSmartLinker linker;
    private Handler handler;
    private boolean linking;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.activity_addhost_load, container, false);
        ButterKnife.inject(this, contentView);
        return contentView;
    }

    @Override
    protected void initView(View contentView) {

    }

    @Override
    public void onResume() {
        super.onResume();
        L.logInfo("connect", "onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        L.logInfo("connect", "onStart");
    }

    @Override
    protected void initData() {
        tvConnecting.setText(R.string.tips_connecting);
        ivWifiLoading.setImageResource(R.drawable.wifi_load_anim);
        AnimationDrawable anim = (AnimationDrawable) ivWifiLoading.getDrawable();
        anim.start();


        // The linker is the shared instance from getInstance, fetched once per fragment and reused
        // on later initData calls.
        if (linker == null) {
            linker = MulticastSmartLinker.getInstance();
        }
        // new Handler() binds to the looper of the calling thread, so the posted callbacks and the
        // timeout run on that thread.
        handler = new Handler();

        startConnect(getHostActivity().wifiSsid, getHostActivity().wifiPassword);

    }

    private void startConnect(String ssid, String password) {
        startSmartLink(ssid, password);
        // 60 * 1000L is 60000 ms. This timer is the only path to the fail screen, because
        // onTimeOut below just clears the flag.
        handler.postDelayed(timeoutTask, 60 * 1000L);
    }

    private void startSmartLink(String ssid, String password) {
        try {
            linker.setOnSmartLinkListener(this);
            // Passes the password stored on the activity and the ssid parameter. If starting
            // fails, the error is printed and linking stays false, while the 60-second timer
            // posted by startConnect still runs.
            linker.start(getActivity(), getHostActivity().wifiPassword, ssid);
            linking = true;
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onLinked(final SmartLinkedModule module) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String macAddress = module.getMac();
                L.logInfo("Search", "macAddress==" + macAddress);
                L.logInfo("Search", "ip==" + module.getModuleIP());
                // A null MAC leaves any earlier value on the activity untouched.
                if (macAddress != null) {
                    getHostActivity().macAddress = macAddress;
                }
            }
        });
    }

    @Override
    public void onCompleted() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                getHostActivity().isWifiConnected = true;
                // stopLinking removes timeoutTask, so a success within the 60 seconds never
                // reaches the fail screen.
                stopLinking();
                getHostActivity().showScanFragment();
            }
        });
    }

    @Override
    public void onTimeOut() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                linking = false;
            }
        });
    }

    private void stopLinking () {
        // Clearing the listener first detaches this fragment from the shared linker before it is
        // stopped.
        linker.setOnSmartLinkListener(null);
        linker.stop();
        handler.removeCallbacks(timeoutTask);
        linking = false;
    }

    private final Runnable timeoutTask = new Runnable() {

        @Override
        public void run() {
            getHostActivity().isWifiConnected = false;
            getHostActivity().showFailFragment();
        }
    };

    private AddHostBaseActivity getHostActivity() {
        return (AddHostBaseActivity) getActivity();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopLinking();
        handler.removeCallbacks(timeoutTask);
        ButterKnife.reset(this);
    }
}
