/*
 * Binds DetectorManageActivity's detector list and empty-state text to their layout views through
 * ButterKnife. reset sets both fields back to null.
 */
package cn.aldevia.admin.karassnsecurity.activity.programme;

import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.aldevia.admin.karassnsecurity.R;

public class DetectorManageActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DetectorManageActivity target, Object source) {
    // The quoted text names the field in the error ButterKnife raises when the id is absent from
    // the layout.
    target.lvDetectors = (ListView) finder.findRequiredView(source, R.id.lvDetectors, "field 'lvDetectors'");
    target.layNoDetector = (TextView) finder.findRequiredView(source, R.id.lay_no_detector, "field 'layNoDetector'");
  }

  public static void reset(DetectorManageActivity target) {
    target.lvDetectors = null;
    target.layNoDetector = null;
  }
}
