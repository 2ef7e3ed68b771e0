/*
 * Shows the final page of adding a host. onCreateView inflates and injects the layout, and the
 * view-setup hooks are left empty. The complete button asks the hosting AddHostBaseActivity to
 * finish with its result, and onDestroyView resets the injected views.
 */
package cn.aldevia.admin.karassnsecurity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.activity.addHost.AddHostBaseActivity;

public class AddHostSuccessFragment extends BaseFragment {

    @InjectView(R.id.center)
    TextView center;
    @InjectView(R.id.btnComplete)
    Button btnComplete;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_addhost_success,container,false);
        ButterKnife.inject(this,v);
        return v;
    }

    @Override
    protected void initView(View v) {

    }

    @Override
    protected void initData() {

    }

    /**
     * The cast requires the hosting activity to be an AddHostBaseActivity.
     */
    @OnClick (R.id.btnComplete)
    public void complete(){
        ((AddHostBaseActivity)getActivity()).finishWithResult();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }
}
