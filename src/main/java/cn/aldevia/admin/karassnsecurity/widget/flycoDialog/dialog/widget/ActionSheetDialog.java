/*
 * Builder-style bottom sheet: the setters only store values and return this. onCreateView builds
 * the views once, and setUiBeforeShow copies the stored values into them and wires the clicks.
 * setUiBeforeShow uses the views made in onCreateView, so it must run after it. The layout is a
 * padded column holding a white rounded card with the title and list, then a separate rounded
 * cancel row below a gap.
 */
package cn.aldevia.admin.karassnsecurity.widget.flycoDialog.dialog.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.aldevia.admin.karassnsecurity.widget.flycoDialog.animation.SlideEnter.SlideBottomEnter;
import cn.aldevia.admin.karassnsecurity.widget.flycoDialog.dialog.listener.OnOperItemClickL;
import cn.aldevia.admin.karassnsecurity.widget.flycoDialog.dialog.utils.CornerUtils;
import cn.aldevia.admin.karassnsecurity.widget.flycoDialog.dialog.widget.base.BottomBaseDialog;

/**
 * Bottom sheet with an optional title, one row per item and a cancel row. A click on an item goes
 * to the OnOperItemClickL, which closes the sheet itself; cancel just closes it.
 */
public class ActionSheetDialog extends BottomBaseDialog<ActionSheetDialog> {

    private final String[] items;
    private boolean titleShow = true;
    private String title = "";
    private float titleTextSize = 14.5f;
    private String cancelText = "";
    private int itemTextColor = Color.BLACK;
    /**
     * When null, item clicks do nothing and the sheet stays open.
     */
    private OnOperItemClickL onOperItemClickL;

    private TextView titleView;
    private ListView listView;
    private TextView cancelView;

    /**
     * @param animateView not used
     */
    public ActionSheetDialog(Context context, String[] items, View animateView) {
        super(context);
        this.items = items;
    }

    public ActionSheetDialog isTitleShow(boolean titleShow) {
        this.titleShow = titleShow;
        return this;
    }

    public ActionSheetDialog title(String title) {
        this.title = title;
        return this;
    }

    /**
     * @param size in sp
     */
    public ActionSheetDialog titleTextSize(float size) {
        this.titleTextSize = size;
        return this;
    }

    public ActionSheetDialog cancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public ActionSheetDialog itemTextColor(int color) {
        this.itemTextColor = color;
        return this;
    }

    public void setOnOperItemClickL(OnOperItemClickL onOperItemClickL) {
        this.onOperItemClickL = onOperItemClickL;
    }

    @Override
    public View onCreateView() {
        // Registers a SlideBottomEnter through the inherited showAnim.
        showAnim(new SlideBottomEnter());
        int padding = dp2px(10);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The padding keeps both cards 10 dp away from the sheet's edges.
        layout.setPadding(padding, padding, padding, padding);

        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        // Title and list share one rounded white card, and its 5 dp radius matches the cancel row.
        sheet.setBackgroundDrawable(CornerUtils.cornerDrawable(Color.WHITE, dp2px(5)));
        layout.addView(sheet);

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.GRAY);
        titleView.setPadding(padding, padding, padding, padding);
        sheet.addView(titleView);

        listView = new ListView(context);
        // Full width, with the height following the items.
        sheet.addView(listView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        cancelView = new TextView(context);
        cancelView.setGravity(Gravity.CENTER);
        cancelView.setTextColor(Color.BLACK);
        cancelView.setTextSize(17);
        cancelView.setBackgroundDrawable(CornerUtils.cornerDrawable(Color.WHITE, dp2px(5)));
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp2px(48));
        // The top margin leaves a 10 dp gap between the card and the cancel row.
        cancelParams.topMargin = padding;
        layout.addView(cancelView, cancelParams);
        return layout;
    }

    @Override
    public void setUiBeforeShow() {
        // Values from the builder setters reach the views only here, so setters called afterwards
        // take effect only when this runs again.
        titleView.setVisibility(titleShow ? View.VISIBLE : View.GONE);
        titleView.setText(title);
        // Applied as sp, so a size of 14.5 scales with the user's font setting.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
        cancelView.setText(cancelText);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // A new adapter is made on each call. The rows use the platform one-line item layout,
        // whose root is a TextView, which makes the cast below hold.
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // Every row is centred and drawn in itemTextColor.
                view.setGravity(Gravity.CENTER);
                view.setTextColor(itemTextColor);
                return view;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the click through unchanged. The sheet is not dismissed here, so the
                // listener must close it.
                if (onOperItemClickL != null) {
                    onOperItemClickL.onOperItemClick(parent, view, position, id);
                }
            }
        });
    }
}
