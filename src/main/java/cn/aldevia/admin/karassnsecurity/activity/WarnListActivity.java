/*
 * Shows the alarm history of the currently selected host. onCreate binds the views and fires six
 * range queries through KCmdManage covering entries 1 to 30. It then shows a loading indicator and
 * registers a local receiver. Each broadcast that carries a history batch is merged into one
 * sorted list that backs the adapter, and the receiver stays registered until onDestroy.
 */
package cn.aldevia.admin.karassnsecurity.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.aldevia.admin.karassnsecurity.Const.Constant;
import cn.aldevia.admin.karassnsecurity.MyApp;
import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.adapter.ArmHistoryAdapter;
import cn.aldevia.admin.karassnsecurity.bean.ArmHistoryInfo;
import cn.aldevia.admin.karassnsecurity.manager.HostManage;
import cn.aldevia.admin.karassnsecurity.manager.KCmdManage;
import cn.aldevia.admin.karassnsecurity.utils.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WarnListActivity extends BaseActivity {

    @InjectView(R.id.lvArmHistory)
    ListView lvArmHistory;
    @InjectView(R.id.lay_no_alarm)
    TextView layNoAlarm;

    /**
     * Accumulates every batch received so far. The adapter shares this list, so updateHistory
     * changes it in place and then notifies the adapter rather than replacing it.
     */
    private List<ArmHistoryInfo> armHistories;
    /**
     * Created lazily on the first non-empty batch and null until then.
     */
    private ArmHistoryAdapter armHistoryAdapter;

    /**
     * Every matching broadcast hides the loading indicator before its payload is checked, so even
     * a null batch clears it.
     */
    private BroadcastReceiver alarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Constant.armHistoryStatusAction)) {
                hideLoading();
                L.logInfo("warn", "132");
                //处理报警历史
                List<ArmHistoryInfo> histories = (List<ArmHistoryInfo>) intent.getExtras().getSerializable(Constant.extraData);

                // A missing extra leaves the current list and visibility untouched.
                if (histories == null) {
                    return;
                }
                if (histories.size() == 0) {
                    if (lvArmHistory.getVisibility() == View.GONE) {
                        lvArmHistory.setVisibility(View.GONE);
                        layNoAlarm.setVisibility(View.VISIBLE);
                    }

                } else {
                    // Any non-empty batch switches the screen from the empty-state text to the
                    // list.
                    lvArmHistory.setVisibility(View.VISIBLE);
                    layNoAlarm.setVisibility(View.GONE);
                    //添加到listview中
                    updateHistory(histories);

                }

            }
        }
    };

    @Override
    public void initContent() {
        showTitle(HostManage.getInstance().getSelectedHost().getName());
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
        setContentView(R.layout.activity_warn_list);
        ButterKnife.inject(this);

        armHistories = new ArrayList<>();
        //历史记录，请求主机
        requestArmHistory();


        showLoading();
        //收到通知后，显示该主机的所有历史
        registerAlarmReceiver();

    }

    /**
     * 请求历史报警
     */
    private void requestArmHistory() {
        // Splits the first 30 history entries into six ranges of five (1 to 5, 6 to 10, up to 26
        // to 30); alarmReceiver merges whichever batches come back, in any order.
        KCmdManage.getInstance().sendQueryAlarmHistory(HostManage.getInstance().getSelectedHost(), 1, 5, null);
        KCmdManage.getInstance().sendQueryAlarmHistory(HostManage.getInstance().getSelectedHost(), 6, 10, null);
        KCmdManage.getInstance().sendQueryAlarmHistory(HostManage.getInstance().getSelectedHost(), 11, 15, null);
        KCmdManage.getInstance().sendQueryAlarmHistory(HostManage.getInstance().getSelectedHost(), 16, 20, null);
        KCmdManage.getInstance().sendQueryAlarmHistory(HostManage.getInstance().getSelectedHost(), 21, 25, null);
        KCmdManage.getInstance().sendQueryAlarmHistory(HostManage.getInstance().getSelectedHost(), 26, 30, null);
    }

    private void registerAlarmReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.armHistoryStatusAction);
        MyApp.registerLocalReceiver(alarmReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApp.unregisterLocalReceiver(alarmReceiver);
    }

    /**
     * 更新历史报警
     */
    private void updateHistory(List<ArmHistoryInfo> list) {
        // A batch is skipped only when every entry is already present according to
        // ArmHistoryInfo.equals. Otherwise the whole batch is appended and the list is re-sorted
        // with historyComparator, so the display order does not depend on the order batches
        // arrive.
        if (!armHistories.containsAll(list)) {
            armHistories.addAll(list);
            //对所有项目进行排序
            Collections.sort(armHistories, historyComparator);
            // The adapter is attached once with the shared list, and later batches only need
            // notifyDataSetChanged.
            if (armHistoryAdapter == null) {
                armHistoryAdapter = new ArmHistoryAdapter(this, armHistories);
                lvArmHistory.setAdapter(armHistoryAdapter);
            } else {
                armHistoryAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Delegates to ArmHistoryInfo.compareTo, so the list follows that class's natural ordering.
     */
    private Comparator<ArmHistoryInfo> historyComparator = new Comparator<ArmHistoryInfo>() {
        @Override
        public int compare(ArmHistoryInfo lhs, ArmHistoryInfo rhs) {
            return compareHistory(lhs, rhs);
        }

        public int compareHistory(ArmHistoryInfo lhs, ArmHistoryInfo rhs) {
            return lhs.compareTo(rhs);
        }
    };


}
