/*
 * Adapter that lists hosts with their names and an online or offline look. The look is chosen from
 * each Host's state value. Rows are recycled through a ViewHolder kept in the view's tag. More
 * hosts are added with addHosts, which refreshes the list.
 */
package cn.aldevia.admin.karassnsecurity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.bean.Host;
import cn.aldevia.admin.karassnsecurity.utils.L;
import cn.aldevia.admin.karassnsecurity.utils.UIUtils;

import java.util.ArrayList;

public class HostListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Host> hosts;

    public HostListAdapter(Context context, ArrayList<Host> hosts) {
        this.context = context;
        this.hosts = hosts;
    }

    /**
     * Adds nothing when hosts already contains every given host, which includes an empty list.
     * Otherwise all given hosts are appended, so with hosts [A, B] and selectHosts [B, C] the list
     * becomes [A, B, B, C]. The view is redrawn in every case.
     */
    public void addHosts(ArrayList<Host> selectHosts){
        if (!hosts.containsAll(selectHosts)) {
            if (selectHosts!=null&&selectHosts.size()>0) {
                hosts.addAll(selectHosts);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return hosts!=null?hosts.size():0;
    }

    @Override
    public Object getItem(int position) {
        return hosts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device_list,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Host host = hosts.get(position);
        if (host != null) {
            holder.name.setText(host.getName());
            int state = host.getState();
            L.logInfo("hostListAdapter","state=="+state);
            // State 0 gives the online look and any other value gives the offline one. Both
            // branches set the same five properties, so a recycled row keeps nothing from its
            // previous host.
            if (state == 0) {
                holder.status.setText(UIUtils.getString(R.string.txt_online));
                holder.icon.setBackgroundResource(R.mipmap.home_device_list_pic);
                holder.iconWifi.setBackgroundResource(R.mipmap.home_wifi_ic_light);
                holder.status.setTextColor(UIUtils.getColor(R.color.colorContext));
                holder.name.setTextColor(UIUtils.getColor(R.color.black));
            } else {
                holder.status.setText(UIUtils.getString(R.string.txt_offline));
                holder.icon.setBackgroundResource(R.mipmap.home_device_list_grey_pic);
                holder.iconWifi.setBackgroundResource(R.mipmap.home_wifi_ic_grey);
                holder.status.setTextColor(UIUtils.getColor(R.color.grey_context));
                holder.name.setTextColor(UIUtils.getColor(R.color.grey_context));
            }
        }
        return convertView;
    }

    /**
     * Caches the four row views found by ButterKnife.inject for reuse in getView.
     */
    static class ViewHolder{
        @InjectView(R.id.icon)
        ImageView icon;
        @InjectView(R.id.name)
        TextView name;
        @InjectView(R.id.icon_wifi)
        ImageView iconWifi;
        @InjectView(R.id.status)
        TextView status;
        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
