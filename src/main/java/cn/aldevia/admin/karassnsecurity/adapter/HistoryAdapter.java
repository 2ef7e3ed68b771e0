/*
 * Adapter that lists plain history entries, showing for each the selected host's name, the entry's
 * content and its time text. It has no view holder, so every getView call looks up the three
 * TextViews again with XlinkUtils.findView.
 */
package cn.aldevia.admin.karassnsecurity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.bean.HistoryInfo;
import cn.aldevia.admin.karassnsecurity.manager.HostManage;
import cn.aldevia.admin.karassnsecurity.utils.XlinkUtils;

import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<HistoryInfo>historyInfos;

    public HistoryAdapter(Context context, ArrayList<HistoryInfo> historyInfos) {
        this.context = context;
        this.historyInfos = historyInfos;
    }

    /**
     * Swaps in the given list by reference and redraws. Passing null empties the list, because
     * getCount treats null as zero rows.
     */
    public void setHistoryInfos(ArrayList<HistoryInfo> historyInfos){
        this.historyInfos = historyInfos;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return historyInfos!=null?historyInfos.size():0;
    }

    /**
     * Items are not exposed through the adapter: getItem gives null and every row id is 0, so
     * callers have to index their own list.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_history,null);
        }
        HistoryInfo historyInfo = historyInfos.get(position);
        TextView hostNameView = (TextView) XlinkUtils.findView(convertView,R.id.item_history_text1);
        TextView contentView = (TextView) XlinkUtils.findView(convertView,R.id.item_history_text2);
        TextView time = (TextView) XlinkUtils.findView(convertView,R.id.item_history_time);
        // The host name comes from HostManage's selected host, so it is the same on every row.
        hostNameView.setText(HostManage.getInstance().getSelectedHost().getName());
        contentView.setText(historyInfo.getContent());
        time.setText(historyInfo.getTime());
        return convertView;
    }
}
