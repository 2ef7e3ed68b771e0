/*
 * Feeds a ListView with message history entries, one row per HistoryInfo, and reports taps on a
 * row's read button to a listener. The adapter keeps the caller's list and appends to it through
 * addItems and addItem, which refresh the list only when they add something. getView recycles rows
 * through a ViewHolder that ButterKnife binds. It fills in the title and the device type, message
 * text and time parsed from the entry's content, then styles the button by read state. The click
 * handler reads the listener field at tap time, so setOnReadListener works before or after rows
 * are shown.
 */
package cn.aldevia.admin.karassnsecurity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.bean.HistoryInfo;
import cn.aldevia.admin.karassnsecurity.utils.UIUtils;
import cn.aldevia.admin.karassnsecurity.utils.XlinkUtils;

import java.util.List;

public class MsgAdapter  extends BaseAdapter{

    private Context context;
    private List<HistoryInfo> items;
    private  OnReadListener readListener;
    public MsgAdapter(Context context,List<HistoryInfo> items){
        this.context=context;
        this.items=items;
    }
    /**
     * The batch is added only if some element is not already present by equals, and an empty batch
     * always counts as contained. When any element is new, the whole batch is appended, so [A]
     * plus [A, B] gives [A, A, B].
     */
    public void addItems(List<HistoryInfo> newItems){
        if(!items.containsAll(newItems)){
            items.addAll(newItems);
            notifyDataSetChanged();
        }
    }

    public void addItem(HistoryInfo item){
        if(!items.contains(item)){
            items.add(item);
            notifyDataSetChanged();
        }
    }
    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so a row's id is its index and not a property of the entry.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its holder stored as the view's tag. A recycled row reuses
        // that tag, so every binding below must overwrite what the previous item left.
        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.item_msg,null);
            holder=new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }

        HistoryInfo item=items.get(position);
        // A null entry skips all binding, and a recycled row then keeps showing its previous
        // content.
        if(item!=null){
            String title=item.getTitle();
            if(TextUtils.isEmpty(title)){
                holder.tvDeviceName.setText("");
            }else{
                holder.tvDeviceName.setText(title);
            }
            // Each of these three lines parses the same content string again with
            // XlinkUtils.parseContent.
            holder.tvDeviceType.setText(XlinkUtils.parseContent(item.getContent()).getDeviceType());
            holder.tvMsgInfo.setText(XlinkUtils.parseContent(item.getContent()).getMsgInfo());
            holder.time.setText(XlinkUtils.parseContent(item.getContent()).getTime());

            // Only read == 1 counts as read; 0 or any other value gets the unread text, background
            // and white text.
            if(item.getRead()==1){
                holder.btnRead.setText(UIUtils.getString(R.string.txt_msg_read));
                holder.btnRead.setBackgroundResource(R.drawable.btn_msg_knowed);
                holder.btnRead.setTextColor(UIUtils.getColor(R.color.grey_bottom_tab));
            }else{
                holder.btnRead.setText(UIUtils.getString(R.string.txt_i_know));
                holder.btnRead.setBackgroundResource(R.drawable.btn_msg_unknow);
                holder.btnRead.setTextColor(UIUtils.getColor(R.color.white));
            }

            // A new listener is set on each bind so that it captures this row's position. A null
            // adapter listener makes the tap do nothing.
            holder.btnRead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   if(readListener!=null){
                       readListener.onRead(position);
                   }
                }
            });
        }
        return convertView;
    }

    static class ViewHolder {
        @InjectView(R.id.tvDeviceName)
        TextView tvDeviceName;
        @InjectView(R.id.tvDeviceType)
        TextView tvDeviceType;
        @InjectView(R.id.tvMsgInfo)
        TextView tvMsgInfo;
        @InjectView(R.id.btnRead)
        Button btnRead;
        @InjectView(R.id.time)
        TextView time;
        ViewHolder(View view){
            ButterKnife.inject(this,view);
        }
    }
    public void setOnReadListener(OnReadListener readListener){
        this.readListener=readListener;
    }
    public interface OnReadListener{
         void onRead(int position);
    }

}
