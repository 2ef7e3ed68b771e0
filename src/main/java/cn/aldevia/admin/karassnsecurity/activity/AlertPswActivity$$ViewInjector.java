/*
 * Binds the three password fields of AlertPswActivity and wires the change-password button to
 * alertPsw; reset clears the bound fields.
 */
package cn.aldevia.admin.karassnsecurity.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.widget.ObserverPswEditText;

public class AlertPswActivity$$ViewInjector {
    /**
     * Each findRequiredView call throws if the id is absent from the layout, and the text names
     * the field or method in that error.
     */
    public static void inject(ButterKnife.Finder finder, final AlertPswActivity target, Object source) {
        target.etOldPsw = (ObserverPswEditText) finder.findRequiredView(source, R.id.etOldPsw, "field 'etOldPsw'");
        target.etNewPsw1 = (ObserverPswEditText) finder.findRequiredView(source, R.id.etNewPsw1, "field 'etNewPsw1'");
        target.etNewPsw2 = (EditText) finder.findRequiredView(source, R.id.etNewPsw2, "field 'etNewPsw2'");
        View view;
        // The button itself is not stored; only its click listener is kept.
        view = finder.findRequiredView(source, R.id.btnAlertPsw, "method 'alertPsw'");
        view.setOnClickListener(
                new android.view.View.OnClickListener() {
                    public void onClick(
                            android.view.View p0) {
                        target.alertPsw();
                    }
                });
    }

    /**
     * Nulls the fields only; the listener set on the button stays in place.
     */
    public static void reset(AlertPswActivity target) {
        target.etOldPsw = null;
        target.etNewPsw1 = null;
        target.etNewPsw2 = null;
    }
}
