/*
 * Shows an alert dialog for one notification record. The title is the name of the host matched by
 * the record's device id; the content, name and time come from parsing the record's content with
 * XlinkUtils.parseContent. The left button marks the record read and opens HomeActivity, the right
 * button only closes, and cancelling stops the ringtone too. Each button stops the ringtone itself
 * because dismiss does not fire the cancel listener. show refuses to display without a record or
 * once the Activity is finishing.
 */
package cn.aldevia.admin.karassnsecurity.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.aldevia.admin.karassnsecurity.MyApp;
import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.activity.HomeActivity;
import cn.aldevia.admin.karassnsecurity.bean.HistoryInfo;
import cn.aldevia.admin.karassnsecurity.bean.Host;
import cn.aldevia.admin.karassnsecurity.manager.HostManage;
import cn.aldevia.admin.karassnsecurity.manager.NotifyManage;
import cn.aldevia.admin.karassnsecurity.utils.XlinkUtils;

public class PushDialog extends Dialog{
    private final TextView typeView;
    private final TextView nameView;
    private final TextView contentView;
    private final TextView timeView;
    private final TextView titleView;
    private HistoryInfo historyInfo;
    private final LayoutInflater layoutInflater;
    private Context context;

    public PushDialog(final Context context, final HistoryInfo historyInfo) {
        super(context, R.style.Theme_dialog);
        this.historyInfo = historyInfo;
        this.context = context;

        layoutInflater = (LayoutInflater) MyApp.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = layoutInflater.inflate(R.layout.dialog_push, null);

        Button ivLeft = (Button) mView.findViewById(R.id.ivLeft);
        Button ivRight = (Button) mView.findViewById(R.id.ivRight);

        titleView = (TextView) mView.findViewById(R.id.tvTitle);
        nameView = (TextView) mView.findViewById(R.id.tvName);
        typeView = (TextView) mView.findViewById(R.id.tvType);
        contentView = (TextView) mView.findViewById(R.id.tvContent);
        timeView = (TextView) mView.findViewById(R.id.tvTime);

        Host host = HostManage.getInstance().getHostByDeviceId(this.historyInfo.getDeviceId());
        // A device id with no matching host gives an empty title rather than a failure.
        String homeName = host != null ? host.getName() : "";

        this.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                MyApp.getInstance().stopRingtone();
            }
        });

        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Marks read in three places (this record, the first entry of the NotifyManage
                // history list, and through markRead) before opening HomeActivity with extra
                // "index" set to 1.
                PushDialog.this.historyInfo.setRead(1);
                NotifyManage.getInstance().getHistory().get(0).setRead(1);
                NotifyManage.getInstance().markRead(PushDialog.this.historyInfo);
                Intent intent = new Intent(context,HomeActivity.class);
                intent.putExtra("index",1);
                context.startActivity(intent);
                MyApp.getInstance().stopRingtone();
            }
        });
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                MyApp.getInstance().stopRingtone();
            }
        });
        setContentView(mView);
        titleView.setText(homeName);
        // The content string is parsed separately for each of the three fields.
        contentView.setText(XlinkUtils.parseContent(PushDialog.this.historyInfo.getContent()).getContent());
        nameView.setText(XlinkUtils.parseContent(this.historyInfo.getContent()).getName());
        timeView.setText(XlinkUtils.parseContent(this.historyInfo.getContent()).getTime());

    }

    public void setTitle(String text){
        titleView.setText(text);
    }

    public void setContent(String content){
        contentView.setText(content);
    }

    public void setTime(String time){
        timeView.setText(time);
    }

    /**
     * Swaps in a new record on an existing dialog; unlike the constructor, it sets content and
     * time straight from the record without parsing, and leaves the name view as it was.
     */
    public void updateHistoryInfo(HistoryInfo info) {
        this.historyInfo = info;
        Host host = HostManage.getInstance().getHostByDeviceId(info.getDeviceId());
        String title = host != null ? host.getName() : "";
        setTitle(title);
        setContent(info.getContent());
        setTime(info.getTime());
    }

    @Override
    public void show() {
        // Needs context to be an Activity; skipping show while it is finishing keeps the dialog
        // from attaching to a window that is going away.
        if (historyInfo != null && !((Activity)context).isFinishing())
            super.show();
    }
}
