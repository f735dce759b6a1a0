/*
 * Stand-in for SwipeBackLayout (me.imid.swipebacklayout, not served): a drag that starts at the
 * left edge slides the activity's content; released past 30% of the width it closes the activity.
 */
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the left edge is tracked and no shadow or scrim is drawn, unlike the library, whose
 * ViewDragHelper also tracks right, bottom and all edges and draws an edge shadow and scrim.
 */
public class SwipeBackLayout extends FrameLayout {
    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;
    public static final int EDGE_LEFT = 1;
    private static final float SCROLL_THRESHOLD = 0.3f;

    public interface SwipeListener {
        void onScrollStateChange(int state, float scrollPercent);
        void onEdgeTouch(int edgeFlag);
        void onScrollOverThreshold();
    }

    private final List<SwipeListener> mListeners = new ArrayList<>();
    private final int mEdgeSize;
    private final int mTouchSlop;
    private Activity mActivity;
    private View mContentView;
    private boolean mEnable = true;
    private boolean mTracking;
    private boolean mDragging;
    private boolean mOverThreshold;
    private float mDownX;

    public SwipeBackLayout(Context context) {
        super(context);
        mEdgeSize = (int) (20 * context.getResources().getDisplayMetrics().density + 0.5f);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setEnableGesture(boolean enable) {
        mEnable = enable;
    }

    public void addSwipeListener(SwipeListener listener) {
        mListeners.add(listener);
    }

    /**
     * 把 DecorView 的内容移进本布局，本布局再放回 DecorView
     */
    public void attachToActivity(Activity activity) {
        mActivity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The library also gives this child the theme's window background; this stub leaves the
        // child's background as it is.
        View decorChild = decor.getChildAt(0);
        decor.removeView(decorChild);
        addView(decorChild);
        mContentView = decorChild;
        decor.addView(this);
    }

    /**
     * 内容滑出屏幕后关闭 Activity
     */
    public void scrollToFinishActivity() {
        settle(getWidth(), 1f, new Runnable() {
            @Override
            public void run() {
                mActivity.finish();
                mActivity.overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mEnable || mContentView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDragging = false;
                mOverThreshold = false;
                mTracking = mDownX <= mEdgeSize;
                if (mTracking) {
                    for (SwipeListener listener : mListeners) {
                        listener.onEdgeTouch(EDGE_LEFT);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev.getX());
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mEnable || !mTracking || mContentView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev.getX());
                if (mDragging) {
                    mContentView.setTranslationX(Math.max(0, ev.getX() - mDownX));
                    float percent = getScrollPercent();
                    notifyState(STATE_DRAGGING, percent);
                    if (!mOverThreshold && percent >= SCROLL_THRESHOLD) {
                        mOverThreshold = true;
                        for (SwipeListener listener : mListeners) {
                            listener.onScrollOverThreshold();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    // Only the scroll percent decides here; the library also closes the activity
                    // on a rightward fling released below the threshold.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && getScrollPercent() >= SCROLL_THRESHOLD) {
                        scrollToFinishActivity();
                    } else {
                        settle(0, 0f, null); // 未过阈值，弹回
                    }
                }
                mTracking = false;
                mDragging = false;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 内容滑到 targetX，结束后回到 STATE_IDLE 再执行 endAction
     */
    private void settle(float targetX, final float endPercent, final Runnable endAction) {
        notifyState(STATE_SETTLING, getScrollPercent());
        // A fixed 200 ms view animation takes the place of the library's ViewDragHelper settle,
        // which slides the content past the width plus the shadow.
        mContentView.animate().translationX(targetX).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                notifyState(STATE_IDLE, endPercent);
                if (endAction != null) {
                    endAction.run();
                }
            }
        });
    }

    private void checkDragStart(float x) {
        if (mTracking && !mDragging && x - mDownX > mTouchSlop) {
            mDragging = true;
        }
    }

    private float getScrollPercent() {
        return Math.min(1f, mContentView.getTranslationX() / Math.max(1, getWidth()));
    }

    private void notifyState(int state, float percent) {
        for (SwipeListener listener : mListeners) {
            listener.onScrollStateChange(state, percent);
        }
    }
}
