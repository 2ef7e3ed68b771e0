/*
 * Binds the phone password-reset screen's views to its activity. Each of the four views is looked
 * up by id, cast and stored in an activity field. The countdown button and the complete button
 * also get click listeners that call obtainVerifyCode and complete. reset clears all four fields.
 */
package cn.aldevia.admin.karassnsecurity.activity.login;

import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import cn.aldevia.admin.karassnsecurity.widget.CountDownButton;
import cn.aldevia.admin.karassnsecurity.widget.ObserverPswEditText;

public class ForgetMobilePswActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final ForgetMobilePswActivity activity, Object source) {
        activity.etVerCode = (EditText) finder.findRequiredView(source, cn.aldevia.admin.karassnsecurity.R.id.etVerCode, "field 'etVerCode'");
        // The same view serves as both the field and the click target, so it is looked up once and
        // used twice. The description names both uses, for the error raised when the id is
        // missing.
        android.view.View view = finder.findRequiredView(source, cn.aldevia.admin.karassnsecurity.R.id.countDownButton, "field 'countDownButton' and method 'obtainVerifyCode'");
        activity.countDownButton = (CountDownButton) view;
        view.setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View p0
                    ) {
                        activity.obtainVerifyCode();
                    }
                }
        );
        // The local variable is reused for the second view that needs both a field and a listener.
        view = finder.findRequiredView(source, cn.aldevia.admin.karassnsecurity.R.id.btnComplete, "field 'btnComplete' and method 'complete'");
        activity.btnComplete = (Button) view;
        view.setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View p0
                    ) {
                        activity.complete();
                    }
                }
        );
        // Cast to the project's password edit text, so the layout must declare that type for this
        // id.
        activity.etPsw = (ObserverPswEditText) finder.findRequiredView(source, cn.aldevia.admin.karassnsecurity.R.id.etPsw, "field 'etPsw'");
    }

    /**
     * Only the field references are cleared; listeners remain on the views themselves.
     */
    public static void reset(ForgetMobilePswActivity target) {
        target.etVerCode = null;
        target.countDownButton = null;
        target.btnComplete = null;
        target.etPsw = null;
    }
}
