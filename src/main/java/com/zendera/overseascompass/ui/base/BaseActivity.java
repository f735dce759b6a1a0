/*
 * Base screen lifecycle: onCreate registers the activity as its own swipe-back listener, passes
 * the intent extras to initParms, and applies full-screen window flags if initParms switched them
 * on. It then inflates the layout id from bindLayout, installs it, and hands the root view to
 * initView and the activity to doBusiness. Clicks on any view that uses the activity as its
 * OnClickListener reach widgetClick. The swipe callbacks only log.
 */
package com.zendera.overseascompass.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zendera.overseascompass.utils.CustomLog;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * Activity 基类：初始化顺序 initParms -> bindLayout -> initView -> doBusiness，支持侧滑返回
 */
public abstract class BaseActivity extends SwipeBackActivity implements View.OnClickListener, SwipeBackLayout.SwipeListener {
    /**
     * Set from the runtime class, so each subclass logs under its own simple name.
     */
    protected String TAG = getClass().getSimpleName();
    protected SwipeBackLayout mSwipeBackLayout;
    /**
     * 是否全屏，需在 initParms 中设置
     */
    private boolean isAllowFullScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSwipeBackLayout = getSwipeBackLayout();
        mSwipeBackLayout.addSwipeListener(this);
        initParms(getIntent().getExtras());
        // Window features must be requested before setContentView, so setAllowFullScreen only
        // takes effect when a subclass calls it inside initParms, which runs just before this
        // check.
        if (isAllowFullScreen) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Inflated with a null parent, so the XML layout params of the root are not resolved
        // against a container before setContentView.
        View view = getLayoutInflater().inflate(bindLayout(), null);
        setContentView(view);
        initView(view);
        doBusiness(this);
    }

    /**
     * 初始化参数
     */
    public abstract void initParms(Bundle parms);

    /**
     * 绑定布局
     */
    public abstract int bindLayout();

    /**
     * 初始化控件
     */
    public abstract void initView(View view);

    /**
     * 业务操作
     */
    public abstract void doBusiness(Context mContext);

    /**
     * 控件点击
     */
    public abstract void widgetClick(View v);

    @Override
    public void onClick(View v) {
        widgetClick(v);
    }

    public void setAllowFullScreen(boolean allowFullScreen) {
        isAllowFullScreen = allowFullScreen;
    }

    @Override
    public void onScrollStateChange(int state, float scrollPercent) {
        // The scroll state and percent are only logged; no subclass hook is called.
        CustomLog.d(TAG + " onScrollStateChange state=" + state + " percent=" + scrollPercent);
    }

    @Override
    public void onEdgeTouch(int edgeFlag) {
        CustomLog.d(TAG + " onEdgeTouch " + edgeFlag);
    }

    @Override
    public void onScrollOverThreshold() {
        CustomLog.d(TAG + " onScrollOverThreshold");
    }
}
