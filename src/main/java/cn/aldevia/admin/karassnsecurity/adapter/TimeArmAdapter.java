/*
 * Lists timed arm and disarm schedules, one TimingArm per row, each showing its disarm time, arm
 * time, repeat days and an on/off switch. getView recycles rows through a ButterKnife-bound
 * ViewHolder, sets the switch from the schedule and colours the texts by the switch state. A tap
 * on the switch flips it, asks for a redraw and passes the new state and row position to the
 * listener from setSwitchListener. The adapter itself never writes to the TimingArm list.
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
import cn.aldevia.admin.karassnsecurity.bean.TimingArm;
import cn.aldevia.admin.karassnsecurity.utils.L;
import cn.aldevia.admin.karassnsecurity.utils.XlinkUtils;
import cn.aldevia.admin.karassnsecurity.widget.SwitchButton;

import java.util.List;

public class TimeArmAdapter extends BaseAdapter {

    private Context context;
    private List<TimingArm> arms;
    private TimerArmSwitchListener listener;
    private final LayoutInflater inflater;
    public TimeArmAdapter(Context context,List<TimingArm> arms){
        this.context=context;
        this.arms=arms;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The constructor does not check the list, so it must be non-null here.
        return arms.size();
    }

    @Override
    public Object getItem(int position) {
        return arms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            // A recycled row keeps its holder in the tag, so every text, colour and listener below
            // is set again for the current item.
            convertView= LayoutInflater.from(context).inflate(R.layout.timingarm_items,null);
            holder=new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }

        TimingArm arm=arms.get(position);
        // Both times are formatted with the %H:%M pattern.
        String  disarmTime=arm.getDisArmTime().format("%H:%M");
        String armTime=arm.getArmTime().format("%H:%M");
        holder.tvDisarmTime.setText(disarmTime);
        holder.tvArmTime.setText(armTime);
        holder.cbSwitch.setChecked(arm.isOpen());
        holder.tvCycleDate.setText(XlinkUtils.formatCycleDate(arm.getCycleDate()));
        // Colours follow the switch state just set from arm.isOpen(). When on, the labels are
        // black and the values colorContext; when off, all six texts are grey_context.
        if(holder.cbSwitch.isOpen()){
            holder.textView1.setTextColor(context.getResources().getColor(R.color.black));
            holder.textView2.setTextColor(context.getResources().getColor(R.color.black));
            holder.textview3.setTextColor(context.getResources().getColor(R.color.black));
            holder.tvDisarmTime.setTextColor(context.getResources().getColor(R.color.colorContext));
            holder.tvArmTime.setTextColor(context.getResources().getColor(R.color.colorContext));
            holder.tvCycleDate.setTextColor(context.getResources().getColor(R.color.colorContext));
        }else{
            holder.textView1.setTextColor(context.getResources().getColor(R.color.grey_context));
            holder.textView2.setTextColor(context.getResources().getColor(R.color.grey_context));
            holder.textview3.setTextColor(context.getResources().getColor(R.color.grey_context));
            holder.tvDisarmTime.setTextColor(context.getResources().getColor(R.color.grey_context));
            holder.tvArmTime.setTextColor(context.getResources().getColor(R.color.grey_context));
            holder.tvCycleDate.setTextColor(context.getResources().getColor(R.color.grey_context));
        }

        // The holder is copied into a final local so the anonymous listener can reach this row's
        // switch.
        final ViewHolder finalHolder = holder;
        holder.cbSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch toggles before the listener runs, so isOpen() already gives the new
                // state. notifyDataSetChanged only schedules a rebind, and at that rebind getView
                // sets the switch from arm.isOpen() again. The flipped state therefore lasts only
                // if the listener updates the TimingArm.
                finalHolder.cbSwitch.toggle();
                notifyDataSetChanged();
                // With no listener, the switch still flips on screen, but nothing outside the
                // adapter learns of it.
                if(listener!=null){
                    L.logInfo("isOpen","1345"+finalHolder.cbSwitch.isOpen());
                    listener.onSwitchChanged(finalHolder.cbSwitch.isOpen(), position);
                }
            }
        });
        return convertView;
    }


    static class ViewHolder {
        @InjectView(R.id.textView1)
        TextView textView1;
        @InjectView(R.id.textView2)
        TextView textView2;
        @InjectView(R.id.textview3)
        TextView textview3;
        @InjectView(R.id.tv_arm_time)
        TextView tvArmTime;
        @InjectView(R.id.tv_disarm_time)
        TextView tvDisarmTime;
        @InjectView(R.id.tv_cycle_date)
        TextView tvCycleDate;
        @InjectView(R.id.cb_switch)
        SwitchButton cbSwitch;

        ViewHolder(View view){
            ButterKnife.inject(this,view);
        }
    }

    public void setSwitchListener(TimerArmSwitchListener switchListener){
        this.listener=switchListener;
    }

    public interface TimerArmSwitchListener{
        void onSwitchChanged(boolean isChecked, int position);
    }
}
