/*
 * Builds the app's dialogs from layouts, runs their visible text through LanguageManager, sizes
 * them to a fraction of the screen width and wires their buttons. One eager instance is shared
 * through getInstance. Each factory returns its dialog unshown, except getCaishenPayDialog, which
 * shows it before returning, so callers call show() on the others. Most close and confirm buttons
 * log a click through StatisticsManager keyed by the host context's simple class name and dismiss
 * only while the dialog is showing. Confirm buttons then pass the click on to the caller's
 * listener.
 */
package com.zendera.overseascompass.Manager;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.zendera.overseascompass.ZendeRaApplication;
import com.zendera.overseascompass.Manager.adapter.GongPinAdapter;
import com.zendera.overseascompass.R;
import com.zendera.overseascompass.constant.GongType;
import com.zendera.overseascompass.entity.GongDetailEntity;
import com.zendera.overseascompass.entity.GongPinEntity;
import com.zendera.overseascompass.entity.PayEntity;
import com.zendera.overseascompass.utils.Tools;

import es.dmoral.toasty.Toasty;

import java.util.List;

public class DialogManager {

    /**
     * Created at class load; with the private constructor below, getInstance always returns this
     * same object.
     */
    private static DialogManager manager = new DialogManager();

    private DialogManager() {
    }

    public static DialogManager getInstance() {
        return manager;
    }

    /**
     * 网络请求加载框
     */
    public Dialog getLoadingDialog(Context context) {

        Dialog dialog = new Dialog(context, R.style.stytle_update_Dialog);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.a_login_loading);
        TextView tv_load = window.findViewById(R.id.tv_loading);
        // The layout's own text is read back, translated and set again, so the layout strings are
        // the source text.
        tv_load.setText(LanguageManager.getInstance().getTargetLanguageText(tv_load.getText().toString()));
        return dialog;
    }


    /**
     * 供的提示框
     */
    public Dialog getShenTipDialog(Context context, String content, GongType type, View.OnClickListener listener) {

        Dialog dialog = new Dialog(context, R.style.stytle_update_Dialog);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_shen_tip);
        TextView tv_content = window.findViewById(R.id.dialog_shen_tip_content);
        TextView btn_back = window.findViewById(R.id.dialog_shen_back);
        TextView btn_submit = window.findViewById(R.id.dialog_shen_submit);
        btn_back.setText(LanguageManager.getInstance().getTargetLanguageText(btn_back.getText().toString()));
        btn_submit.setText(LanguageManager.getInstance().getTargetLanguageText(btn_submit.getText().toString()));
        // Back logs and dismisses but never calls the caller's listener.
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != dialog && dialog.isShowing()) {

                    StatisticsManager.getInstance(context).sendClickEvent(context.getClass().getSimpleName()
                            , "dialog_shen_back", "closedialog_getShenTipDialog");
                    dialog.dismiss();
                }

            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal and logging depend on the dialog showing, but the listener below runs
                // on every click.
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                    StatisticsManager.getInstance(context).sendClickEvent(context.getClass().getSimpleName()
                            , "dialog_shen_submit", "closedialog_getShenTipDialog");
                }

                if (null != listener) {
                    listener.onClick(v);
                }
            }
        });

        // The caller's content is translated here, after the button labels taken from the layout.
        tv_content.setText(LanguageManager.getInstance().getTargetLanguageText(content));
        WindowManager.LayoutParams params = window.getAttributes();
        // 90% of the screen width truncated to int; a width of 1080 gives 972.
        params.width = (int) (Tools.getScreenWidth(context) * 0.9);
        window.setAttributes(params);
        return dialog;
    }


    public Dialog getShenSwitchTipDialog(Context context, GongDetailEntity.Info info, View.OnClickListener listener) {

        Dialog dialog = new Dialog(context, R.style.stytle_update_Dialog);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_shen_switch_tip);
        WindowManager.LayoutParams params = window.getAttributes();
        TextView tv_content = window.findViewById(R.id.dialog_shen_tip_content);
        // Elapsed time is the whole span minus what remains. For example, start 1000, end 5000 and
        // ttl 1500 give alreadyTime from 2500 and lastTime from 1500.
        String alreadyTime = Tools.getTimeString(info.end - info.start - info.ttl);
        String lastTime = Tools.getTimeString(info.ttl);

        // gong_tip is filled in order with the name, elapsed time and remaining time, and the
        // formatted result, not the template, is translated.
        String tip = ZendeRaApplication.getInstance().getString(R.string.gong_tip);
        tv_content.setText(LanguageManager.getInstance().getTargetLanguageText(
                String.format(tip, info.name, alreadyTime, lastTime)));
        TextView btn_close = window.findViewById(R.id.dialog_shen_close);
        TextView btn_switch = window.findViewById(R.id.dialog_shen_switch);
        btn_close.setText(LanguageManager.getInstance().getTargetLanguageText(btn_close.getText().toString()));
        btn_switch.setText(LanguageManager.getInstance().getTargetLanguageText(btn_switch.getText().toString()));
        // Close only logs and dismisses; the caller's listener is reached only through the switch
        // button.
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                    StatisticsManager.getInstance(context).sendClickEvent(context.getClass().getSimpleName(), "dialog_shen_close",
                            "closedialog_getShenSwitchTipDialog");
                }
            }
        });
        btn_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As in the tip dialog, the listener runs even when the dialog is no longer
                // showing.
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                    StatisticsManager.getInstance(context).sendClickEvent(context.getClass().getSimpleName(), "dialog_shen_switch",
                            "closedialog_getShenSwitchTipDialog");
                }
                if (null != listener) {
                    listener.onClick(v);
                }
            }
        });

        params.width = (int) (Tools.getScreenWidth(context) * 0.9);
        window.setAttributes(params);
        return dialog;
    }


    /**
     * 选中供品的提供窗口
     */
    public Dialog getShenGongSelectDialog(Context context, GongType type, List<GongPinEntity.Detail> data, View.OnClickListener listener) {

        Dialog dialog = new Dialog(context, R.style.stytle_update_Dialog);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_gongpin);
        WindowManager.LayoutParams params = window.getAttributes();
        // Anchored to the bottom; the width set below spans the full screen.
        params.gravity = Gravity.BOTTOM;
        RecyclerView recyclerView = window.findViewById(R.id.dialog_shen_gong_recycle);
        TextView tv_title = window.findViewById(R.id.dialog_shen_gong_title);
        tv_title.setText(LanguageManager.getInstance().getTargetLanguageText(tv_title.getText().toString()));

        // The prefix and the appended type name both go through LanguageManager.
        StringBuilder builder = new StringBuilder(LanguageManager.getInstance().getTargetLanguageText(
                ZendeRaApplication.getInstance().getString(R.string.please_select)));
        // The suffix depends on the offering type. A type without a case here appends nothing,
        // leaving the prefix alone as the title.
        switch (type) {
            case GUO:
                builder.append(LanguageManager.getInstance().getTargetLanguageText(
                        ZendeRaApplication.getInstance().getString(R.string.gong_guo)));
                break;
            case XIANG:
                builder.append(LanguageManager.getInstance().getTargetLanguageText(
                        ZendeRaApplication.getInstance().getString(R.string.gong_xiang)));
                break;
            case SHUI:
                builder.append(LanguageManager.getInstance().getTargetLanguageText(
                        ZendeRaApplication.getInstance().getString(R.string.gong_shui)));
                break;
            case HUA:
                builder.append(LanguageManager.getInstance().getTargetLanguageText(
                        ZendeRaApplication.getInstance().getString(R.string.gong_hua)));
                break;
            case LAZHU:
                builder.append(LanguageManager.getInstance().getTargetLanguageText(
                        ZendeRaApplication.getInstance().getString(R.string.gong_zhu)));
                break;

        }
        // Replaces the translated layout title set above with the prefix plus the type name.
        tv_title.setText(builder.toString());

        // Four items per row; data, type and the caller's listener go straight to GongPinAdapter.
        GridLayoutManager manager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(new GongPinAdapter(context, data, type, listener));
        // Measured with the application context rather than the dialog's context.
        params.width = Tools.getScreenWidth(ZendeRaApplication.getInstance());
        window.setAttributes(params);

        return dialog;
    }


    /**
     * An information dialog whose title and body come from the layout and are only translated; its
     * close button is its only action.
     */
    public Dialog getShenDetail(Context context) {

        Dialog dialog = new Dialog(context, R.style.stytle_update_Dialog);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_shen_detail);
        TextView mTv_title = window.findViewById(R.id.textView);
        TextView mTv_content = window.findViewById(R.id.dialog_shen_tip_content);
        mTv_content.setText(LanguageManager.getInstance().getTargetLanguageText(mTv_content.getText().toString()));
        mTv_title.setText(LanguageManager.getInstance().getTargetLanguageText(mTv_title.getText().toString()));
        WindowManager.LayoutParams params = window.getAttributes();
        TextView btn_close = window.findViewById(R.id.dialog_close);
        btn_close.setText(LanguageManager.getInstance().getTargetLanguageText(btn_close.getText().toString()));
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != dialog && dialog.isShowing()) {
                    StatisticsManager.getInstance(context).sendClickEvent(context.getClass().getSimpleName(), "dialog_close",
                            "closedialog_getShenDetail");
                    dialog.dismiss();
                }
            }
        });
        params.width = (int) (Tools.getScreenWidth(context) * 0.9);
        window.setAttributes(params);

        return dialog;
    }


    /**
     * 罗盘矫正
     */
    public Dialog getCompassCorrentDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.stytle_update_Dialog);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.activity_guide);
        WindowManager.LayoutParams params = window.getAttributes();
        // 75% of the screen width; a width of 1080 gives 810.
        params.width = (int) (Tools.getScreenWidth(context) * 0.75);
        LottieAnimationView mGuide_animate = window.findViewById(R.id.check_animation);
        TextView mTv_know = window.findViewById(R.id.check_btn);
        TextView mTv_title = window.findViewById(R.id.guide_title);
        TextView mTv_guide_tip = window.findViewById(R.id.guide_tip);

        mTv_know.setText(LanguageManager.getInstance().getTargetLanguageText(
                ZendeRaApplication.getInstance().getString(R.string.i_know)));

        mTv_guide_tip.setText(LanguageManager.getInstance().getTargetLanguageText(
                ZendeRaApplication.getInstance().getString(R.string.guide_tip_str)));

        mTv_title.setText(LanguageManager.getInstance().getTargetLanguageText(mTv_title.getText().toString()));
        // Lottie reads loading.json from the app's assets and starts playing as soon as the dialog
        // is built, before it is shown.
        mGuide_animate.setAnimation("loading.json");
        mGuide_animate.playAnimation();
        mTv_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other dialogs, this checks only for null, so it logs and dismisses
                // even when the dialog is not showing.
                if (null != dialog) {
                    StatisticsManager.getInstance(context).sendClickEvent(context.getClass().getSimpleName(), "check_btn",
                            "closedialog_getCompassCorrentDialog");
                    dialog.dismiss();
                }
            }
        });
        window.setAttributes(params);

        return dialog;
    }

    /**
     * 财神版本的相关支付
     */
    public Dialog getCaishenPayDialog(Context context, String money, String usd_price, String gongPinId,
                                      View.OnClickListener listener) {

        Dialog dialog = new Dialog(context, R.style.stytle_update_Dialog);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_select_pay);
        WindowManager.LayoutParams params = window.getAttributes();
        EditText mEt_inout_money = window.findViewById(R.id.dialog_input_money);

        RelativeLayout mRl_wechat = window.findViewById(R.id.dialog_wechat);
        RelativeLayout mRl_alipay = window.findViewById(R.id.dialog_alipay);
        RelativeLayout mRl_google = window.findViewById(R.id.dialog_google_pay);

        ImageView mIv_wechat_select = window.findViewById(R.id.select_selected_wechat);
        ImageView mIv_alipay_select = window.findViewById(R.id.select_selected_alipay);
        ImageView mIv_google_select = window.findViewById(R.id.select_selected_google_pay);
        ImageView mIv_charge_unit = window.findViewById(R.id.dialog_charge_unit);

        // Prefilled with the CNY amount. Choosing a payment row resets this field and discards any
        // edit: WeChat and Alipay restore money, Google Pay puts usd_price.
        mEt_inout_money.setText(money);

        TextView mTv_sure_pay = window.findViewById(R.id.dialog_pay_sure);
        final TextView mTv_sloid_tip = window.findViewById(R.id.dialog_sloid_money);
        // A one-element array lets the anonymous listeners below change the selection. The row
        // handlers set 1 for WeChat, 2 for Alipay and 3 for Google Pay, and the default of 1
        // matches the WeChat row.
        final int[] payType = {1};

        // Both exchange hints are read once and reused by the row handlers below.
        String cny_exchange = ZendeRaApplication.getInstance().getString(R.string.pay_tip_exchange);
        String usd_exchange = ZendeRaApplication.getInstance().getString(R.string.pay_tip_usd_exchange);
        // Confirming logs and dismisses first, then reads the field, so the amount the user last
        // typed is still used.
        mTv_sure_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != dialog && dialog.isShowing()) {
                    StatisticsManager.getInstance(context).sendClickEvent(context.getClass().getSimpleName(), "dialog_pay_sure",
                            "closedialog_getCaishenPayDialog");
                    dialog.dismiss();
                }
                // 输入的金额
                String money = mEt_inout_money.getText().toString();

                // The PayEntity carries the edited amount, the selected type and the offering id
                // to the listener through the view's tag.
                PayEntity entity = new PayEntity();
                entity.money = money;
                entity.type = payType[0];
                entity.gongPinId = gongPinId;

                if (null != listener) {
                    if (payType[0] == 1) {
                        // For WeChat, the tag is set only when the WeChat app is installed;
                        // otherwise the listener still runs without a tag set here and a toast is
                        // shown.
                        if (ZendeRaApplication.mWxApi.isWXAppInstalled()) {

                            v.setTag(entity);
                            listener.onClick(v);
                        } else {
                            listener.onClick(v);
                            Toasty.normal(ZendeRaApplication.getInstance(), ZendeRaApplication.getInstance().getResources()
                                    .getString(R.string.login_tip_error_6)).show();
                        }
                    } else {
                        v.setTag(entity);
                        listener.onClick(v);
                    }
                }
            }
        });
        ImageView mIv_close = window.findViewById(R.id.dialog_close);
        // Closing also calls the listener, with the close view and no PayEntity, so the listener
        // has to tell the views apart, for example by id.
        mIv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != dialog && dialog.isShowing()) {
                    StatisticsManager.getInstance(context).sendClickEvent(context.getClass().getSimpleName(), "dialog_close",
                            "closedialog_getCaishenPayDialog");
                    dialog.dismiss();
                }

                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        mRl_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mIv_alipay_select.setVisibility(View.VISIBLE);
                mIv_wechat_select.setVisibility(View.GONE);
                mIv_google_select.setVisibility(View.GONE);
                mIv_charge_unit.setImageResource(R.drawable.cny_icon_gray);
                mTv_sloid_tip.setText(cny_exchange);
                payType[0] = 2;
                mEt_inout_money.setText(money);
            }
        });
        mRl_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIv_alipay_select.setVisibility(View.GONE);
                mIv_wechat_select.setVisibility(View.VISIBLE);
                mIv_google_select.setVisibility(View.GONE);
                mIv_charge_unit.setImageResource(R.drawable.cny_icon_gray);
                mTv_sloid_tip.setText(cny_exchange);
                payType[0] = 1;
                mEt_inout_money.setText(money);

            }
        });
        mRl_google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIv_alipay_select.setVisibility(View.GONE);
                mIv_wechat_select.setVisibility(View.GONE);
                mIv_google_select.setVisibility(View.VISIBLE);
                mIv_charge_unit.setImageResource(R.drawable.icon_usd);
                mTv_sloid_tip.setText(usd_exchange);
                payType[0] = 3;
                mEt_inout_money.setText(usd_price);
            }
        });

        GridLayoutManager manager = new GridLayoutManager(context, 3);
        // 85% of the screen width; a width of 1080 gives 918.
        params.width = (int) (Tools.getScreenWidth(context) * 0.85);
        window.setAttributes(params);
        // Outside touches do not close the dialog, so it closes only through the confirm or close
        // buttons or the system's own cancel.
        dialog.setCanceledOnTouchOutside(false);
        // Already showing when returned, unlike the other factories.
        dialog.show();

        return dialog;
    }

}
