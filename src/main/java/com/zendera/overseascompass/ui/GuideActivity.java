/*
 * A screen that shows a guide title, a tip and a confirm button. Each text comes from a string
 * resource and goes through LanguageManager's getTargetLanguageText before it is displayed, while
 * a Lottie animation plays from the "loading.json" asset. Of the BaseActivity hooks initParms,
 * bindLayout, initView and doBusiness, only bindLayout and initView do any work here. The back
 * arrow and the confirm button both close the screen.
 */
package com.zendera.overseascompass.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.zendera.overseascompass.ZendeRaApplication;
import com.zendera.overseascompass.Manager.LanguageManager;
import com.zendera.overseascompass.R;
import com.zendera.overseascompass.annotation.FindViewById;
import com.zendera.overseascompass.annotation.InijectUtils;
import com.zendera.overseascompass.ui.base.BaseActivity;

/**
 * @Description: 接引说明
 */
public class GuideActivity extends BaseActivity {

    /**
     * Starts the screen with no extras, so initParms has nothing to read. A context that is not an
     * Activity would need FLAG_ACTIVITY_NEW_TASK, and this intent does not set it.
     */
    public static void startActivity(Context mContext){

        Intent intent = new Intent();
        intent.setClass(mContext,GuideActivity.class);
        mContext.startActivity(intent);
    }
    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_guide;
    }

    /**
     * None of these annotated fields is assigned in this class. They are used only after
     * InijectUtils.inject(this) runs in initView, so that call has to stay before the first
     * setText.
     */
    @FindViewById(R.id.top_back_iv)
    private ImageView mIv_back;

    @FindViewById(R.id.top_title_tv)
    private TextView mTv_title;

    @FindViewById(R.id.guide_tip)
    private TextView mTv_guide_tip;

    @FindViewById(R.id.check_btn)
    private TextView mTv_know;

    @FindViewById(R.id.check_animation)
    private LottieAnimationView mGuide_animate;

    @Override
    public void initView(View view) {
        InijectUtils.inject(this);
        mTv_know.setText(LanguageManager.getInstance().getTargetLanguageText(ZendeRaApplication.getInstance().getString(R.string.i_know)));
        mTv_guide_tip.setText(LanguageManager.getInstance().getTargetLanguageText(ZendeRaApplication.getInstance().getString(R.string.guide_tip_str)));
        mTv_title.setText(LanguageManager.getInstance().getTargetLanguageText(ZendeRaApplication.getInstance().getString(R.string.guide_title)));

        mGuide_animate.setAnimation("loading.json");
        mGuide_animate.playAnimation();
        // Both listeners are this activity, and widgetClick below switches on the ids of these two
        // views.
        mIv_back.setOnClickListener(this);
        mTv_know.setOnClickListener(this);

    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public void widgetClick(View v) {
        // Both handled ids simply finish the activity; any other id is ignored.
        switch (v.getId()){
            case R.id.top_back_iv:
                finish();
                break;
            case R.id.check_btn:
                finish();
                break;
            default:
                break;
        }
    }
}
