/*
 * Connects the remote-edit layout to EditRemoteViewActivity. inject looks up the name text view
 * and wires the rename row to the activity's rename method and the delete button to its
 * deleteDevice method. reset clears only the text view field.
 */
package cn.aldevia.admin.karassnsecurity.activity.programme;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.aldevia.admin.karassnsecurity.R;

public class EditRemoteViewActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final cn.aldevia.admin.karassnsecurity.activity.programme.EditRemoteViewActivity target, Object source) {
        target.tvRemoteName = (TextView)finder.findRequiredView(source, R.id.tvRemoteName, "field 'tvRemoteName'");
        View view;
        // The same local is reused for each clickable view. The quoted text names the binding in
        // ButterKnife's error when a required view is missing.
        view = finder.findRequiredView(source, R.id.layRename, "method 'rename'");
        view.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    target.rename();
                }
            });
        view = finder.findRequiredView(source, R.id.btnDelete, "method 'deleteDevice'");
        view.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    target.deleteDevice();
                }
            });
    }

    /**
     * Only the field is cleared; the click listeners stay on their views.
     */
    public static void reset(cn.aldevia.admin.karassnsecurity.activity.programme.EditRemoteViewActivity target) {
        target.tvRemoteName = null;
    }
}
