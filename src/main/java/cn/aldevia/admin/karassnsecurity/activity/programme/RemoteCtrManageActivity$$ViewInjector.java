/*
 * Binds the list view and the no-remote text of the remote-controller screen to the activity's
 * fields, and sets both back to null in reset.
 */
package cn.aldevia.admin.karassnsecurity.activity.programme;

import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.aldevia.admin.karassnsecurity.R;

public class RemoteCtrManageActivity$$ViewInjector {
    /**
     * Each lookup goes through findRequiredView, which is given the quoted field name to report if
     * that id is not found in source.
     */
    public static void inject(ButterKnife.Finder finder, final cn.aldevia.admin.karassnsecurity.activity.programme.RemoteCtrManageActivity target, Object source) {
        target.lvDetectors = (ListView) finder.findRequiredView(source, R.id.lvDetectors, "field 'lvDetectors'");
        target.layNoRemote = (TextView) finder.findRequiredView(source, R.id.lay_no_remote, "field 'layNoRemote'");
    }

    public static void reset(cn.aldevia.admin.karassnsecurity.activity.programme.RemoteCtrManageActivity target) {
        target.lvDetectors = null;
        target.layNoRemote = null;
    }
}
