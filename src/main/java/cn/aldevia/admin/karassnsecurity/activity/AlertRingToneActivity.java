/*
 * Ringtone picker. onCreate registers a local receiver for action_scan_finish and then starts
 * ScanService. When that broadcast arrives, the list is filled from RTManager and the row whose
 * uri matches the saved ringKey value is checked. Tapping a row plays that tone through the one
 * MediaPlayer and saves its uri. The player is paused in onPause and released in onDestroy.
 */
package cn.aldevia.admin.karassnsecurity.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnItemClick;

import cn.aldevia.admin.karassnsecurity.Const.Constant;
import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.bean.RingToneInfo;
import cn.aldevia.admin.karassnsecurity.manager.RTManager;
import cn.aldevia.admin.karassnsecurity.service.ScanService;
import cn.aldevia.admin.karassnsecurity.utils.SharedPreferencesUtil;
import cn.aldevia.admin.karassnsecurity.widget.ChoiceView;

import java.util.List;

public class AlertRingToneActivity extends BaseActivity {

    @InjectView(R.id.lvRing)
    ListView lvRing;

    /**
     * Null until the scan broadcast arrives; onItemClick reads from it by position.
     */
    private List<RingToneInfo> ringToneList;
    private MediaPlayer player;

    /**
     * Each arrival rebuilds the adapter from RTManager's current list.
     */
    private BroadcastReceiver scanFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_scan_finish")) {
                ringToneList = RTManager.getInstance().getRingTones();
                lvRing.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                ArrayAdapter<RingToneInfo> adapter = new ArrayAdapter<RingToneInfo>(AlertRingToneActivity.this,
                        R.layout.item_single_choice, ringToneList) {
                    // Reuses a recycled row when one is given, casting it to ChoiceView because
                    // this adapter only creates those.
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        ChoiceView view;
                        if (convertView == null) {
                            view = new ChoiceView(AlertRingToneActivity.this);
                        } else {
                            view = (ChoiceView) convertView;
                        }
                        view.setText(getItem(position).getTitle());
                        return view;
                    }
                };
                lvRing.setAdapter(adapter);

                String lastUri = SharedPreferencesUtil.getString(Constant.ringKey, "");
                // Checks the first row whose uri equals the saved one and stops there; if none
                // matches, no row is checked.
                for (int i = 0; i < ringToneList.size(); i++) {
                    if (ringToneList.get(i).getUri().equals(lastUri)) {
                        lvRing.setItemChecked(i, true);
                        break;
                    }
                }
            }
        }
    };

    @Override
    public void initContent() {
        showTitle(getString(R.string.set_ringtone));
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone);
        ButterKnife.inject(this);
        player = new MediaPlayer();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_scan_finish");
        // Registered before the service starts, so the finish broadcast cannot arrive while no
        // receiver is listening.
        LocalBroadcastManager.getInstance(this).registerReceiver(scanFinishReceiver, filter);
        startService(new Intent(this, ScanService.class));
    }

    @OnItemClick(R.id.lvRing)
    public void onItemClick(int position) {
        try {
            // reset returns the player to its idle state so a new source can be set after a
            // previous tone.
            player.reset();
            // The tone comes from RTManager's list, while the saved uri comes from ringToneList at
            // the same position, so both lists must line up.
            player.setDataSource(RTManager.getInstance().getRingTones().get(position).getUri());
            // prepare is synchronous and blocks the UI thread until the tone is ready.
            player.prepare();
            player.start();
            // Saved only after playback starts; if any earlier step throws, the choice is not
            // stored.
            SharedPreferencesUtil.putString(Constant.ringKey, ringToneList.get(position).getUri());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only when playing, so a stopped or idle player is left alone.
        if (player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(scanFinishReceiver);
        if (player.isPlaying()) {
            player.stop();
        }
        // reset then release frees the player; it cannot be used after this.
        player.reset();
        player.release();
    }
}
