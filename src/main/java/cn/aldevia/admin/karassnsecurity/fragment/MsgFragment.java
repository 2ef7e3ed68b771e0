/*
 * Shows the stored notification history as a list sorted by HistoryInfo's own ordering, or an
 * empty-state layout when there are no entries. The list is re-sorted and redrawn on resume, when
 * the fragment is shown again, and when a local broadcast reports an unread-status or
 * device-push-status change. Tapping an unread entry marks it read both in the list and in
 * NotifyManage. The receiver is registered in onActivityCreated and unregistered in onDestroyView,
 * and pull to refresh and load more are switched off.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.aldevia.admin.karassnsecurity.Const.Constant;
import cn.aldevia.admin.karassnsecurity.MyApp;
import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.adapter.MsgAdapter;
import cn.aldevia.admin.karassnsecurity.bean.HistoryInfo;
import cn.aldevia.admin.karassnsecurity.manager.NotifyManage;
import cn.aldevia.admin.karassnsecurity.utils.L;
import cn.aldevia.admin.karassnsecurity.utils.UIUtils;
import cn.aldevia.admin.karassnsecurity.widget.pulltorefresh.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MsgFragment extends Fragment implements XListView.IXListViewListener {
	@InjectView(R.id.lvMsg) XListView lvMsg;
	@InjectView(R.id.layNoMsg) RelativeLayout layNoMsg;
	@InjectView(R.id.title)   TextView title;
	private ArrayList<HistoryInfo> msgList;
	private MsgAdapter adapter;
	/**
	 * Delegates to HistoryInfo.compareTo, so the displayed order is whatever that method defines.
	 */
	private Comparator<HistoryInfo> timeComparator = new Comparator<HistoryInfo>() {
		@Override
		public int compare(HistoryInfo lhs, HistoryInfo rhs) {
			return  compareByTime(lhs,rhs);
		}
		public int compareByTime(HistoryInfo lhs,HistoryInfo rhs){
			return lhs.compareTo(rhs);
		}
	};
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_msg,null);
		ButterKnife.inject(this,view);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		title.setText(UIUtils.getString(R.string.title_msg));
		msgList = NotifyManage.getInstance().getHistory();
		// The adapter must exist before refreshList below, which notifies it after sorting.
		adapter = new MsgAdapter(getActivity(),msgList);
		lvMsg.setAdapter(adapter);
		if(null!=msgList) {
			L.logInfo("msgSize","" + msgList.size());
		}
		adapter.setOnReadListener(new MsgAdapter.OnReadListener() {
			@Override
			public void onRead(int position) {
				// A read value of 0 means unread; entries already read are left alone, so repeated
				// taps do not mark them again.
				if (msgList.get(position).getRead() == 0) {
					msgList.get(position).setRead(1);
					NotifyManage.getInstance().markRead(msgList.get(position));
					adapter.notifyDataSetChanged();
				}
			}
		});
		lvMsg.setPullLoadEnable(false);
		lvMsg.setPullRefreshEnable(false);
		lvMsg.setXListViewListener(this);
		refreshList();
		registerRefreshReceiver();
	}
	private void registerRefreshReceiver(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constant.msgUnreadStatusAction);
		intentFilter.addAction(Constant.devicePushStatusAction);
		MyApp.registerLocalReceiver(refreshReceiver,intentFilter);
	}
	private void refreshList(){
		// Expects msgList to be non-null; sorting is done in place on msgList before the adapter
		// is told to redraw.
		if(msgList.size()<=0){
			layNoMsg.setVisibility(View.VISIBLE);
			lvMsg.setVisibility(View.GONE);
		}else{
			layNoMsg.setVisibility(View.GONE);
			lvMsg.setVisibility(View.VISIBLE);
			Collections.sort(msgList,timeComparator);
			adapter.notifyDataSetChanged();
		}
	}
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both actions lead to the same refresh; the filter lists only these two.
			if(intent.getAction().equals(Constant.msgUnreadStatusAction)){
				refreshList();
			}else if(intent.getAction().equals(Constant.devicePushStatusAction)){
				refreshList();
			}
		}
	};
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Showing a hidden fragment does not run onResume, so the list is refreshed here as well.
		if(!hidden){
			refreshList();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		refreshList();
	}
	
	/**
	 * Empty because pull refresh and load more are disabled in onActivityCreated.
	 */
	@Override
	public void onRefresh() {
	
	}
	
	@Override
	public void onLoadMore() {
	
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.reset(this);
		// Pairs with the registration in onActivityCreated, so a recreated view registers the
		// receiver again.
		MyApp.unregisterLocalReceiver(refreshReceiver);
	}
}
