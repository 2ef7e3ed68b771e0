/*
 * Screen shown when the add-host flow starts without Wi-Fi; its single button ends the whole
 * hosting activity instead of moving to another step.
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

public class AddHostNoWifiFragment extends BaseFragment {

    @InjectView(R.id.btnFinish)
    Button btnFinish;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.activity_addhost_no_wifi, container, false);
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

    @OnClick(R.id.btnFinish)
    public void complete() {
        getActivity().finish();
    }

}
