/*
 * Binds the email-confirmation screen's views to its activity. inject looks up each required view
 * by id and casts it into the activity's text fields. The complete button is not kept in a field;
 * it only gets a click listener that calls complete(). reset clears the two stored fields.
 */
package cn.aldevia.admin.karassnsecurity.activity.login;

import android.widget.TextView;

import butterknife.ButterKnife;

public class EmailRegisterFinishActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final EmailRegisterFinishActivity activity, Object source) {
        activity.tipsSend = (TextView) finder.findRequiredView(source, cn.aldevia.admin.karassnsecurity.R.id.tips_send, "field 'tipsSend'");
        activity.tipsNoReceive = (TextView) finder.findRequiredView(source, cn.aldevia.admin.karassnsecurity.R.id.tips_no_receive, "field 'tipsNoReceive'");
        // One lookup is enough because the button is only needed long enough to attach its
        // listener.
        finder.findRequiredView(source, cn.aldevia.admin.karassnsecurity.R.id.btnComplete, "method 'complete'").setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View p0
                    ) {
                        activity.complete();
                    }
                });
    }

    /**
     * Only the two stored fields are cleared; the button's listener stays attached to the view.
     */
    public static void reset(EmailRegisterFinishActivity target) {
        target.tipsSend = null;
        target.tipsNoReceive = null;
    }
}
