/*
 * First screen of the add-host flow. It shows one button that, when pressed, checks whether Wi-Fi
 * is connected and asks the hosting activity to show either the network-setup screen or the
 * no-Wi-Fi screen.
 */
package cn.aldevia.admin.karassnsecurity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.activity.addHost.AddHostBaseActivity;
import cn.aldevia.admin.karassnsecurity.utils.XlinkUtils;

public class AddHostBeforeFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.activity_addhost_is_wifi, container, false);
        ButterKnife.inject(this, contentView);
        return contentView;
    }

    @Override
    protected void initView(View contentView) {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    /**
     * The check runs at click time, so switching Wi-Fi on or off while this screen is open changes
     * where the button leads.
     */
    @OnClick(R.id.btn)
    public void go2Next() {
        if (XlinkUtils.isWifiConnected()) {
            getHostActivity().showConfigNetworkFragment();
        } else {
            getHostActivity().showNoWifiFragment();
        }
    }

    /**
     * The fragment must sit inside an AddHostBaseActivity, or this cast throws ClassCastException.
     */
    private AddHostBaseActivity getHostActivity() {
        return (AddHostBaseActivity) getActivity();
    }

}
