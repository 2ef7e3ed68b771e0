/*
 * Failure screen of the add-host flow, which AddHostConnectFragment opens when its 60-second timer
 * runs out. Its single button sends the user back to the network-setup screen, where the SSID and
 * password are entered again before another attempt.
 */
package cn.aldevia.admin.karassnsecurity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.activity.addHost.AddHostBaseActivity;

public class AddHostFailFragment extends BaseFragment {

    @InjectView(R.id.btnConnect)
    Button btnConnect;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.activity_addhost_fail, container, false);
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
    public void reTry() {
        getHostActivity().showConfigNetworkFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    private AddHostBaseActivity getHostActivity() {
        return (AddHostBaseActivity) getActivity();
    }

}
