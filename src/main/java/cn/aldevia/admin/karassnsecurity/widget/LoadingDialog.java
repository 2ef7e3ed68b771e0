/*
 * Shows a modal spinner dialog: the constructor inflates the layout, binds the spinner image to a
 * loaded animation and makes the layout root the content, while setMessage shows or hides the
 * caption text under the spinner.
 */
package cn.aldevia.admin.karassnsecurity.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.aldevia.admin.karassnsecurity.R;

/**
 * 加载动画
 */
public class LoadingDialog extends Dialog {

	private final ImageView progressSpinner;
	private final Animation loadingAnimation;

	private TextView messageView;

	public LoadingDialog(Context context) {
		super(context, R.style.Dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.loadingdialog, null);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.dialog_view);
		progressSpinner = (ImageView) view.findViewById(R.id.iv_progress_spinner);
		messageView = (TextView) view.findViewById(R.id.tv_message);
		loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.load_anim);
		progressSpinner.setAnimation( loadingAnimation );
		setContentView(layout);
	}

	/**
	 * A null or empty message hides the caption entirely, so no blank line is left below the
	 * spinner; any other text is set and made visible.
	 */
	public void setMessage( String message ) {
		if ( TextUtils.isEmpty( message ) ) {
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setText( message );
			messageView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void show() {
		// The same animation is attached again before every show, so a reused dialog gets it
		// afresh each time.
		progressSpinner.setAnimation( loadingAnimation );
		super.show();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
