// Stand-in for jingchen's com.jingchen.pulltorefresh.pullableview.PullToRefreshLayout (library not served by any registry).
package com.jingchen.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

/**
 * Holds one scrolling child (a list, grid or scroll view). Dragging down by more than 60dp while the
 * child is scrolled to the top calls {@link OnRefreshListener#onRefresh}; dragging up by as much
 * while it shows its end calls {@link OnRefreshListener#onLoadMore}. During the drag the child is
 * moved by half the distance. Until {@link #refreshFinish} or {@link #loadmoreFinish} ends that
 * state, drags pass to the child and call nothing.
 */
public class PullToRefreshLayout extends RelativeLayout {

    /** Results for refreshFinish and loadmoreFinish; all of them end the state. */
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;
    public static final int NO_MORE = 2;

    private static final int IDLE = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;

    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private static final float THRESHOLD_DP = 60;

    private OnRefreshListener listener;
    private int state = IDLE;
    private int pull = PULL_NONE;
    private float downY;
    private final int touchSlop;
    private final float threshold;

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = THRESHOLD_DP * context.getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Ends a refresh; refreshResult is SUCCEED, FAIL or NO_MORE. */
    public void refreshFinish(int refreshResult) {
        if (state == REFRESHING) {
            state = IDLE;
        }
    }

    /** Ends a load; loadmoreResult is SUCCEED, FAIL or NO_MORE. */
    public void loadmoreFinish(int loadmoreResult) {
        if (state == LOADING) {
            state = IDLE;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = getChildAt(0);
        if (content == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = PULL_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (pull == PULL_NONE && state == IDLE) {
                    if (dy > touchSlop && isAtTop(content)) {
                        pull = PULL_DOWN;
                    } else if (dy < -touchSlop && isAtBottom(content)) {
                        pull = PULL_UP;
                    }
                    if (pull != PULL_NONE) {
                        // The child stops its own scroll or press as the layout takes the gesture.
                        cancelChild(ev);
                    }
                }
                if (pull != PULL_NONE) {
                    float offset = pull == PULL_DOWN ? Math.max(0, dy) : Math.min(0, dy);
                    content.setTranslationY(offset / 2);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pull != PULL_NONE) {
                    int direction = pull;
                    pull = PULL_NONE;
                    content.setTranslationY(0);
                    float distance = ev.getY() - downY;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
                        if (direction == PULL_DOWN && distance > threshold) {
                            state = REFRESHING;
                            listener.onRefresh(this);
                        } else if (direction == PULL_UP && -distance > threshold) {
                            state = LOADING;
                            listener.onLoadMore(this);
                        }
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void cancelChild(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    private static boolean isAtTop(View content) {
        if (content instanceof AbsListView) {
            AbsListView list = (AbsListView) content;
            if (list.getCount() == 0 || list.getChildCount() == 0) {
                return true;
            }
            return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
        }
        return !content.canScrollVertically(-1);
    }

    private static boolean isAtBottom(View content) {
        if (content instanceof AbsListView) {
            AbsListView list = (AbsListView) content;
            if (list.getCount() == 0 || list.getChildCount() == 0) {
                return true;
            }
            View last = list.getChildAt(list.getChildCount() - 1);
            return list.getLastVisiblePosition() == list.getCount() - 1
                    && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
        }
        return !content.canScrollVertically(1);
    }
}
