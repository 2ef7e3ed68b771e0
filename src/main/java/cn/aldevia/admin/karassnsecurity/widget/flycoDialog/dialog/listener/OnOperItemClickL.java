/*
 * Parameters match AdapterView.OnItemClickListener, so a ListView item click can be forwarded
 * unchanged.
 */
package cn.aldevia.admin.karassnsecurity.widget.flycoDialog.dialog.listener;

import android.view.View;
import android.widget.AdapterView;

/**
 * Click on one of the items of an ActionSheetDialog; position is the item's index.
 */
public interface OnOperItemClickL {

    void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
}
