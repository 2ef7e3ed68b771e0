/*
 * Shows the days of the week as a list of check boxes and builds a repeat mask byte from the
 * user's taps. Each instance owns its own map of checked days, keyed by position, and the mask
 * passed to the constructor. Tapping a row flips that day's map entry and updates the mask through
 * XlinkUtils.updateRepeatMask, and getRepeatMask returns the mask after those taps. setChecked and
 * setCheckedFromArray change only the map, so row taps are the only way the mask changes.
 */
package cn.aldevia.admin.karassnsecurity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.utils.L;
import cn.aldevia.admin.karassnsecurity.utils.XlinkUtils;

import java.util.HashMap;

public class WeekAdapter extends BaseAdapter {
    private  Context context;
    private String[] days;
    /**
     * Starts as the caller's mask and is rewritten only from the click handler. The check boxes do
     * not start from it, because initStates sets every day unchecked.
     */
    private byte repeatMask;
    /**
     * Separate from MultiArmAreaAdapter's map, and one for each WeekAdapter.
     */
    private HashMap<Integer, Boolean> checkedStates;

    public WeekAdapter(Context context,byte repeatMask,String[] days){

        this.repeatMask=repeatMask;
        this.days=days;
        this.context=context;
        checkedStates = new HashMap<>();
        initStates();
    }

    /**
     * Every position gets false, so unboxing in getView never meets a missing key. For the boxes
     * to match repeatMask, the caller has to set them with setChecked or setCheckedFromArray
     * afterwards.
     */
    private void initStates() {
        for (int i=0;i<days.length;i++) {
            getCheckedStates().put(i , false);
        }
    }



    @Override
    public int getCount() {
        L.logInfo("getCount",""+days.length);
        return days.length;
    }

    @Override
    public Object getItem(int position) {
        return days[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        String name=days[position];
        WeekAdapter.ViewHolder holder;
        final LayoutInflater inflater = LayoutInflater.from(context);
        if(convertView==null){
            convertView=inflater.inflate(R.layout.item_multi_arm_area,null);
            holder=new ViewHolder();
            holder.checkBox=(CheckBox)convertView.findViewById(R.id.cb);
            holder.layout=(RelativeLayout)convertView.findViewById(R.id.lay);
            holder.textView=(TextView)convertView.findViewById(R.id.txt);
            convertView.setTag(holder);
        }else {
            holder=(WeekAdapter.ViewHolder)convertView.getTag();
        }
        holder.textView.setText(name);
        //handle check box
        final  WeekAdapter.ViewHolder  clickHolder=holder;
        // A fresh listener per bind captures this row's position. The map entry and the mask bit
        // for that position flip together, and the box is set directly without refreshing the
        // list.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getCheckedStates().get(position)){
                    getCheckedStates().put(position,false);
                    setCheckedStates(getCheckedStates());
                      repeatMask=XlinkUtils.updateRepeatMask(position,repeatMask,false);
                }else{
                    getCheckedStates().put(position,true);
                    setCheckedStates(getCheckedStates());
                   repeatMask=XlinkUtils.updateRepeatMask(position,repeatMask,true);

                }
                clickHolder.checkBox.setChecked(getCheckedStates().get(position));

            }
        });


        holder.checkBox.setChecked(getCheckedStates().get(position));

        return convertView;
    }


    /**
     * Changes only the map, not repeatMask. An index past the days adds a key that no row shows.
     */
    public void setChecked(int index,boolean checked){
        getCheckedStates().put(index,checked);
        notifyDataSetChanged();
    }


    public byte getRepeatMask(){
        return repeatMask;
    }
    /**
     * Applies only when the array is no longer than days; a longer array changes nothing. Value 1
     * checks a day and anything else unchecks it, days past the array's end keep their state, and
     * repeatMask is untouched: {0, 1} on seven days unchecks day 0, checks day 1 and leaves days 2
     * to 6.
     */
    public void setCheckedFromArray(int[] isChecked){
        if(isChecked.length<=days.length){
            for(int i=0;i<isChecked.length;i++){
                if(isChecked[i]==1){
                    getCheckedStates().put(i,true);
                }else{
                    getCheckedStates().put(i, false);
                }
            }
            notifyDataSetChanged();
        }
    }
    class ViewHolder{
        CheckBox checkBox;
        RelativeLayout layout;
        TextView textView;
    }

    public HashMap<Integer, Boolean> getCheckedStates() {
        return checkedStates;
    }

    /**
     * A replacement map needs a key for every position, or getView fails when it unboxes a null
     * value.
     */
    public void setCheckedStates(HashMap<Integer, Boolean> checkedStates) {
        this.checkedStates = checkedStates;
    }
}
