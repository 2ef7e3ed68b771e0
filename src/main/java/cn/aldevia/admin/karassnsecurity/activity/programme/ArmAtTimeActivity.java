/*
 * Edits the host's timed arm and disarm schedule. The list starts from TimerManager's timings and
 * is updated in place when the host answers the query sent in onCreate. Per-row switches and
 * results from TimingArmEditActivity also change it, and the toolbar menu item sends the whole
 * list back to the host. A general-status broadcast for cmdSetRecords then reports whether that
 * save succeeded.
 */
package cn.aldevia.admin.karassnsecurity.activity.programme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.aldevia.admin.karassnsecurity.Const.CmdConstant;
import cn.aldevia.admin.karassnsecurity.Const.Constant;
import cn.aldevia.admin.karassnsecurity.MyApp;
import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.activity.BaseActivity;
import cn.aldevia.admin.karassnsecurity.adapter.TimeArmAdapter;
import cn.aldevia.admin.karassnsecurity.bean.HostParseInfo;
import cn.aldevia.admin.karassnsecurity.bean.TimingArm;
import cn.aldevia.admin.karassnsecurity.manager.HostManage;
import cn.aldevia.admin.karassnsecurity.manager.KCmdManage;
import cn.aldevia.admin.karassnsecurity.manager.TimerManager;
import cn.aldevia.admin.karassnsecurity.utils.L;
import cn.aldevia.admin.karassnsecurity.utils.UIUtils;

import java.util.ArrayList;

public class ArmAtTimeActivity extends BaseActivity {

    private final String logTag = ArmAtTimeActivity.class.getSimpleName();
    private ArrayList<TimingArm> timingArms;
    /**
     * The row opened for editing. onActivityResult writes the returned timing back at this index,
     * so the index must stay valid between the click and the result.
     */
    private int selectedIndex;
    private TimeArmAdapter adapter;

    @InjectView(R.id.lv_timingarm_list)
    ListView listView;

    @Override
    public void initContent() {
        showTitle(getString(R.string.title_alarm_at_time));
        // Any menu item sends the full list, because the listener does not check which item was
        // clicked; the menu inflated in onCreateOptionsMenu supplies the items.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showLoading();
                KCmdManage.getInstance().sendTimingArms(HostManage.getInstance().getSelectedHost(), timingArms, null);
                return true;
            }
        });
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
        setContentView(R.layout.activity_alarm_at_time);

        ButterKnife.inject(this);
        showLoading();
        // This is the adapter's backing list. The receiver copies values into its existing
        // elements instead of replacing the list, so the adapter keeps seeing the same objects.
        timingArms = TimerManager.getInstance().getTimings();
        L.logInfo("alarm", timingArms.size() + "");
        for (TimingArm timingArm : timingArms) {
            L.logInfo("alarm", timingArm.toString());
        }
        initListView();
        registerActionReceiver();
        KCmdManage.getInstance().sendQueryTimers(HostManage.getInstance().getSelectedHost(), null);
    }

    private void registerActionReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.armAtTimeStatusAction);
        intentFilter.addAction(Constant.generalStatusAction);
        MyApp.registerLocalReceiver(receiver, intentFilter);
    }

    private void initListView() {
        adapter = new TimeArmAdapter(this, timingArms);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                Bundle bundle = new Bundle();
                bundle.putParcelable("timingArm", timingArms.get(position));
                L.logInfo(logTag, timingArms.get(position).toString());
                // Request code 3 pairs with the case in onActivityResult.
                openActivityForResultWithBundle(TimingArmEditActivity.class, bundle, 3);
            }
        });
        adapter.setSwitchListener(new TimeArmAdapter.TimerArmSwitchListener() {
            @Override
            public void onSwitchChanged(boolean isChecked, int position) {
                // Only the local copy changes; nothing reaches the host until the save menu item
                // is used.
                timingArms.get(position).setOpen(isChecked);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 3:
                // Only result code 32 carries an edited timing; any other result leaves the list
                // as it is. For example, tapping row 2 and then saving in the editor puts the
                // returned object at index 2.
                if (resultCode == 32) {
                    TimingArm timingArm = data.getParcelableExtra("timingArm");
                    timingArms.set(selectedIndex, timingArm);
                    adapter.notifyDataSetChanged();
                }

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApp.unregisterLocalReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Constant.armAtTimeStatusAction)) {
                hideLoading();
                ArrayList<TimingArm> receivedTimings = intent.getParcelableArrayListExtra(Constant.extraData);
                // Loops over the local list's size and copies four fields from the received entry
                // at the same index, so the received list must have at least as many entries.
                for (int i = 0; i < timingArms.size(); i++) {
                    timingArms.get(i).setArmTime(receivedTimings.get(i).getArmTime());
                    timingArms.get(i).setDisArmTime(receivedTimings.get(i).getDisArmTime());
                    timingArms.get(i).setOpen(receivedTimings.get(i).isOpen());
                    timingArms.get(i).setCycleDate(receivedTimings.get(i).getCycleDate());
                }
                adapter.notifyDataSetChanged();
            } else {
                // With this filter, any action other than armAtTimeStatusAction is
                // generalStatusAction. Replies for other command ids only hide the loading
                // indicator.
                hideLoading();
                HostParseInfo hostParse = (HostParseInfo) intent.getExtras().getSerializable(Constant.extraData);

                if (hostParse != null && hostParse.getGeneralId() == CmdConstant.CmdCode.cmdSetRecords) {
                    if (hostParse.getGeneralResult() == 0) {
                        showToast(UIUtils.getString(R.string.tips_save_success));
                    } else {
                        showToast(UIUtils.getString(R.string.tips_save_fail));
                    }
                }
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
