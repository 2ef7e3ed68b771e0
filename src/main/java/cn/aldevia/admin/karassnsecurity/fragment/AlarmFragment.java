/*
 * Lists the hosts known to HostManage and opens a host's alarm history when its row is tapped.
 * loadHosts fills the list when hosts exist and otherwise shows the empty-state layout, and
 * onHiddenChanged repeats that choice when the fragment is shown again. A local broadcast receiver
 * refreshes the adapter when devices change; it is registered in onActivityCreated and
 * unregistered in onDestroyView.
 */
package cn.aldevia.admin.karassnsecurity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnItemClick;

import cn.aldevia.admin.karassnsecurity.Const.Constant;
import cn.aldevia.admin.karassnsecurity.MyApp;
import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.activity.WarnListActivity;
import cn.aldevia.admin.karassnsecurity.adapter.HostListAdapter;
import cn.aldevia.admin.karassnsecurity.bean.Host;
import cn.aldevia.admin.karassnsecurity.manager.HostManage;
import cn.aldevia.admin.karassnsecurity.utils.L;

import java.util.ArrayList;

public class AlarmFragment extends Fragment {

    @InjectView(R.id.lvHost)
    ListView lvHost;
    @InjectView(R.id.lay_no_alarm)
    RelativeLayout layNoAlarm;
    @InjectView(R.id.layHistory)
    LinearLayout layHistory;
    /**
     * The list the adapter was built with; row positions index into it.
     */
    private ArrayList<Host> hostList;
    private HostListAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so layout_ attributes on the layout's root are not resolved
        // against a container.
        View v = inflater.inflate(R.layout.fragment_alarm, null);
        ButterKnife.inject(this, v);
        return v;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadHosts();
        // Paired with the unregister in onDestroyView, so each new view registers the receiver
        // again.
        registerRefreshReceiver();
    }

    private void registerRefreshReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.deviceChangedAction);
        MyApp.registerLocalReceiver(refreshReceiver,filter);
    }

    private void loadHosts() {
        hostList = HostManage.getInstance().getAllHosts();
        for (Host host : hostList) {
            L.logInfo("hostStatus", "status" + host.getState());
        }
        // Only a non-empty list gets an adapter; an empty one just switches which layout is
        // visible.
        if (hostList.size() > 0) {
            layHistory.setVisibility(View.VISIBLE);
            layNoAlarm.setVisibility(View.GONE);
            adapter = new HostListAdapter(getActivity(), hostList);
            lvHost.setAdapter(adapter);
        } else {
            layHistory.setVisibility(View.GONE);
            layNoAlarm.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, the rows are refreshed and the layout is chosen from
        // the current host count in HostManage, not from hostList.
        if (!hidden) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // These views are null after onDestroyView reset them, and in that case nothing is
            // touched.
            if (layHistory != null && layNoAlarm != null) {
                if (HostManage.getInstance().getAllHosts().size() > 0) {
                    layHistory.setVisibility(View.VISIBLE);
                    layNoAlarm.setVisibility(View.GONE);
                    // A first load with no hosts left the list without an adapter.
                    if (adapter == null) {
                        loadHosts();
                    }
                } else {
                    layHistory.setVisibility(View.GONE);
                    layNoAlarm.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @OnItemClick(R.id.lvHost)
    void onItemSelected(int position) {
        // The tapped host becomes the selected host in HostManage before WarnListActivity starts.
        HostManage.getInstance().setSelectedHost(hostList.get(position));
        startActivity(new Intent(getActivity(), WarnListActivity.class));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
        MyApp.unregisterLocalReceiver(refreshReceiver);
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the device-changed action is handled, and only once an adapter exists.
            if(intent.getAction().equals(Constant.deviceChangedAction)) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };
}
