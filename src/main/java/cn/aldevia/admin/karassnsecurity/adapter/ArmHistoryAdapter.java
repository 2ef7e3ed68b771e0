/*
 * Adapter that lists alarm-history entries. Each row turns an ArmHistoryInfo's two-byte event code
 * into a message string and its six time bytes into a date-time text. It also shows the entry's
 * name and the currently selected host's name. Rows are recycled through a ViewHolder kept in the
 * view's tag. New entries are appended with addInfos, which refreshes the list.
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
import cn.aldevia.admin.karassnsecurity.bean.ArmHistoryInfo;
import cn.aldevia.admin.karassnsecurity.manager.HostManage;
import cn.aldevia.admin.karassnsecurity.utils.UIUtils;
import cn.aldevia.admin.karassnsecurity.utils.XlinkUtils;

import java.util.ArrayList;
import java.util.List;

public class ArmHistoryAdapter extends BaseAdapter{
    private Context context;
    /**
     * Held by reference: the constructor keeps the caller's list and addInfos appends to it in
     * place. The list may be null until addInfos creates it.
     */
    private List<ArmHistoryInfo> historyInfos;

    public ArmHistoryAdapter(Context context, List<ArmHistoryInfo> historyInfos) {
        this.context = context;
        this.historyInfos = historyInfos;
    }

    /**
     * Creates the list on first use, appends the given entries after any already held, and asks
     * the view to redraw.
     */
    public void addInfos(List<ArmHistoryInfo>infos){
        if (historyInfos == null) {
            historyInfos = new ArrayList<ArmHistoryInfo>();
        }
        historyInfos.addAll(infos);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return historyInfos!=null?historyInfos.size():0;
    }

    @Override
    public Object getItem(int position) {
        return historyInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A holder is inflated and bound only for a new row. A recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_arm_history,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ArmHistoryInfo historyInfo = historyInfos.get(position);
        if (historyInfo!=null) {
            // Only the first two bytes are compared, branch by branch in order, and the first
            // matching pair picks the message. For example, bytes 0x11, 0x10 select
            // txt_alarm_fire.
            byte[] eventCode = historyInfo.getEventCode();
            if((eventCode[0] == (byte) 0x34) && (eventCode[1] == 0x01)){
                holder.tvMsgInfo.setText(context.getResources().getString(R.string.txt_arm_home_off));
            }else if((eventCode[0] == (byte) 0x34) && (eventCode[1] == 0x41)){
                holder.tvMsgInfo.setText(context.getResources().getString(R.string.txt_arm_home));
            }else if((eventCode[0] == (byte) 0x14) && (eventCode[1] == 0x01)){
                holder.tvMsgInfo.setText(context.getResources().getString(R.string.txt_arm_cancel));
            }else if((eventCode[0]==(byte) 0x11) && (eventCode[1] == 0x21)){//报警
                holder.tvMsgInfo.setText(UIUtils.getString(R.string.txt_arm_arm_remote_ctr));
            }else if((eventCode[0]==(byte) 0x11) && (eventCode[1] == 0x30)){
                holder.tvMsgInfo.setText(UIUtils.getString(R.string.txt_arm_area));
            }else if((eventCode[0]==(byte) 0x11) && (eventCode[1] == 0x31)){
                holder.tvMsgInfo.setText(UIUtils.getString(R.string.txt_alarm_around));
            }else if((eventCode[0]==(byte) 0x11) && (eventCode[1] == 0x01)){
                holder.tvMsgInfo.setText(UIUtils.getString(R.string.txt_alarm_dns));
            }else if((eventCode[0]==(byte) 0x11) && (eventCode[1] == 0x20)){
                holder.tvMsgInfo.setText(UIUtils.getString(R.string.txt_alarm_urgent));
            }else if((eventCode[0]==(byte) 0x11) && (eventCode[1] == 0x10)){
                holder.tvMsgInfo.setText(UIUtils.getString(R.string.txt_alarm_fire));
            }else if((eventCode[0]==(byte) 0x11) && (eventCode[1] == 0x11)){
                holder.tvMsgInfo.setText(UIUtils.getString(R.string.txt_alarm_gas));
            }else if((eventCode[0]==(byte) 0x11) && (eventCode[1] == 0x00)){
                holder.tvMsgInfo.setText(UIUtils.getString(R.string.txt_alarm_treat));
            }else if((eventCode[0]==(byte) 0x35)&&(eventCode[1]==0x52)){//设防
                holder.tvMsgInfo.setText(UIUtils.getString(R.string.txt_detector_on));
            }else if((eventCode[0]==(byte) 0x15)&&(eventCode[1]==0x52)){//撤防
                holder.tvMsgInfo.setText(UIUtils.getString(R.string.txt_detector_off));
            }else if((eventCode[0]==(byte) 0x13&&(eventCode[1]==0x02))){//电量低
                holder.tvMsgInfo.setText(UIUtils.getString(R.string.txt_de_low_battery));
            }else if((eventCode[0]==(byte) 0x33)&&(eventCode[1]==0x02)){
                holder.tvMsgInfo.setText(UIUtils.getString(R.string.txt_det_low_bat_recovery));
            }else if((eventCode[0]==(byte)0x11&&(eventCode[1]==0x37))){//防拆报警
                holder.tvMsgInfo.setText(UIUtils.getString(R.string.txt_alarm_host_protect));
            }else if((eventCode[0]==(byte)0x13)&&(eventCode[1]==0x01)){//主机外部供电
                holder.tvMsgInfo.setText(UIUtils.getString(R.string.txt_ac_error));
            }else if((eventCode[0]==(byte)0x33&&(eventCode[1]==0x01))){
                holder.tvMsgInfo.setText(UIUtils.getString(R.string.txt_ac_recovery));
            }else if((eventCode[0]==(byte)0x13&&(eventCode[1]==0x02))){//主机电数低
                holder.tvMsgInfo.setText(UIUtils.getString(R.string.txt_host_low_bat));
            }else if((eventCode[0]==(byte)0x33&&(eventCode[1]==0x02))){
                holder.tvMsgInfo.setText(UIUtils.getString(R.string.txt_host_low_bat_recovery));
            }else {
                holder.tvMsgInfo.setText("");
            }
            // Expects at least six bytes. Each is passed through XlinkUtils.formatByte, and the
            // results are joined as a-b-c d:e:f.
            byte[] eventTime = historyInfo.getEventTime();
            holder.time.setText(XlinkUtils.formatByte(eventTime[0])+"-"+XlinkUtils.formatByte(eventTime[1])+"-"+XlinkUtils.formatByte(eventTime[2])
                    +" "+XlinkUtils.formatByte(eventTime[3])+":"+XlinkUtils.formatByte(eventTime[4])+":"+XlinkUtils.formatByte(eventTime[5]));
            // The type column shows the entry's name. The device-name column shows the selected
            // host's name, which is the same on every row.
            holder.tvDeviceType.setText(historyInfo.getName());
            holder.tvDeviceName.setText(HostManage.getInstance().getSelectedHost().getName());
        }
        return convertView;
    }

    /**
     * Holds the four row views found once by ButterKnife.inject, so getView skips the lookup on
     * recycled rows.
     */
    static class ViewHolder{
        @InjectView(R.id.tvDeviceName)
        TextView tvDeviceName;
        @InjectView(R.id.tvType)
        TextView tvDeviceType;
        @InjectView(R.id.tvMsgInfo)
        TextView tvMsgInfo;
        @InjectView(R.id.time)
        TextView time;
        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
