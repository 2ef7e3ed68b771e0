/*
 * Shows a list of area names, each with a check box, and tracks which positions are checked in a
 * map from position to Boolean. The map is a static field, so all instances and any caller of the
 * static getter share it, and each new adapter replaces it with one where every position is false.
 * Tapping a row flips its entry and its box, while setChecked and setCheckedFromArray write
 * entries from code and refresh the list. Callers read the result through getCheckedStates.
 */
package cn.aldevia.admin.karassnsecurity.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.aldevia.admin.karassnsecurity.R;

import java.util.HashMap;

public class MultiArmAreaAdapter extends BaseAdapter {
    private  Context context;
    private String[] areas;
    /**
     * Keys are row positions from 0 to areas.length - 1. getView and the click handler unbox the
     * stored value, so every shown position needs an entry.
     */
    private static HashMap<Integer, Boolean> checkedStates;

    public MultiArmAreaAdapter(Context context,String[] areas){
        this.areas=areas;
        this.context=context;
        checkedStates = new HashMap<>();
        initStates();
    }

    /**
     * Seeds false for each position, so no shown row looks up a missing key.
     */
    private void initStates() {
        for (int i=0;i<areas.length;i++) {
            getCheckedStates().put(i , false);
        }
    }



    @Override
    public int getCount() {
        return areas.length;
    }

    @Override
    public Object getItem(int position) {
        return areas[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        String name=areas[position];
        ViewHolder holder;
        final LayoutInflater inflater = LayoutInflater.from(context);
        if(convertView==null){
            convertView=inflater.inflate(R.layout.item_multi_arm_area,null);
            holder=new ViewHolder();
            holder.checkBox=(CheckBox)convertView.findViewById(R.id.cb);
            holder.layout=(RelativeLayout)convertView.findViewById(R.id.lay);
            holder.textView=(TextView)convertView.findViewById(R.id.txt);
            convertView.setTag(holder);
        }else {
            holder=(ViewHolder)convertView.getTag();
        }
        holder.textView.setText(name);
        // handle check box
        final ViewHolder clickHolder=holder;
        // The listener is replaced on every bind so that it toggles this row's entry. It sets the
        // holder's box directly instead of refreshing the whole list.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("adapter", "onClick");
                if(getCheckedStates().get(position)){
                    getCheckedStates().put(position,false);
                    setCheckedStates(getCheckedStates());
                }else{
                    getCheckedStates().put(position,true);
                    setCheckedStates(getCheckedStates());
                }
                clickHolder.checkBox.setChecked(getCheckedStates().get(position));
            }
        });
        holder.checkBox.setChecked(getCheckedStates().get(position));
        return convertView;
    }


    /**
     * An index outside the area range still adds a map key, but no row shows it.
     */
    public void setChecked(int index,boolean checked){
        getCheckedStates().put(index,checked);
        notifyDataSetChanged();
    }


   /**
    * Applies entries by position only when the array is no longer than areas; a longer array
    * changes nothing. 1 means checked and any other value unchecked, and positions past the
    * array's end keep their state: with three areas, {1, 0, 2} gives true, false, false.
    */
   public void setCheckedFromArray(int[] isChecked){
       if(isChecked.length<=areas.length){
           for(int i=0;i<isChecked.length;i++){
               if(isChecked[i]==1){
                   getCheckedStates().put(i,true);
               }else{
                   getCheckedStates().put(i,false);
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

    public static HashMap<Integer, Boolean> getCheckedStates() {
        return checkedStates;
    }

    public static void setCheckedStates(HashMap<Integer, Boolean> checkedStates) {
        MultiArmAreaAdapter.checkedStates = checkedStates;
    }
}
