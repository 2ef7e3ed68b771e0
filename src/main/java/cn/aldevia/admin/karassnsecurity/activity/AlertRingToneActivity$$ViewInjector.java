/*
 * Binds lvRing in AlertRingToneActivity and routes its item clicks to onItemClick; reset clears
 * the field.
 */
package cn.aldevia.admin.karassnsecurity.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.aldevia.admin.karassnsecurity.R;

public class AlertRingToneActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final AlertRingToneActivity target, Object source) {
        View view;
        // The same view serves as both the field and the click source, so a missing lvRing fails
        // both bindings at once.
        view = finder.findRequiredView(source, R.id.lvRing, "field 'lvRing' and method 'onItemClick'");
                target.lvRing = (ListView) view;
        ((AdapterView<?>) view).setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(
                            AdapterView<?> p0,
                            View p1,
                            int p2,
                            long p3) {
                        // Only the position is forwarded; the parent, the row view and the row id
                        // are dropped.
                        target.onItemClick(p2);
                    }

                });
    }

    public static void reset(AlertRingToneActivity target) {
        target.lvRing = null;
    }
}
