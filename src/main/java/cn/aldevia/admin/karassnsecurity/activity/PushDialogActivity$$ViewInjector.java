/*
 * Wires PushDialogActivity to its layout: inject copies four required TextViews into the
 * activity's fields and binds the two image buttons to ignore and got. reset clears the fields
 * again.
 */
package cn.aldevia.admin.karassnsecurity.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.aldevia.admin.karassnsecurity.R;

public class PushDialogActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PushDialogActivity target, Object source) {
    View view;
    // A required lookup fails at once if the id is missing; the quoted label names the field or
    // method in that failure.
    view = finder.findRequiredView(source, R.id.tvContent, "field 'tvContent'");
    target.tvContent = (TextView) view;
    view = finder.findRequiredView(source, R.id.tvTime, "field 'tvTime'");
    target.tvTime = (TextView) view;
    // The tvTitle view goes into the field named title.
    view = finder.findRequiredView(source, R.id.tvTitle, "field 'title'");
    target.title = (TextView) view;
    view = finder.findRequiredView(source, R.id.tvName, "field 'tvName'");
    target.tvName = (TextView) view;
    view = finder.findRequiredView(source, R.id.ivLeft, "method 'ignore'");
    // The listener keeps a reference to target and is not removed by reset.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.ignore();
        }
      });
    view = finder.findRequiredView(source, R.id.ivRight, "method 'got'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.got();
        }
      });
  }
  /**
   * Nulls only the view fields; the click listeners set in inject remain.
   */
  public static void reset(PushDialogActivity target) {
    target.tvContent = null;
    target.tvTime = null;
    target.title = null;
    target.tvName = null;
  }
}
