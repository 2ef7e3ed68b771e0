/*
 * Adds no behaviour to EditText. Its three constructors pass straight through, so the field can be
 * built in code or inflated from XML and can serve as a base class.
 */
package cn.aldevia.admin.karassnsecurity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Plain EditText base of the password fields; ObserverPswEditText adds the eye icon.
 */
public class XlinkPswEdittext extends EditText {

    public XlinkPswEdittext(Context context) {
        super(context);
    }

    public XlinkPswEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XlinkPswEdittext(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
