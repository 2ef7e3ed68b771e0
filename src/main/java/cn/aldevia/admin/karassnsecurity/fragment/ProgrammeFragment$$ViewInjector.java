/*
 * Binds the fragment's inflated views to its fields and routes clicks on the eight RelativeLayout
 * rows to the fragment's single onClick handler, while reset clears the same ten fields. inject
 * must run after the layout has been inflated, because source is searched for each id. reset
 * belongs after the view tree is torn down, so the fragment keeps no references to the old views.
 */
package cn.aldevia.admin.karassnsecurity.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.widget.SwitchButton;

public class ProgrammeFragment$$ViewInjector
{
	public static void inject(ButterKnife.Finder finder, final ProgrammeFragment target, Object source)
	{
		View view;
		// ButterKnife's findRequiredView fails if the id is absent from source; the description
		// string names the field and method to bind and is used in that failure message.
		view = finder.findRequiredView(source, R.id.rlAlarmIn, "field 'rlAlarmIn' and method 'onClick'");
		target.rlAlarmIn = (RelativeLayout)view;
		// target is final so the anonymous listener can capture it; every row forwards to the same
		// target.onClick, which tells the rows apart by v.getId().
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				target.onClick(v);
			}
		});
		view = finder.findRequiredView(source, R.id.rlDelayDevice, "field 'rlDelayDevice' and method 'onClick'");
		target.rlDelayDevice = (RelativeLayout)view;
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				target.onClick(v);
			}
		});
		view = finder.findRequiredView(source, R.id.rlArmAtTime, "field 'rlArmAtTime' and method 'onClick'");
		target.rlArmAtTime = (RelativeLayout)view;
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				target.onClick(v);
			}
		});
		view = finder.findRequiredView(source, R.id.rlArmingList, "field 'rlArmingList' and method 'onClick'");
		target.rlArmingList = (RelativeLayout)view;
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				target.onClick(v);
			}
		});
		view = finder.findRequiredView(source, R.id.rlBackupBattery, "field 'rlBackupBattery' and method 'onClick'");
		target.rlBackupBattery = (RelativeLayout)view;
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				target.onClick(v);
			}
		});
		view = finder.findRequiredView(source, R.id.rlWirelessAlarm, "field 'rlWirelessAlarm' and method 'onClick'");
		target.rlWirelessAlarm = (RelativeLayout)view;
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				target.onClick(v);
			}
		});
		view = finder.findRequiredView(source, R.id.rlDetectorManage, "field 'rlDetectorManage' and method 'onClick'");
		target.rlDetectorManage = (RelativeLayout)view;
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				target.onClick(v);
			}
		});
		view = finder.findRequiredView(source, R.id.rlControlManage, "field 'rlControlManage' and method 'onClick'");
		target.rlControlManage = (RelativeLayout)view;
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				target.onClick(v);
			}
		});
		// The switch and status text get no listener here; the fragment updates them from
		// broadcasts and activity results.
		view = finder.findRequiredView(source, R.id.switchBtnBattery, "field 'switchBtnBattery'");
		target.switchBtnBattery = (SwitchButton)view;
		view = finder.findRequiredView(source, R.id.tvWirelessStatus, "field 'tvWirelessStatus'");
		target.tvWirelessStatus = (TextView)view;
	}

	/**
	 * Nulls exactly the ten fields that inject assigns; the click listeners stay on the old views
	 * and are not removed here.
	 */
	public static void reset(ProgrammeFragment target)
	{
		target.rlAlarmIn = null;
		target.rlDelayDevice = null;
		target.rlArmAtTime = null;
		target.rlArmingList = null;
		target.rlBackupBattery = null;
		target.rlWirelessAlarm = null;
		target.rlDetectorManage = null;
		target.rlControlManage = null;
		target.switchBtnBattery = null;
		target.tvWirelessStatus = null;
	}
}
