/*
 * Binds EditDetectorViewActivity's type list and name text by id through ButterKnife, and wires
 * clicks on the rename row and the delete button to renameDevice and deleteDevice. reset clears
 * only the two view fields and leaves the click listeners on the views.
 */
package cn.aldevia.admin.karassnsecurity.activity.programme;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.aldevia.admin.karassnsecurity.R;

public class EditDetectorViewActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final EditDetectorViewActivity target, Object source) {
    target.lvDetectorTypes = (ListView) finder.findRequiredView(source, R.id.lvDetectorTypes, "field 'lvDetectorTypes'");
    target.tvDetectorName = (TextView) finder.findRequiredView(source, R.id.tvDetectorName, "field 'tvDetectorName'");
    // Each description names the field or method in ButterKnife's error when its id is missing
    // from the layout.
    finder.findRequiredView(source, R.id.layRename, "method 'renameDevice'").setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View view
        ) {
          target.renameDevice();
        }
      });
    finder.findRequiredView(source, R.id.btnDelete, "method 'deleteDevice'").setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View view
        ) {
          target.deleteDevice();
        }
      });
  }

  public static void reset(EditDetectorViewActivity target) {
    target.lvDetectorTypes = null;
    target.tvDetectorName = null;
  }
}
