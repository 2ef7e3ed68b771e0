/*
 * Binds DeviceControlActivity's view fields from source through the Finder and gives the two tab
 * buttons click listeners that call the matching handlers; reset sets every bound field back to
 * null.
 */
package cn.aldevia.admin.karassnsecurity.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import cn.aldevia.admin.karassnsecurity.R;

public class DeviceControlActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DeviceControlActivity target, Object source) {
    View view;
    // findRequiredView fails when the id is absent; the string names the field and method for that
    // failure's message.
    view = finder.findRequiredView(source, R.id.btnControl, "field 'btnControl' and method 'OnClickRemoteControl'");
    target.btnControl = (Button) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(
        View v
      ) {
        target.OnClickRemoteControl();
      }
    });
    view = finder.findRequiredView(source, R.id.btnProgramme, "field 'btnProgramme' and method 'OnClickProgramme'");
    target.btnProgramme = (Button) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(
        View v
      ) {
        target.OnClickProgramme();
      }
    });
    target.bar = (Toolbar) finder.findRequiredView(source, R.id.bar, "field 'bar'");
    target.bottomLeft = finder.findRequiredView(source, R.id.bottomLeft, "field 'bottomLeft'");
    target.bottomRight = finder.findRequiredView(source, R.id.bottomRight, "field 'bottomRight'");
  }
  public static void reset(DeviceControlActivity target) {
    target.btnControl = null;
    target.btnProgramme = null;
    target.bar = null;
    target.bottomLeft = null;
    target.bottomRight = null;
  }
}
