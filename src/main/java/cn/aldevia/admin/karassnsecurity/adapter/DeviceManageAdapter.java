/*
 * Adapter that shows each DeviceInfo's name beside a fixed remote-device label, reusing rows
 * through a ViewHolder kept in each row's tag.
 */
package cn.aldevia.admin.karassnsecurity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.bean.DeviceInfo;

import java.util.List;

/**
 * Lists remote controls by name, in the same row layout as the detector list.
 */
public class DeviceManageAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference; the list shows later changes only after notifyDataSetChanged.
     */
    private List<DeviceInfo> devices;

    public DeviceManageAdapter(Context context, List<DeviceInfo> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the layout root's own layout parameters are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_detector_manager, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder, which saves the findViewById lookups.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvName.setText(devices.get(position).getName());
        // The type column shows the same string for every device.
        holder.tvType.setText(R.string.txt_remote_device);
        return convertView;
    }

    static class ViewHolder {
        TextView tvName;
        TextView tvType;

        ViewHolder(View view) {
            tvName = (TextView) view.findViewById(R.id.tvName);
            tvType = (TextView) view.findViewById(R.id.tvType);
        }
    }
}
