/*
 * Binds MsgFragment's message list, empty-state layout and title text to their views by id,
 * throwing when any id is absent, and reset nulls all three when the view is destroyed.
 */
package cn.aldevia.admin.karassnsecurity.fragment;

import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.widget.pulltorefresh.XListView;

public class MsgFragment$$ViewInjector
{
	public static void inject(ButterKnife.Finder finder, final MsgFragment target, Object source)
	{
		target.lvMsg = (XListView) finder.findRequiredView(source, R.id.lvMsg, "field 'lvMsg'");
		target.layNoMsg = (RelativeLayout) finder.findRequiredView(source, R.id.layNoMsg, "field 'layNoMsg'");
		target.title = (TextView) finder.findRequiredView(source, R.id.title, "field 'title'");
	}

	public static void reset(MsgFragment target)
	{
		target.lvMsg = null;
		target.layNoMsg = null;
		target.title = null;
	}
}
