/*
 * Turns two list gestures into listener calls. A downward drag released while the first row sits
 * at the top asks for a refresh, and a scroll that comes to rest with the last row visible asks
 * for more rows. The touch handler only measures the drag and always passes the event on to
 * ListView, so normal scrolling and clicks keep working. The view registers itself as its own
 * scroll listener, so calling setOnScrollListener with another listener stops the load-more call.
 */
package cn.aldevia.admin.karassnsecurity.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.aldevia.admin.karassnsecurity.utils.UIUtils;

/**
 * ListView that asks its listener for a refresh when pulled down at the top, and for more rows
 * when scrolled to the last row. Each gesture works only while enabled.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener listener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    /**
     * -1 means no press has been seen. The up handler ignores a release without a recorded press
     * and then resets this to -1.
     */
    private float downY = -1;

    public XListView(Context context) {
        super(context);
        setOnScrollListener(this);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public XListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnScrollListener(this);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // A pull of more than 60dp that starts with the first row at the top.
                boolean atTop = getFirstVisiblePosition() == 0
                        && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
                // Only the press and release points are compared, so the path the finger takes in
                // between does not matter.
                if (pullRefreshEnable && listener != null && downY >= 0 && atTop
                        && ev.getY() - downY > UIUtils.dp2px(60)) {
                    listener.onRefresh();
                }
                downY = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The count check keeps an empty list from matching, because there both the last visible
        // position and getCount() - 1 would be -1.
        if (scrollState == SCROLL_STATE_IDLE && pullLoadEnable && listener != null
                && getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
            listener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
