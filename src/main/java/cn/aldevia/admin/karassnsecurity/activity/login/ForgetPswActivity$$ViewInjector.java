/*
 * Binds the account field and the next button to the password-recovery start screen. The next
 * button is both stored and given a click listener that calls nextStep. reset clears both fields.
 */
package cn.aldevia.admin.karassnsecurity.activity.login;

import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

public class ForgetPswActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final ForgetPswActivity activity, Object source) {
        activity.etAccount = (EditText) finder.findRequiredView(source, cn.aldevia.admin.karassnsecurity.R.id.etAccount, "field 'etAccount'");
        // One lookup gives both the field value and the click target.
        android.view.View view = finder.findRequiredView(source, cn.aldevia.admin.karassnsecurity.R.id.btnNext, "field 'btnNext' and method 'nextStep'");
        activity.btnNext = (Button) view;
        view.setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View p0
                    ) {
                        activity.nextStep();
                    }
                }
        );
    }

    /**
     * Listeners stay on the views; only the activity's references are cleared.
     */
    public static void reset(ForgetPswActivity target) {
        target.etAccount = null;
        target.btnNext = null;
    }
}
