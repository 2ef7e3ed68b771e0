/*
 * Shows an incoming alert over the lock screen. It reads a serialized HistoryInfo from the
 * "history" extra in onCreate or onNewIntent, fills four text views from it and wakes the screen.
 * The alarm sound starts in onResume and stops in onStop. ignore marks the entry read and opens
 * the home screen's message tab, while got only closes the dialog.
 */
package cn.aldevia.admin.karassnsecurity.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.aldevia.admin.karassnsecurity.MyApp;
import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.bean.HistoryInfo;
import cn.aldevia.admin.karassnsecurity.manager.NotifyManage;
import cn.aldevia.admin.karassnsecurity.utils.XlinkUtils;

public class PushDialogActivity extends Activity {

    @InjectView(R.id.tvContent)
    TextView tvContent;
    @InjectView(R.id.tvTime)
    TextView tvTime;
    @InjectView(R.id.tvTitle)
    TextView title;
    @InjectView(R.id.tvName)
    TextView tvName;

    /**
     * Holds the wake lock that acquireScreenWakeLock creates; that method releases the lock itself
     * straight away.
     */
    private PowerManager.WakeLock wakeLock ;
    /**
     * The alert on display; ignore marks it read, so it must have been set before ignore can run.
     */
    private HistoryInfo historyInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the dialog appear over the keyguard, dismiss it, turn the screen on and keep it on
        // while shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_push_dialog);
        // Must come after setContentView so the four view fields exist before they are filled
        // below.
        ButterKnife.inject(this);
        historyInfo = (HistoryInfo) getIntent().getExtras().getSerializable("history");
        if(historyInfo != null){
            title.setText(historyInfo.getTitle());
            // The content string is parsed once for each of name, content and time.
            tvName.setText(XlinkUtils.parseContent(historyInfo.getContent()).getName());
            tvContent.setText(XlinkUtils.parseContent(historyInfo.getContent()).getContent());
            tvTime.setText(XlinkUtils.parseContent(historyInfo.getContent()).getTime());
        }
        //点亮屏幕
        acquireScreenWakeLock() ;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the alert shown when a new push reaches an existing instance, then wakes the
        // screen again.
        historyInfo = (HistoryInfo) intent.getExtras().getSerializable("history");
        if(historyInfo != null){
            title.setText(historyInfo.getTitle());
            tvName.setText(XlinkUtils.parseContent(historyInfo.getContent()).getName());
            tvContent.setText(XlinkUtils.parseContent(historyInfo.getContent()).getContent());
            tvTime.setText(XlinkUtils.parseContent(historyInfo.getContent()).getTime());
        }
        acquireScreenWakeLock() ;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Plays on every resume, so the alarm sounds again when the dialog returns to the
        // foreground; onStop stops it.
        MyApp.getInstance().playAlarm();
    }

    @OnClick(R.id.ivLeft)
    public void ignore(){
        // The read flag is set on this instance and on the list entry that indexOf finds by
        // equals, which may be a different object, before markRead is called.
        historyInfo.setRead(1);
        int index = NotifyManage.getInstance().getHistory().indexOf(historyInfo);
        if(index >= 0 && index <= NotifyManage.getInstance().getHistory().size() ) {
            NotifyManage.getInstance().getHistory().get(index).setRead(1);
        }
        NotifyManage.getInstance().markRead(historyInfo);
        Intent intent = new Intent(this,HomeActivity.class);
        // Opens HomeActivity on tab 1, the message tab; a running HomeActivity also moves there in
        // onNewIntent.
        intent.putExtra("index",1);
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.ivRight)
    public void got(){
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyApp.getInstance().stopRingtone();
    }

    /**
	 * 屏幕熄灭时短暂获取电源锁以点亮屏幕
	 */
	@SuppressWarnings("deprecation")
	private void acquireScreenWakeLock() {
		PowerManager pm = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		// Acts only when the screen is off. ACQUIRE_CAUSES_WAKEUP turns the screen on as the lock
		// is acquired; releasing it at once leaves the window flags to keep it on.
		if (!pm.isScreenOn()) {
			wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
					| PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
			wakeLock.acquire();
			wakeLock.release();
		}
	}

    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

}
