/*
 * Shows the selected host's name as the title and offers two arm choices. onClick maps the home
 * row to armType 0 and the home-off row to 1, then opens HomeArmActivity with that type in a
 * bundle.
 */
package cn.aldevia.admin.karassnsecurity.activity.programme;

import android.os.Bundle;
import android.view.View;

import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.activity.BaseActivity;
import cn.aldevia.admin.karassnsecurity.manager.HostManage;

public class CatalogArmActivity extends BaseActivity {
    private int armType;

    @Override
    public void initContent() {
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog_arm);
        showTitle(HostManage.getInstance().getSelectedHost().getName());
    }

    /**
     * For any other view id, armType keeps its previous value (0 at first), and HomeArmActivity
     * still opens with it.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_arm_home:
                armType = 0;
                break;
            case R.id.lay_arm_home_off:
                armType = 1;
                break;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("armType", armType);
        openActivityWithBundle(HomeArmActivity.class, bundle);
    }
}
