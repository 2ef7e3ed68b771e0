/*
 * Screen for editing one timed arm/disarm schedule. It reads a TimingArm from the launching
 * intent, shows its arm time, disarm time and weekly cycle, and lets the user change each one.
 * Times are chosen in one shared PopSelectTimeWind popup. The cycle is chosen in
 * SelectCycleWeeksActivity, and its result comes back through onActivityResult. Leaving by the
 * title-bar back button or the hardware back key returns the edited TimingArm to the caller.
 */
package cn.aldevia.admin.karassnsecurity.activity.programme;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.activity.BaseActivity;
import cn.aldevia.admin.karassnsecurity.bean.TimingArm;
import cn.aldevia.admin.karassnsecurity.utils.L;
import cn.aldevia.admin.karassnsecurity.utils.XlinkUtils;
import cn.aldevia.admin.karassnsecurity.widget.PopSelectTimeWind;

public class TimingArmEditActivity extends BaseActivity {
	@InjectView(R.id.tv_arm_text)
	TextView tvArmText;
	@InjectView(R.id.lay_arm)
	LinearLayout layArm;
	@InjectView(R.id.tv_disarm_text)
	TextView tvDisArmText;
	@InjectView(R.id.lay_disarm)
	LinearLayout layDisarm;
	@InjectView(R.id.tv_cycle_text)
	TextView tvCycleText;
	@InjectView(R.id.lay_cycle)
	LinearLayout layCycle;

	private final String logTag = TimingArmEditActivity.class.getSimpleName();
	/**
	 * The object being edited. The click handlers and onActivityResult read it without a null
	 * check, so they expect the "timingArm" extra to have been supplied.
	 */
	private TimingArm timingArm;
	/**
	 * One popup serves both time pickers. Each opening sets its own title, starting values and
	 * done listener, so the listener always belongs to the picker opened last.
	 */
	private PopSelectTimeWind popSelectTimeWind;

	@Override
	public void initContent() {
		showTitle(this.getString(R.string.title_setting_on_time));
		setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAndFinish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timing_arm_edit);
		ButterKnife.inject(this);
		// The labels are filled in only when the extra is present. The time texts use the
		// strftime-style pattern %H:%M.
		timingArm = getIntent().getParcelableExtra("timingArm");
		if (timingArm != null) {
			tvArmText.setText(timingArm.getArmTime().format("%H:%M"));
			tvDisArmText.setText(timingArm.getDisArmTime().format("%H:%M"));
			tvCycleText.setText(XlinkUtils.formatCycleDate(timingArm.getCycleDate()));
		}
		popSelectTimeWind = new PopSelectTimeWind(this);
	}

	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.lay_arm:
				showArmTimePicker(view);
				break;
			case R.id.lay_disarm:
				showDisarmTimePicker(view);
				break;
			case R.id.lay_cycle:
				Bundle bundle = new Bundle();
				bundle.putByte("cycleDate", timingArm.getCycleDate());
				// request code 2: week cycle selection
				openActivityForResultWithBundle(SelectCycleWeeksActivity.class, bundle, 2);
				L.logInfo(logTag, timingArm.toString());
				break;
		}
	}

	private void showArmTimePicker(View view) {
		popSelectTimeWind.setTitle(this.getString(R.string.txt_arm_home_off));
		popSelectTimeWind.setCurrentItems(timingArm.getArmTime().hour, timingArm.getArmTime().minute);
		popSelectTimeWind.showPopup(view);
		// The chosen hour and minute are written into the object that getArmTime returns, and the
		// label is then rebuilt from a fresh getArmTime call.
		popSelectTimeWind.setOnSelectDoneListener(new PopSelectTimeWind.OnSelectDoneListener() {
			@Override
			public void onSelectDone(int hour, int minute) {
				timingArm.getArmTime().hour = hour;
				timingArm.getArmTime().minute = minute;
				tvArmText.setText(timingArm.getArmTime().format("%H:%M"));
			}
		});
	}

	private void showDisarmTimePicker(View view) {
		popSelectTimeWind.setTitle(this.getString(R.string.txt_arm_cancel));
		popSelectTimeWind.setCurrentItems(timingArm.getDisArmTime().hour, timingArm.getDisArmTime().minute);
		popSelectTimeWind.showPopup(view);
		popSelectTimeWind.setOnSelectDoneListener(new PopSelectTimeWind.OnSelectDoneListener() {
			@Override
			public void onSelectDone(int hour, int minute) {
				timingArm.getDisArmTime().hour = hour;
				timingArm.getDisArmTime().minute = minute;
				tvDisArmText.setText(timingArm.getDisArmTime().format("%H:%M"));
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("data", "data");
		switch (requestCode) {
			// Any other request code, or any result code other than 20, is ignored.
			case 2:
				// result code 20: a week cycle was selected
				if (resultCode == 20) {
					// If the extra is missing, the current cycle byte is used as the default, so
					// the stored cycle stays the same.
					byte cycleDate = data.getByteExtra("cycleDate", timingArm.getCycleDate());
					Log.e("data", cycleDate + "");
					Log.e("data", XlinkUtils.formatByte(cycleDate));
					this.timingArm.setCycleDate(cycleDate);
					tvCycleText.setText(XlinkUtils.formatCycleDate(timingArm.getCycleDate()));
				}
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key saves and finishes first, and every key still passes to the default handler
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveAndFinish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sends the edited TimingArm back under the "timingArm" extra with result code 32, which the
	 * caller has to check for, and then closes the screen.
	 */
	private void saveAndFinish() {
		Intent intent = new Intent();
		intent.putExtra("timingArm", timingArm);
		TimingArmEditActivity.this.setResult(32, intent);
		finish();
	}
}
