/*
 * Lets the user turn push messages on or off: onCreate shows the value saved under "push_open",
 * which is true when it was never saved, and each click on the row flips the switch and saves its
 * new state.
 */
package cn.aldevia.admin.karassnsecurity.activity;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.utils.SharedPreferencesUtil;
import cn.aldevia.admin.karassnsecurity.widget.SwitchButton;

/**
 * desc   :消息接收管理
 */
public class PushManageActivity extends BaseActivity {

    @InjectView(R.id.switchPush)
    SwitchButton switchPush;

    @Override
    public void initContent() {
        showTitle(getString(R.string.set_push));
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_manage);
        // Must come after setContentView so switchPush is bound before setChecked uses it.
        ButterKnife.inject(this);
        boolean isPush = SharedPreferencesUtil.getBoolean("push_open", true);
        switchPush.setChecked(isPush);
    }

    @OnClick(R.id.rlPush)
    public void switchPushManage(){
        // Toggled first so that isOpen then returns the new state, which is what gets saved.
        switchPush.toggle();
        SharedPreferencesUtil.putBoolean("push_open", switchPush.isOpen());

    }
}
