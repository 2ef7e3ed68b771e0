/*
 * Shows every known host in a list. When the user taps a row whose host state is 0, that host
 * becomes the selected one and the catalog arm screen opens with its MAC address. The MAC of the
 * host that was selected when the screen opened is kept in deviceMac, and onResume selects that
 * host again, so coming back from a child screen undoes the selection the tap made. A local
 * device-changed broadcast refreshes the list; the receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package cn.aldevia.admin.karassnsecurity.activity.programme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnItemClick;

import cn.aldevia.admin.karassnsecurity.Const.Constant;
import cn.aldevia.admin.karassnsecurity.MyApp;
import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.activity.BaseActivity;
import cn.aldevia.admin.karassnsecurity.adapter.HostListAdapter;
import cn.aldevia.admin.karassnsecurity.bean.Host;
import cn.aldevia.admin.karassnsecurity.manager.HostManage;
import cn.aldevia.admin.karassnsecurity.utils.L;

import java.util.ArrayList;

public class AlarmListActivity extends BaseActivity {
    @InjectView(R.id.lvAlarmList)
    ListView lvAlarmList;
    /**
     * The adapter is built on this same list reference, and Go2CatalogArm indexes it by row
     * position, so both must see the same order.
     */
    private ArrayList<Host> hostList;

    private String deviceMac;
    private HostListAdapter adapter;
    @Override
    public void initContent() {
        showTitle(getString(R.string.title_alarm_list));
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
        setContentView(R.layout.activity_alarm_list);
        ButterKnife.inject(this);
        // A host must already be selected when this screen starts; with none, this call chain
        // throws a NullPointerException.
        deviceMac = HostManage.getInstance().getSelectedHost().getMacAddress();
        L.logInfo("currentMac123", deviceMac);
        hostList = HostManage.getInstance().getAllHosts();
        adapter = new HostListAdapter(this,hostList);
        lvAlarmList.setAdapter(adapter);

        registerActionReceiver();
    }
    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.deviceChangedAction);
        MyApp.registerLocalReceiver(receiver,filter);
    }

    @OnItemClick(R.id.lvAlarmList)
    public void Go2CatalogArm(int position) {

        // Only state 0 leads anywhere; taps on hosts in any other state do nothing.
        switch (hostList.get(position).getState()){
            case 0:
            {
                HostManage.getInstance().setSelectedHost(hostList.get(position));
                Bundle bundle = new Bundle();
                bundle.putString("deviceMac", hostList.get(position).getMacAddress());
                openActivityWithBundle(CatalogArmActivity.class,bundle);
                L.logInfo("currentMac",hostList.get(position).getMacAddress());
                break;
            }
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
            // Only redraws rows from the existing list; hostList itself is not reloaded here.
            if (intent.getAction().equals(Constant.deviceChangedAction)) {
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Selects again the host whose MAC was saved at creation, undoing the selection
        // Go2CatalogArm made before it opened the child screen.
        HostManage.getInstance().setSelectedHost(HostManage.getInstance().getHost(deviceMac));
        L.logInfo("currentMac",deviceMac);
    }

}
