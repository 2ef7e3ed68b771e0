/*
 * Binds MineFragment's avatar image and nickname text to views in its inflated layout and routes
 * clicks from five views (avatar, password, ringtone, push settings, logout) to the fragment's
 * single onClick, which tells them apart by view id; reset drops the two field references when the
 * view is destroyed.
 */
package cn.aldevia.admin.karassnsecurity.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.aldevia.admin.karassnsecurity.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class MineFragment$$ViewInjector
{
	/**
	 * findRequiredView throws with the quoted description when an id is absent from the given
	 * source, so all six ids must exist in the fragment's layout.
	 */
	public static void inject(ButterKnife.Finder finder, final MineFragment target, Object source)
	{
		View view;
		view = finder.findRequiredView(source, R.id.ivAvatar, "field 'ivAvatar' and method 'onClick'");
		target.ivAvatar = (RoundedImageView) view;
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				target.onClick(v);
			}
		});
		target.tvNickName = (TextView) finder.findRequiredView(source, R.id.tvNickName, "field 'tvNickName'");
		view = finder.findRequiredView(source, R.id.rlAlertPsw, "method 'onClick'");
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				target.onClick(v);
			}
		});
		view = finder.findRequiredView(source, R.id.btnLogout, "method 'onClick'");
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				target.onClick(v);
			}
		});
		view = finder.findRequiredView(source, R.id.rlAlertRing, "method 'onClick'");
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				target.onClick(v);
			}
		});
		view = finder.findRequiredView(source, R.id.alPushManage, "method 'onClick'");
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				target.onClick(v);
			}
		});
	}

	/**
	 * Only the two fields are cleared; the click listeners stay attached to the discarded views.
	 */
	public static void reset(MineFragment target)
	{
		target.ivAvatar = null;
		target.tvNickName = null;
	}
}
