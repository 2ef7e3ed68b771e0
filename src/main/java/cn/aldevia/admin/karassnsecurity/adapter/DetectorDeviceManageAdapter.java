/*
 * Adapter that shows detector devices as rows, each with a name and a type label. The type label
 * comes from a two-byte code on each DetectorDeviceInfo. That code is mapped to an entry of the
 * type_device string array, which is loaded once in the constructor. Rows are recycled through a
 * ViewHolder kept in the view's tag.
 */
package cn.aldevia.admin.karassnsecurity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.bean.DetectorDeviceInfo;
import cn.aldevia.admin.karassnsecurity.utils.UIUtils;

import java.util.List;

public class DetectorDeviceManageAdapter extends BaseAdapter {
    private Context context;
    private List<DetectorDeviceInfo> devices;

    /**
     * getView reads indexes 0 to 7, so the type_device array needs at least eight entries, in the
     * order the branches expect.
     */
    private final String[] typeNames;

    public DetectorDeviceManageAdapter(Context context, List<DetectorDeviceInfo> devices) {
        this.context = context;
        this.devices = devices;
        this.typeNames = UIUtils.getStringArray(R.array.type_device);
    }

    @Override
    public int getCount() {
        // The device list must be non-null, and its size is the row count.
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_detector_manager, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The byte pairs are matched in order and the first hit picks the label. For example, type
        // bytes 0x11, 0x31 show typeNames[2].
        byte[] type = devices.get(position).getType();
        // A null, short or unmatched type leaves tvType empty. Only the first two bytes are
        // compared.
        holder.tvType.setText("");
        if (type != null && type.length >= 2) {
            if (type[0] == (byte) 0x11 && type[1] == (byte) 0x00) {
                holder.tvType.setText(typeNames[0]);
            } else if (type[0] == (byte) 0x11 && type[1] == (byte) 0x30) {//住所
                holder.tvType.setText(typeNames[1]);
            } else if (type[0] == (byte) 0x11 && type[1] == (byte) 0x31) {//周界
                holder.tvType.setText(typeNames[2]);
            } else if (type[0] == (byte) 0x11 && type[1] == (byte) 0x20) {//求助-紧急按钮
                holder.tvType.setText(typeNames[3]);
            } else if (type[0] == (byte) 0x11 && type[1] == (byte) 0x01) {
                holder.tvType.setText(typeNames[4]);
            } else if (type[0] == (byte) 0x11 && type[1] == (byte) 0x10) {//火警
                holder.tvType.setText(typeNames[5]);
            } else if (type[0] == (byte) 0x11 && type[1] == (byte) 0x11) {//可燃气体
                holder.tvType.setText(typeNames[6]);
            } else if (type[0] == (byte)0x15 && type[1] == (byte)0x70) {
                holder.tvType.setText(typeNames[7]);
            }
        }
        // The name is set on every row whatever the type, so a recycled row always gets the
        // current device's name.
        holder.tvName.setText(devices.get(position).getName());
        return convertView;
    }

    /**
     * Keeps the two row views found by ButterKnife.inject, so recycled rows skip the lookup.
     */
    static class ViewHolder {
        @InjectView(R.id.tvName)
        TextView tvName;
        @InjectView(R.id.tvType)
        TextView tvType;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
