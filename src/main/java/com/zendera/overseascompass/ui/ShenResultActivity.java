/*
 * Runs a screen with five offering slots, typed XIANG, SHUI, GUO, HUA and LAZHU, and draws what
 * each slot holds along with a per-second countdown of its remaining time. doBusiness loads the
 * current placed state through getGongState and the purchasable catalog through getGongPin. When
 * the device is offline or a request fails, it falls back to JSON cached by SharePreferenceUtils.
 * Tapping a slot opens either a tip dialog for an active item or a selection dialog. Confirming an
 * item calls submitGong, which can lead to a pay dialog routed to WeChat Pay, Alipay or Google
 * Play, and each success path calls getGongState again to redraw. A looping SoundPool track
 * follows a persisted on/off preference and the activity lifecycle.
 */
package com.zendera.overseascompass.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.zendera.overseascompass.ZendeRaApplication;
import com.zendera.overseascompass.Manager.ConsultationManager;
import com.zendera.overseascompass.Manager.DialogManager;
import com.zendera.overseascompass.Manager.StatisticsManager;
import com.zendera.overseascompass.R;
import com.zendera.overseascompass.annotation.FindViewById;
import com.zendera.overseascompass.annotation.InijectUtils;
import com.zendera.overseascompass.constant.Constant;
import com.zendera.overseascompass.constant.GongType;
import com.zendera.overseascompass.entity.BaseEntity;
import com.zendera.overseascompass.entity.GongDetailEntity;
import com.zendera.overseascompass.entity.GongPinEntity;
import com.zendera.overseascompass.entity.GongResultEntity;
import com.zendera.overseascompass.entity.PayEntity;
import com.zendera.overseascompass.entity.PayResult;
import com.zendera.overseascompass.entity.PreOrderEntity;
import com.zendera.overseascompass.event.WxPayEvent;
import com.zendera.overseascompass.googlepay.GooglePayManager;
import com.zendera.overseascompass.net.Ku6NetWorkCallBack;
import com.zendera.overseascompass.sharepreference.SharePreferenceUtils;
import com.zendera.overseascompass.ui.base.BaseActivity;
import com.zendera.overseascompass.utils.CustomLog;
import com.zendera.overseascompass.utils.Tools;
import com.zendera.util.IabHelper;
import com.zendera.util.IabResult;
import com.zendera.util.Inventory;
import com.zendera.util.Purchase;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

import es.dmoral.toasty.Toasty;
import me.imid.swipebacklayout.lib.SwipeBackLayout;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

/**
 * The ids handled in widgetClick are the views that initView registers with
 * setOnClickListener(this). Slot state lives in three parallel groups of fields per type: the Info
 * object, the countdown counter and the catalog list.
 */
public class ShenResultActivity extends BaseActivity {


    /**
     * Payment amount in hundredths, set in pay's click handler from PayEntity.money (for example
     * "6.5" becomes 650). It is read only by onMessageEvent when it reports WeChat results.
     */
    private int mCurrent_Pay_amount;
    /***
     * 其他操作
     */
    @FindViewById(R.id.shen_close)
    private TextView mBtn_down_close;
    /**
     * The add buttons in the countdown panel open the selection dialog for their type. Each
     * getShenSwitchTipDialog action calls performClick on one of them, so the tip path and the
     * panel path share the pending-purchase check in widgetClick.
     */
    @FindViewById(R.id.shen_down_xiang_add)
    private TextView mBtn_down_xiang_add;
    @FindViewById(R.id.shen_down_guo_add)
    private TextView mBtn_down_guo_add;
    @FindViewById(R.id.shen_down_hua_add)
    private TextView mBtn_down_hua_add;
    @FindViewById(R.id.shen_down_lazhu_add)
    private TextView mBtn_down_lazhu_add;
    @FindViewById(R.id.shen_down_shui_add)
    private TextView mBtn_down_shui_add;
    @FindViewById(R.id.shen_down)
    private LinearLayout mRl_dowm;
    //设置菜单栏按钮
    @FindViewById(R.id.shen_btn_xiang)
    private ImageView mBtn_shen_xiang;
    @FindViewById(R.id.shen_btn_shui)
    private ImageView mBtn_shen_shui;
    @FindViewById(R.id.shen_btn_guo)
    private ImageView mBtn_shen_guo;
    @FindViewById(R.id.shen_btn_hua)
    private ImageView mBtn_shen_hua;
    @FindViewById(R.id.shen_btn_lazhu)
    private ImageView mBtn_shen_lazhu;

    @FindViewById(R.id.shen_back)
    private ImageView mIv_back;
    //香炉和茶杯点击

    @FindViewById(R.id.shen_xiang)
    private ImageView mIv_xiang;
    @FindViewById(R.id.shen_shui)
    private ImageView mIv_shui;

    //加载框和添加贡品的界面
    private Dialog mLoadDialog;
    /**
     * Holds the most recently opened selection dialog. mGongPinClickListener submits only while
     * this dialog is still showing, so every branch that opens a selection dialog reassigns it
     * before calling show.
     */
    private Dialog mGongSelectDialog;
    /**
     * The what code of the Message that carries the Alipay result map from the payOrder worker
     * thread to mHandler on the main thread.
     */
    private final int ALIPAY_SDK_PAY_FLAG = 1;
    /**
     * 当前的类型
     */
    private GongType mCurrent_GongType = GongType.NONE;
    /***
     * 倒计时相关
     */
    @FindViewById(R.id.shen_time_btn)
    private ImageView mIv_shen_time;
    /**
     * The countdown panel. While it is visible, each timer tick refreshes its rows through
     * updateCountDonw. While it is hidden, the rows keep whatever text they last had.
     */
    @FindViewById(R.id.shen_count_down)
    private RelativeLayout mRl_count_continar;
    //记录当前的时间,
    private Timer mCountDownTimer;
    /**
     * Remaining time per type, counted in timer ticks of one second. initGongState copies it from
     * Info.ttl, and each tick lowers it by one but never below 0. A value of 0 means the slot is
     * drawn empty.
     */
    private long mLazhuTime;
    private long mHuaTime;
    private long mShuiTime;
    private long mXiangTime;
    private long mGuoTime;
    /***
     * 倒计时结束
     */
    /***
     * 设置當前設置的貢品
     */
    private GongDetailEntity.Info mShui_info;
    /**
     * A non-null Info means the slot is active, and widgetClick then shows the tip dialog instead
     * of the selection dialog. The timer's main-thread step sets it to null once the matching
     * counter reaches 0.
     */
    private GongDetailEntity.Info mHua_info;
    private GongDetailEntity.Info mLazhu_info;
    private GongDetailEntity.Info mXiang_info;
    private GongDetailEntity.Info mGuo_info;

    /**
     * Catalog entries per type, filled by getGongPin or by the cached copy. While a list is null,
     * tapping that type opens no dialog and shows only the offline tip when there is no
     * connection.
     */
    private List<GongPinEntity.Detail> mHuaList;
    private List<GongPinEntity.Detail> mShuiList;
    private List<GongPinEntity.Detail> mLazhuList;
    private List<GongPinEntity.Detail> mGuoList;
    private List<GongPinEntity.Detail> mXiangList;

    /**
     * 背景音乐点击
     */
    @FindViewById(R.id.shen_music_btn)
    private ImageView mIv_shen_music;
    /**
     * Built around the raw resource shen_ds. Playback is started with sample id 1 once loading
     * completes.
     */
    private SoundPool mSoundPool;
    /**
     * Holds ERROR_ID until the first play call stores a real stream id. Every pause, resume and
     * release check tests against it first.
     */
    private int streamId = ERROR_ID;
    /**
     * Sentinel value meaning that no stream has been started yet.
     */
    public static final int ERROR_ID = -10;

    /**
     * 瞬间发光
     */
    @FindViewById(R.id.shen_guang)
    private ImageView mIv_shen_guang;

    /**
     * 照片点击
     */
    @FindViewById(R.id.shen_photo)
    private RelativeLayout mRl_photo;
    /**********************************倒计时相关**********************************************/
    @FindViewById(R.id.shen_down_lazhu)
    private TextView mTv_down_lazhu;
    @FindViewById(R.id.shen_down_guo)
    private TextView mTv_down_guo;
    @FindViewById(R.id.shen_down_hua)
    private TextView mTv_down_hua;
    @FindViewById(R.id.shen_down_shui)
    private TextView mTv_down_shui;
    @FindViewById(R.id.shen_down_xiang)
    private TextView mTv_down_xiang;

    @FindViewById(R.id.shen_down_lazhu_layout)
    private RelativeLayout mRl_down_lazhu;
    @FindViewById(R.id.shen_down_hua_layout)
    private RelativeLayout mRl_down_hua;
    @FindViewById(R.id.shen_down_guo_layout)
    private RelativeLayout mRl_down_guo;
    @FindViewById(R.id.shen_down_shui_layout)
    private RelativeLayout mRl_down_shui;
    @FindViewById(R.id.shen_down_xiang_layout)
    private RelativeLayout mRl_down_xiang;
    /**********************************果盘相关**********************************************/
    @FindViewById(R.id.shen_guo_empty_1)
    private ImageView mIv_guo_empty_1;
    @FindViewById(R.id.shen_guo_empty_2)
    private ImageView mIv_guo_empty_2;
    @FindViewById(R.id.shen_guo_has_1)
    private ImageView mIv_guo_has_1;
    @FindViewById(R.id.shen_guo_has_2)
    private ImageView mIv_guo_has_2;
    /**********************************果盘相关组件**********************************************/

    /***
     * 背景音乐是否播放
     ***/
    private boolean isPlay;

    /**********************************花相关**********************************************/
    @FindViewById(R.id.shen_hua_empty_1)
    private ImageView mIv_hua_empty_1;
    @FindViewById(R.id.shen_hua_empty_2)
    private ImageView mIv_hua_empty_2;
    @FindViewById(R.id.shen_hua_has_1)
    private ImageView mIv_hua_has_1;
    @FindViewById(R.id.shen_hua_has_2)
    private ImageView mIv_hua_has_2;
    /**********************************花结束**********************************************/

    /**********************************蜡烛相关**********************************************/
    @FindViewById(R.id.shen_lazhu_empty_1)
    private ImageView mIv_shen_lazhu_empty_1;
    @FindViewById(R.id.shen_lazhu_empty_2)
    private ImageView mIv_shen_lazhu_empty_2;
    @FindViewById(R.id.shen_lazhu_has_1)
    private ImageView mIv_shen_lazhu_has_1;
    @FindViewById(R.id.shen_lazhu_has_2)
    private ImageView mIv_shen_lazhu_has_2;
    @FindViewById(R.id.shen_huoyan_1)
    private ImageView mIv_shen_huoyan_1;
    @FindViewById(R.id.shen_huoyan_2)
    private ImageView mIv_shen_huoyan_2;
    /**********************************财神流程相关**********************************************/
    /***
     * 香烟
     *
     */
    @FindViewById(R.id.shen_xiang_yan)
    private ImageView mIv_shen_xiangyan;
    private AnimationDrawable mXiangYan;
    private AnimationDrawable mHuoyan_1;
    private AnimationDrawable mHuoyan_2;

    //其他功能
    private IabHelper mIabHelper;
    /**
     * True while a Google Play purchase is known to be bought but not yet reported to the server
     * and consumed. While it is set, the five add buttons re-run queryGoodsNoConssume instead of
     * opening the selection dialog.
     */
    private boolean isHasNoConsumeGoods = false;


    /**
     * Starts this screen with an intent that carries no extras, which matches initParms reading
     * nothing.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ShenResultActivity.class);
        context.startActivity(intent);
    }


    /**
     * Reads no parameters, because every piece of slot state comes from the network or from the
     * SharePreferenceUtils cache.
     */
    @Override
    public void initParms(Bundle parms) {


    }

    @Override
    public int bindLayout() {


        // The layout must contain every id referenced by the @FindViewById fields.
        return R.layout.activity_shen_result;
    }

    @Override
    public void initView(View view) {
        // Has to run first: every annotated view field used below is dereferenced right away and
        // is filled only by this injection.
        InijectUtils.inject(this);
        mLoadDialog = DialogManager.getInstance().getLoadingDialog(this);
        // Glide decodes the shen_guang drawable as an animated GIF and keeps the source data in
        // its disk cache.
        Glide.with(this).load(R.drawable.shen_guang).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mIv_shen_guang);
        // The three ImageViews need animation-list backgrounds in the layout. Any other background
        // makes these casts throw ClassCastException.
        mXiangYan = (AnimationDrawable) mIv_shen_xiangyan.getBackground();
        mHuoyan_1 = (AnimationDrawable) mIv_shen_huoyan_1.getBackground();
        mHuoyan_2 = (AnimationDrawable) mIv_shen_huoyan_2.getBackground();
        //初始化声音pool，这里为初始化R.raw.shen_ds音频
        mSoundPool = Tools.getSoundPool(R.raw.shen_ds);
        // The stored value 0 means music on, and the music button writes 0 to turn it on and -1 to
        // turn it off. The icon is set to match: shen_play_btn while playing, shen_pause_btn while
        // paused.
        isPlay = SharePreferenceUtils.getInstance().getShenMusicInfo() == 0;
        if (isPlay) {
            mIv_shen_music.setImageResource(R.drawable.shen_play_btn);
        } else {
            mIv_shen_music.setImageResource(R.drawable.shen_pause_btn);
        }
        // A SoundPool sample cannot play before it finishes loading, so the first looping play is
        // deferred to this callback. If the preference says off at this point, no stream is
        // started and streamId stays ERROR_ID.
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                       int status) {
                //设置循环次数，如果为-1的话就是一直循环，0的话是只播放一次，1的话循环一次共播放2次
                if (isPlay) {
                    // The arguments are sample 1, full left and right volume, priority 0, loop -1
                    // (repeat forever) and rate 1. The returned id is kept so that pause and
                    // resume can target this stream.
                    streamId = mSoundPool.play(1, 1, 1, 0, -1, 1);
                } else {
                    if (streamId != ERROR_ID) {
                        mSoundPool.pause(streamId);
                    }
                }
            }
        });
        // Every slot image, menu button, panel control, the photo and the back arrow share one
        // listener. A view's id selects its branch in widgetClick.
        mIv_shen_music.setOnClickListener(this);
        mBtn_shen_xiang.setOnClickListener(this);
        mBtn_shen_shui.setOnClickListener(this);
        mBtn_shen_guo.setOnClickListener(this);
        mBtn_shen_hua.setOnClickListener(this);
        mBtn_shen_lazhu.setOnClickListener(this);

        //花
        mIv_hua_empty_1.setOnClickListener(this);
        mIv_hua_empty_2.setOnClickListener(this);
        mIv_hua_has_1.setOnClickListener(this);
        mIv_hua_has_2.setOnClickListener(this);
        //果盘的点击
        mIv_guo_empty_1.setOnClickListener(this);
        mIv_guo_empty_2.setOnClickListener(this);
        mIv_guo_has_1.setOnClickListener(this);
        mIv_guo_has_2.setOnClickListener(this);
        //香炉的点击
        mIv_xiang.setOnClickListener(this);
        //水的点击
        mIv_shui.setOnClickListener(this);
        //蜡烛点击
        mIv_shen_lazhu_empty_1.setOnClickListener(this);
        mIv_shen_lazhu_empty_2.setOnClickListener(this);
        mIv_shen_lazhu_has_1.setOnClickListener(this);
        mIv_shen_lazhu_has_2.setOnClickListener(this);
        mIv_shen_huoyan_1.setOnClickListener(this);
        mIv_shen_huoyan_2.setOnClickListener(this);

        //倒计时的点击
        mIv_shen_time.setOnClickListener(this);
        mRl_count_continar.setOnClickListener(this);
        mRl_dowm.setOnClickListener(this);
        //其他操作的点击
        mBtn_down_close.setOnClickListener(this);
        mBtn_down_xiang_add.setOnClickListener(this);
        mBtn_down_guo_add.setOnClickListener(this);
        mBtn_down_hua_add.setOnClickListener(this);
        mBtn_down_shui_add.setOnClickListener(this);
        mBtn_down_lazhu_add.setOnClickListener(this);
        //照片点击
        mRl_photo.setOnClickListener(this);
        //返回点击
        mIv_back.setOnClickListener(this);

    }


    @Override
    public void doBusiness(Context mContext) {
        // The two requests are independent and asynchronous, so their callbacks can arrive in
        // either order. Slot drawing needs only the state, while dialogs need the catalog lists.
        getGongState();
        getGongPin();
    }

    @Override
    public void widgetClick(View v) {
        // Each branch first sends a click statistic whose key names the exact view tapped, then
        // acts on it. Slot views and their menu buttons share a branch and differ only in that
        // key.
        switch (v.getId()) {
            case R.id.shen_back:
                // Releases the pool and sets it to null before finish, so that onStop, onResume
                // and onDestroy all skip it afterwards.
                StatisticsManager.getInstance(this).sendClickEvent(ShenResultActivity.class.getSimpleName(), "shen_back", "close_" + ShenResultActivity.class.getSimpleName());
                // Releasing and nulling mSoundPool here makes onStop and onResume skip it while the
                // activity finishes. When no stream was ever started, onDestroy releases the pool.
                if (mSoundPool != null && streamId != ERROR_ID) {
                    CustomLog.e("关闭声音");
                    mSoundPool.release();
                    mSoundPool = null;
                }
                finish();
                break;
            case R.id.shen_xiang:
            case R.id.shen_btn_xiang:
                // The statistic key tells a tap on the slot image apart from a tap on its menu
                // button.
                String xiang_key = v.getId() == R.id.shen_xiang ? "shen_xiang" : "shen_btn_xiang";
                // There are three outcomes. An active item shows its Info in a tip dialog whose
                // action forwards to the add button. A loaded catalog opens the selection dialog.
                // With neither, only the offline tip can appear.
                if (mXiang_info != null) {
                    StatisticsManager.getInstance(this).sendClickEvent(ShenResultActivity.class.getSimpleName(), xiang_key, "open_getShenSwitchTipDialog");
                    DialogManager.getInstance().getShenSwitchTipDialog(this, mXiang_info, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mBtn_down_xiang_add.performClick();

                        }
                    }).show();
                } else if (mXiangList != null) {
                    StatisticsManager.getInstance(this).sendClickEvent(ShenResultActivity.class.getSimpleName(), xiang_key, "open_getShenGongSelectDialog");
                    // The type must be stored before the dialog opens, because
                    // mGongPinClickListener passes mCurrent_GongType to getShenTipDialog when an
                    // entry is picked.
                    mCurrent_GongType = GongType.XIANG;
                    mGongSelectDialog = DialogManager.getInstance().getShenGongSelectDialog(this, GongType.XIANG, mXiangList, mGongPinClickListener);
                    mGongSelectDialog.show();
                } else {
                    if (!Tools.isConnected(ZendeRaApplication.getInstance())) {
                        Tools.showNetWorkTip();
                    }
                }
                break;
            case R.id.shen_shui:
            case R.id.shen_btn_shui:
                // Same three-way choice as the XIANG branch, applied to the SHUI slot, its Info
                // and its list.
                String shui_key = v.getId() == R.id.shen_shui ? "shen_shui" : "shen_btn_shui";
                if (mShui_info != null) {
                    StatisticsManager.getInstance(this).sendClickEvent(ShenResultActivity.class.getSimpleName(), shui_key, "open_getShenSwitchTipDialog");
                    DialogManager.getInstance().getShenSwitchTipDialog(this, mShui_info, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mBtn_down_shui_add.performClick();
                        }
                    }).show();
                } else if (mShuiList != null) {
                    StatisticsManager.getInstance(this).sendClickEvent(ShenResultActivity.class.getSimpleName(), shui_key, "open_getShenGongSelectDialog");
                    mCurrent_GongType = GongType.SHUI;
                    mGongSelectDialog = DialogManager.getInstance().getShenGongSelectDialog(this, GongType.SHUI, mShuiList, mGongPinClickListener);
                    mGongSelectDialog.show();
                } else {
                    if (!Tools.isConnected(ZendeRaApplication.getInstance())) {
                        Tools.showNetWorkTip();
                    }
                }
                break;
            case R.id.shen_guo_empty_1:
            case R.id.shen_guo_empty_2:
            case R.id.shen_guo_has_1:
            case R.id.shen_btn_guo:
            case R.id.shen_guo_has_2:
                // The key defaults to the menu button's name and changes only when one of the four
                // GUO slot images was tapped.
                String guo_key = "shen_btn_guo";
                if (v.getId() == R.id.shen_guo_empty_1) {
                    guo_key = "shen_guo_empty_1";
                } else if (v.getId() == R.id.shen_guo_empty_2) {
                    guo_key = "shen_guo_empty_2";
                } else if (v.getId() == R.id.shen_guo_has_1) {
                    guo_key = "shen_guo_has_1";
                } else if (v.getId() == R.id.shen_guo_has_2) {
                    guo_key = "shen_guo_has_2";
                }
                // An active GUO item goes to the tip dialog, whose action clicks
                // mBtn_down_guo_add. Otherwise the selection dialog opens if mGuoList is loaded.
                if (mGuo_info != null) {
                    StatisticsManager.getInstance(this).sendClickEvent(ShenResultActivity.class.getSimpleName(), guo_key, "open_getShenSwitchTipDialog");
                    DialogManager.getInstance().getShenSwitchTipDialog(this, mGuo_info, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mBtn_down_guo_add.performClick();

                        }
                    }).show();
                } else if (mGuoList != null) {
                    StatisticsManager.getInstance(this).sendClickEvent(ShenResultActivity.class.getSimpleName(), guo_key, "open_getShenGongSelectDialog");
                    mCurrent_GongType = GongType.GUO;
                    mGongSelectDialog = DialogManager.getInstance().getShenGongSelectDialog(this, GongType.GUO, mGuoList, mGongPinClickListener);
                    mGongSelectDialog.show();
                } else {
                    if (!Tools.isConnected(ZendeRaApplication.getInstance())) {
                        Tools.showNetWorkTip();
                    }
                }
                break;
            case R.id.shen_hua_empty_1:
            case R.id.shen_btn_hua:
            case R.id.shen_hua_empty_2:
            case R.id.shen_hua_has_1:
            case R.id.shen_hua_has_2:
                // Same key choice as the GUO branch, over the two empty and the two filled HUA
                // images.
                String hua_key = "shen_btn_hua";
                if (v.getId() == R.id.shen_hua_empty_1) {
                    hua_key = "shen_hua_empty_1";
                } else if (v.getId() == R.id.shen_hua_empty_2) {
                    hua_key = "shen_hua_empty_2";
                } else if (v.getId() == R.id.shen_hua_has_1) {
                    hua_key = "shen_hua_has_1";
                } else if (v.getId() == R.id.shen_hua_has_2) {
                    hua_key = "shen_hua_has_2";
                }

                if (mHua_info != null) {
                    StatisticsManager.getInstance(this).sendClickEvent(ShenResultActivity.class.getSimpleName(), hua_key, "open_getShenSwitchTipDialog");
                    DialogManager.getInstance().getShenSwitchTipDialog(this, mHua_info, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mBtn_down_hua_add.performClick();
                        }
                    }).show();
                } else if (mHuaList != null) {
                    StatisticsManager.getInstance(this).sendClickEvent(ShenResultActivity.class.getSimpleName(), hua_key, "open_getShenGongSelectDialog");
                    mCurrent_GongType = GongType.HUA;
                    mGongSelectDialog = DialogManager.getInstance().getShenGongSelectDialog(this, GongType.HUA, mHuaList, mGongPinClickListener);
                    mGongSelectDialog.show();
                } else {
                    if (!Tools.isConnected(ZendeRaApplication.getInstance())) {
                        Tools.showNetWorkTip();
                    }
                }
                break;
            case R.id.shen_lazhu_empty_1:
            case R.id.shen_btn_lazhu:
            case R.id.shen_lazhu_empty_2:
            case R.id.shen_lazhu_has_1:
            case R.id.shen_lazhu_has_2:
            case R.id.shen_huoyan_1:
            case R.id.shen_huoyan_2:
                // The LAZHU branch also covers the two flame views, because they sit over the
                // filled slot and would otherwise catch the taps.
                String lazhu_key = "shen_btn_lazhu";
                if (v.getId() == R.id.shen_lazhu_empty_1) {
                    lazhu_key = "shen_lazhu_empty_1";
                } else if (v.getId() == R.id.shen_lazhu_empty_2) {
                    lazhu_key = "shen_lazhu_empty_2";
                } else if (v.getId() == R.id.shen_lazhu_has_1) {
                    lazhu_key = "shen_lazhu_has_1";
                } else if (v.getId() == R.id.shen_lazhu_has_2) {
                    lazhu_key = "shen_lazhu_has_2";
                } else if (v.getId() == R.id.shen_huoyan_1) {
                    lazhu_key = "shen_huoyan_1";
                } else if (v.getId() == R.id.shen_huoyan_2) {
                    lazhu_key = "shen_huoyan_2";
                }

                // The tip dialog shows mLazhu_info, which the timer keeps updating with the
                // current remaining ttl.
                if (mLazhu_info != null) {
                    StatisticsManager.getInstance(this).sendClickEvent(ShenResultActivity.class.getSimpleName(), lazhu_key, "open_getShenSwitchTipDialog");
                    DialogManager.getInstance().getShenSwitchTipDialog(this, mLazhu_info, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mBtn_down_lazhu_add.performClick();
                        }
                    }).show();
                } else if (mLazhuList != null) {
                    StatisticsManager.getInstance(this).sendClickEvent(ShenResultActivity.class.getSimpleName(), lazhu_key, "open_getShenGongSelectDialog");
                    mCurrent_GongType = GongType.LAZHU;
                    mGongSelectDialog = DialogManager.getInstance().getShenGongSelectDialog(this, GongType.LAZHU, mLazhuList, mGongPinClickListener);
                    mGongSelectDialog.show();
                } else {
                    if (!Tools.isConnected(ZendeRaApplication.getInstance())) {
                        Tools.showNetWorkTip();
                    }
                }
                break;
            // The icon is flipped before the state changes, so it ends up showing the new state:
            // shen_pause_btn after turning off and shen_play_btn after turning on.
            case R.id.shen_music_btn:
                if (isPlay) {
                    mIv_shen_music.setImageResource(R.drawable.shen_pause_btn);
                } else {
                    mIv_shen_music.setImageResource(R.drawable.shen_play_btn);
                }
                // Turning the music on starts a new looping stream and replaces streamId, rather
                // than resuming the paused one. The stored preference is 0 for on and -1 for off,
                // matching how initView reads it.
                if (!isPlay) {
                    isPlay = true;
                    SharePreferenceUtils.getInstance().putShenMusicinfo(0);
                    //设置循环次数，如果为-1的话就是一直循环，0的话是只播放一次，1的话循环一次共播放2次
                    streamId = mSoundPool.play(1, 1, 1, 0, -1, 1);
                    String key = StatisticsManager.getInstance(ShenResultActivity.this).getKey_Value("shen_music", 0);
                    StatisticsManager.getInstance(this).sendClickEvent(ShenResultActivity.class.getSimpleName(), "shen_music_btn", key);
                } else {
                    isPlay = false;
                    SharePreferenceUtils.getInstance().putShenMusicinfo(-1);
                    String key = StatisticsManager.getInstance(ShenResultActivity.this).getKey_Value("shen_music", -1);
                    StatisticsManager.getInstance(this).sendClickEvent(ShenResultActivity.class.getSimpleName(), "shen_music_btn", key);
                    // Pausing is skipped when no stream was ever started, for example when sound
                    // loading had not finished before the tap.
                    if (streamId != ERROR_ID) {
                        mSoundPool.pause(streamId);
                    }
                }
                break;
            case R.id.shen_time_btn:
                StatisticsManager.getInstance(this).sendClickEvent(ShenResultActivity.class.getSimpleName(), "shen_time_btn", "open_time_record_view");
                // Toggles the countdown panel. When it opens, its rows update at the next timer
                // tick, up to one second later.
                if (mRl_count_continar.getVisibility() == View.VISIBLE) {
                    mRl_count_continar.setVisibility(View.GONE);
                } else {
                    mRl_count_continar.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.shen_count_down:
            case R.id.shen_close:
                // The panel background and its close button both hide the panel and differ only in
                // the statistic key.
                String time_count__key = "shen_count_down";
                if (v.getId() == R.id.shen_close) {
                    time_count__key = "shen_close";
                }
                StatisticsManager.getInstance(this).sendClickEvent(ShenResultActivity.class.getSimpleName(), time_count__key, "close_time_record_view");
                mRl_count_continar.setVisibility(View.GONE);
                break;
            case R.id.shen_down_xiang_add:
                // The selection dialog opens only when the catalog is loaded and no purchase is
                // pending. A pending purchase instead triggers a new inventory query, so it can be
                // reported and consumed, and shows a waiting message.
                if (mXiangList != null && !isHasNoConsumeGoods) {
                    StatisticsManager.getInstance(this).sendClickEvent(ShenResultActivity.class.getSimpleName(), "shen_down_xiang_add", "open_getShenGongSelectDialog");
                    mCurrent_GongType = GongType.XIANG;
                    mGongSelectDialog = DialogManager.getInstance().getShenGongSelectDialog(this, GongType.XIANG, mXiangList, mGongPinClickListener);
                    mGongSelectDialog.show();
                } else {
                    if (isHasNoConsumeGoods) {
                        queryGoodsNoConssume();
                        Toasty.normal(ZendeRaApplication.getInstance(), "当前有购买成功但是没有成功添加贡品的商品，请等待贡品添加成功").show();
                    } else {
                        if (!Tools.isConnected(ZendeRaApplication.getInstance())) {
                            Tools.showNetWorkTip();
                        }
                    }
                }
                break;
            case R.id.shen_down_hua_add:
                // Same guard as the XIANG add button, applied to HUA.
                if (mHuaList != null && !isHasNoConsumeGoods) {
                    StatisticsManager.getInstance(this).sendClickEvent(ShenResultActivity.class.getSimpleName(), "shen_down_hua_add", "open_getShenGongSelectDialog");
                    mCurrent_GongType = GongType.HUA;
                    mGongSelectDialog = DialogManager.getInstance().getShenGongSelectDialog(this, GongType.HUA, mHuaList, mGongPinClickListener);
                    mGongSelectDialog.show();
                } else {
                    if (isHasNoConsumeGoods) {
                        queryGoodsNoConssume();
                        Toasty.normal(ZendeRaApplication.getInstance(), "当前有购买成功但是没有成功添加贡品的商品，请等待贡品添加成功").show();
                    } else {
                        if (!Tools.isConnected(ZendeRaApplication.getInstance())) {
                            Tools.showNetWorkTip();
                        }
                    }
                }
                break;
            case R.id.shen_down_shui_add:
                // Same guard as the XIANG add button, applied to SHUI.
                if (mShuiList != null && !isHasNoConsumeGoods) {
                    StatisticsManager.getInstance(this).sendClickEvent(ShenResultActivity.class.getSimpleName(), "shen_down_shui_add", "open_getShenGongSelectDialog");
                    mCurrent_GongType = GongType.SHUI;
                    mGongSelectDialog = DialogManager.getInstance().getShenGongSelectDialog(this, GongType.SHUI, mShuiList, mGongPinClickListener);
                    mGongSelectDialog.show();
                }
                else {
                    if (isHasNoConsumeGoods) {
                        queryGoodsNoConssume();
                        Toasty.normal(ZendeRaApplication.getInstance(), "当前有购买成功但是没有成功添加贡品的商品，请等待贡品添加成功").show();
                    } else {
                        if (!Tools.isConnected(ZendeRaApplication.getInstance())) {
                            Tools.showNetWorkTip();
                        }
                    }
                }
                break;
            case R.id.shen_down_lazhu_add:
                // Same guard as the XIANG add button, applied to LAZHU.
                if (mLazhuList != null && !isHasNoConsumeGoods) {
                    StatisticsManager.getInstance(this).sendClickEvent(ShenResultActivity.class.getSimpleName(), "shen_down_lazhu_add", "open_getShenGongSelectDialog");
                    mCurrent_GongType = GongType.LAZHU;
                    mGongSelectDialog = DialogManager.getInstance().getShenGongSelectDialog(this, GongType.LAZHU, mLazhuList, mGongPinClickListener);
                    mGongSelectDialog.show();
                } else {
                    if (isHasNoConsumeGoods) {
                        queryGoodsNoConssume();
                        Toasty.normal(ZendeRaApplication.getInstance(), "当前有购买成功但是没有成功添加贡品的商品，请等待贡品添加成功").show();
                    } else {
                        if (!Tools.isConnected(ZendeRaApplication.getInstance())) {
                            Tools.showNetWorkTip();
                        }
                    }
                }
                break;
            case R.id.shen_down_guo_add:
                // Same guard as the XIANG add button, applied to GUO.
                if (mGuoList != null && !isHasNoConsumeGoods) {
                    StatisticsManager.getInstance(this).sendClickEvent(ShenResultActivity.class.getSimpleName(), "shen_down_guo_add", "open_getShenGongSelectDialog");
                    mCurrent_GongType = GongType.GUO;
                    mGongSelectDialog = DialogManager.getInstance().getShenGongSelectDialog(this, GongType.GUO, mGuoList, mGongPinClickListener);
                    mGongSelectDialog.show();
                } else {
                    if (isHasNoConsumeGoods) {
                        queryGoodsNoConssume();
                        Toasty.normal(ZendeRaApplication.getInstance(), "当前有购买成功但是没有成功添加贡品的商品，请等待贡品添加成功").show();
                    } else {
                        if (!Tools.isConnected(ZendeRaApplication.getInstance())) {
                            Tools.showNetWorkTip();
                        }
                    }
                }
                break;
            case R.id.shen_photo:
                // Opens the detail dialog with no state check. It does not depend on the catalog
                // or on the slot state.
                StatisticsManager.getInstance(this).sendClickEvent(ShenResultActivity.class.getSimpleName(), "shen_photo", "open_getShenDetail");
                DialogManager.getInstance().getShenDetail(this).show();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the back-arrow branch. Returning true consumes the key, so the default back
        // handling does not run after finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Same shutdown as the back button: the pool is released and dropped before finish,
            // so onStop does not touch it.
            StatisticsManager.getInstance(this).sendClickEvent(ShenResultActivity.class.getSimpleName(), "key_back", "close_" + ShenResultActivity.class.getSimpleName());
            if (mSoundPool != null && streamId != ERROR_ID) {
                CustomLog.e("关闭声音");
                mSoundPool.release();
                mSoundPool = null;
            }
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Offline, the lists come from the cached catalog. Online, a reply with err 0 and data
     * replaces all five lists and refreshes the cache. A transport failure falls back to the
     * cache, and any other reply leaves the lists as they were.
     */
    public void getGongPin() {
        if (!Tools.isConnected(ZendeRaApplication.getInstance())) {
            loadNoNetWorkGongPins();
        } else {
            ConsultationManager.getGongPin(new Ku6NetWorkCallBack<BaseEntity<GongPinEntity>>() {
                @Override
                public void onSucess(Call<BaseEntity<GongPinEntity>> call, BaseEntity<GongPinEntity> data) {
                    if (data != null) {
                        if (data.getErr() == 0) {
                            GongPinEntity entity = data.getData();
                            if (entity != null) {
                                // Saves the whole catalog as JSON, which is what
                                // loadNoNetWorkGongPins reads back on the next offline start.
                                SharePreferenceUtils.getInstance().putGongPinsInfo(new Gson().toJson(entity));
                                mXiangList = entity.xiang;
                                mShuiList = entity.shui;
                                mGuoList = entity.guo;
                                mHuaList = entity.hua;
                                mLazhuList = entity.lazhu;
                            }
                        }
                    }
                }

                @Override
                public void onFail(Call<BaseEntity<GongPinEntity>> call, Object msg) {
                    loadNoNetWorkGongPins();
                }
            });
        }
    }

    /**
     * The loading dialog stays up while the call runs. Status 0 means payment is required, so pay
     * receives the order id, the coin price as text (coin 6 becomes "6"), the USD price and the
     * gong id. Status 1 means the item was placed directly, so the state is reloaded.
     */
    public void submitGong(GongPinEntity.Detail detail) {
        showLoading();
        ConsultationManager.submitGong(detail._id, new Ku6NetWorkCallBack<BaseEntity<GongResultEntity>>() {
            @Override
            public void onSucess(Call<BaseEntity<GongResultEntity>> call, BaseEntity<GongResultEntity> data) {
                if (data != null) {
                    if (data.getErr() == 0) {
                        GongResultEntity entity = data.getData();
                        if (entity.status == 0) {
                            pay(entity.dingdanid, detail.coin + "", detail.usd, entity.gongid);
                        } else if (entity.status == 1) {
                            ShenResultActivity.this.getGongState();
                        }
                    } else {
                        // A server error ends the wait and shows the server's own message text.
                        dismissLoading();
                        Toasty.normal(ShenResultActivity.this, data.getMsg()).show();
                    }

                } else {
                    dismissLoading();
                    Toasty.normal(ShenResultActivity.this, ZendeRaApplication.getInstance().getString(R.string.add_gongpin_fail)).show();
                }
            }

            @Override
            public void onFail(Call call, Object msg) {
                dismissLoading();
                Toasty.normal(ShenResultActivity.this, ZendeRaApplication.getInstance().getString(R.string.add_gongpin_fail)).show();
            }
        });
    }

    /***
     * 按贡品数量设置对应的图片
     */
    public void addGongPin(GongType gongType, int num) {
        // Draws a slot for a given quantity by building a drawable name from a prefix plus num;
        // for example SHUI with num 3 looks up shen_shuitai_shui3. When no drawable matches, the
        // image is left unchanged, but the visibility switches and animations still run. XIANG and
        // LAZHU also start their frame animations, and NONE does nothing.
        switch (gongType) {
            case SHUI:
                int water_id = getResourceId("shen_shuitai_shui", num);
                if (water_id != 0) {
                    mIv_shui.setImageResource(water_id);
                }
                break;
            case XIANG:
                int xl_id = getResourceId("shen_xianglu_xiang", num);
                if (xl_id != 0) {
                    mIv_xiang.setImageResource(xl_id);
                }
                mIv_shen_xiangyan.setVisibility(View.VISIBLE);
                mXiangYan.start();
                break;
            case LAZHU:
                int lazhu_id = getResourceId("shen_lazhutai_lazhu", num);
                if (lazhu_id != 0) {
                    mIv_shen_lazhu_has_1.setImageResource(lazhu_id);
                    mIv_shen_lazhu_has_2.setImageResource(lazhu_id);
                }
                mIv_shen_lazhu_empty_1.setVisibility(View.GONE);
                mIv_shen_lazhu_empty_2.setVisibility(View.GONE);
                mIv_shen_lazhu_has_1.setVisibility(View.VISIBLE);
                mIv_shen_lazhu_has_2.setVisibility(View.VISIBLE);
                mIv_shen_huoyan_1.setVisibility(View.VISIBLE);
                mIv_shen_huoyan_2.setVisibility(View.VISIBLE);
                mHuoyan_1.start();
                mHuoyan_2.start();
                break;
            case GUO:
                int guo_id = getResourceId("shen_guopan_guo", num);
                if (guo_id != 0) {
                    mIv_guo_has_1.setImageResource(guo_id);
                    mIv_guo_has_2.setImageResource(guo_id);
                }
                mIv_guo_empty_1.setVisibility(View.GONE);
                mIv_guo_empty_2.setVisibility(View.GONE);
                mIv_guo_has_1.setVisibility(View.VISIBLE);
                mIv_guo_has_2.setVisibility(View.VISIBLE);
                break;
            case HUA:
                int hua_id = getResourceId("shen_huaping_hua", num);
                if (hua_id != 0) {
                    mIv_hua_has_1.setImageResource(hua_id);
                    mIv_hua_has_2.setImageResource(hua_id);
                }
                mIv_hua_has_1.setVisibility(View.VISIBLE);
                mIv_hua_has_2.setVisibility(View.VISIBLE);
                mIv_hua_empty_1.setVisibility(View.GONE);
                mIv_hua_empty_2.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * getIdentifier returns 0 when no drawable of that name exists in the package. addGongPin
     * checks for that 0 before using the id.
     */
    public int getResourceId(String append, int position) {
        int image_id = ZendeRaApplication.getInstance().getResources().getIdentifier(append + position, "drawable", ZendeRaApplication.getInstance().getPackageName());
        return image_id;
    }


    /**
     * Offline, the state comes from the cache. Online, a reply with err 0 and data caches it,
     * replaces all five Info fields and redraws. Err 1 and other codes change nothing. A transport
     * failure falls back to the cache.
     */
    public void getGongState() {
        if (!Tools.isConnected(ZendeRaApplication.getInstance())) {
            loadNoNetWorkGongPinState();
        } else {
            showLoading();
            ConsultationManager.getGongState(new Ku6NetWorkCallBack<BaseEntity<GongDetailEntity>>() {
                @Override
                public void onSucess(Call<BaseEntity<GongDetailEntity>> call, BaseEntity<GongDetailEntity> data) {
                    dismissLoading();
                    if (data != null) {
                        if (data.getErr() == 0) {
                            GongDetailEntity entity = data.getData();
                            if (entity != null) {
                                // This cached copy holds the ttl values as they are right now.
                                // Later ticks do not rewrite the cache.
                                SharePreferenceUtils.getInstance().putGongPinStateInfo(new Gson().toJson(entity));
                                mShui_info = entity.shui;
                                mHua_info = entity.hua;
                                mGuo_info = entity.guo;
                                mXiang_info = entity.xiang;
                                mLazhu_info = entity.lazhu;
                                // The countdown button is shown only while at least one slot is
                                // active.
                                if (mLazhu_info == null && mShui_info == null && mHua_info == null && mXiang_info == null && mGuo_info == null) {
                                    mIv_shen_time.setVisibility(View.GONE);
                                } else {
                                    mIv_shen_time.setVisibility(View.VISIBLE);
                                }
                                initGongState();
                            }
                        } else if (data.getErr() == 1) {

                        }
                    }
                }

                @Override
                public void onFail(Call<BaseEntity<GongDetailEntity>> call, Object msg) {
                    dismissLoading();
                    loadNoNetWorkGongPinState();
                }
            });
        }
    }

    /**
     * Copies each non-null Info's ttl into its counter and draws the slot. A null Info leaves its
     * counter unchanged. The timer is created only once, so when this runs again after a payment,
     * the running timer simply continues from the new counters.
     */
    private void initGongState() {
        if (mShui_info != null) {
            mShuiTime = mShui_info.ttl;
            addGongPin(GongType.SHUI, mShui_info.num);
        }
        if (mHua_info != null) {
            mHuaTime = mHua_info.ttl;
            addGongPin(GongType.HUA, mHua_info.num);
        }
        if (mLazhu_info != null) {
            mLazhuTime = mLazhu_info.ttl;
            addGongPin(GongType.LAZHU, mLazhu_info.num);
        }
        if (mXiang_info != null) {
            mXiangTime = mXiang_info.ttl;
            addGongPin(GongType.XIANG, mXiang_info.num);
        }
        if (mGuo_info != null) {
            mGuoTime = mGuo_info.ttl;
            addGongPin(GongType.GUO, mGuo_info.num);
        }
        startTimer();
    }

    /**
     * Background ticks start one second after creation and repeat every second. For example, a ttl
     * of 3 becomes 2, 1 and then 0 at one, two and three seconds, and the main-thread step on the
     * third tick resets the slot to empty.
     */
    private void startTimer() {
        if (mCountDownTimer == null) {
            mCountDownTimer = new Timer();
            mCountDownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    /***
                     * 蜡烛的倒计时
                     */
                    if (mLazhuTime != 0) {
                        // The counters stop at 0, so they never go negative however long the
                        // screen stays open.
                        mLazhuTime--;
                    }
                    /***
                     * 花的倒计时
                     */
                    if (mHuaTime != 0) {
                        mHuaTime--;
                    }
                    /***
                     * 水的倒计时
                     */
                    if (mShuiTime != 0) {
                        mShuiTime--;
                    }
                    /***
                     * 香的倒计时
                     */
                    if (mXiangTime != 0) {
                        mXiangTime--;
                    }
                    /***
                     * 果盘的倒计时
                     */
                    if (mGuoTime != 0) {
                        mGuoTime--;
                    }
                    /**更新对象状态*/
                    if (mLazhu_info != null) {
                        // Writing the counters back into the Info objects keeps any Info later
                        // handed to getShenSwitchTipDialog at the current remaining time.
                        mLazhu_info.ttl = mLazhuTime;
                    }
                    if (mShui_info != null) {
                        mShui_info.ttl = mShuiTime;
                    }
                    if (mGuo_info != null) {
                        mGuo_info.ttl = mGuoTime;
                    }
                    if (mXiang_info != null) {
                        mXiang_info.ttl = mXiangTime;
                    }
                    if (mHua_info != null) {
                        mHua_info.ttl = mHuaTime;
                    }

                    /***
                     * 界面更新
                     */
                    mRl_count_continar.post(new Runnable() {
                        @Override
                        public void run() {
                            // This step runs on the main thread through View.post. Views are
                            // touched only here, while the counters are changed on the timer
                            // thread.
                            if (mRl_count_continar != null && mRl_count_continar.getVisibility() == View.VISIBLE) {
                                updateCountDonw();
                            }
                            /***
                             * 果盘
                             */
                            if (mGuoTime == 0) {
                                // Each tick that finds a 0 counter clears the Info, so the next
                                // tap opens the selection dialog, and redraws the empty views.
                                // This also happens every second for slots that were never filled.
                                mGuo_info = null;
                                mIv_guo_empty_1.setVisibility(View.VISIBLE);
                                mIv_guo_empty_2.setVisibility(View.VISIBLE);
                                mIv_guo_has_1.setVisibility(View.GONE);
                                mIv_guo_has_2.setVisibility(View.GONE);
                            }
                            /***
                             * 香
                             */
                            if (mXiangTime == 0) {
                                mXiang_info = null;
                                // Puts back the plain drawable and stops and hides the animation
                                // that addGongPin started for XIANG.
                                mIv_xiang.setImageResource(R.drawable.shen_xianglu);
                                mXiangYan.stop();
                                mIv_shen_xiangyan.setVisibility(View.GONE);
                            }
                            if (mShuiTime == 0) {
                                // SHUI has no empty and filled pair of views; only its single
                                // image is swapped back.
                                mShui_info = null;
                                mIv_shui.setImageResource(R.drawable.shen_shuitai);
                            }
                            /***
                             * 花
                             */
                            if (mHuaTime == 0) {
                                mHua_info = null;
                                mIv_hua_empty_1.setVisibility(View.VISIBLE);
                                mIv_hua_empty_2.setVisibility(View.VISIBLE);
                                mIv_hua_has_1.setVisibility(View.GONE);
                                mIv_hua_has_2.setVisibility(View.GONE);
                            }
                            /****
                             * 蜡烛
                             */
                            if (mLazhuTime == 0) {
                                // Hides both the filled images and the flames, and stops the two
                                // flame animations started in addGongPin.
                                mLazhu_info = null;
                                mIv_shen_lazhu_empty_1.setVisibility(View.VISIBLE);
                                mIv_shen_lazhu_empty_2.setVisibility(View.VISIBLE);
                                mIv_shen_lazhu_has_1.setVisibility(View.GONE);
                                mIv_shen_lazhu_has_2.setVisibility(View.GONE);
                                mIv_shen_huoyan_1.setVisibility(View.GONE);
                                mIv_shen_huoyan_2.setVisibility(View.GONE);
                                mHuoyan_1.stop();
                                mHuoyan_2.stop();
                            }
                        }
                    });
                }
            }, 1000, 1000);
        }
    }

    /**
     * A row is shown only while its counter is non-zero. Its text is a localized label followed by
     * Tools.getTimeString of the remaining ticks.
     */
    public void updateCountDonw() {
        if (mLazhuTime != 0) {
            if (mRl_down_lazhu.getVisibility() == View.GONE) {
                mRl_down_lazhu.setVisibility(View.VISIBLE);
            }
            mTv_down_lazhu.setText(ZendeRaApplication.getInstance().getString(R.string.gong_lazhu_time) + Tools.getTimeString(mLazhuTime));

        } else {
            mRl_down_lazhu.setVisibility(View.GONE);
        }
        if (mGuoTime != 0) {
            if (mRl_down_guo.getVisibility() == View.GONE) {
                mRl_down_guo.setVisibility(View.VISIBLE);
            }
            mTv_down_guo.setText(ZendeRaApplication.getInstance().getString(R.string.gong_guo_time) + Tools.getTimeString(mGuoTime));

        } else {
            mRl_down_guo.setVisibility(View.GONE);
        }
        if (mShuiTime != 0) {
            if (mRl_down_shui.getVisibility() == View.GONE) {
                mRl_down_shui.setVisibility(View.VISIBLE);
            }
            mTv_down_shui.setText(ZendeRaApplication.getInstance().getString(R.string.gong_shui_time) + Tools.getTimeString(mShuiTime));
        } else {
            mRl_down_shui.setVisibility(View.GONE);
        }
        if (mXiangTime != 0) {
            if (mRl_down_xiang.getVisibility() == View.GONE) {
                mRl_down_xiang.setVisibility(View.VISIBLE);
            }
            mTv_down_xiang.setText(ZendeRaApplication.getInstance().getString(R.string.gong_xiang_time) + Tools.getTimeString(mXiangTime));
        } else {
            mRl_down_xiang.setVisibility(View.GONE);
        }
        if (mHuaTime != 0) {
            if (mRl_down_hua.getVisibility() == View.GONE) {
                mRl_down_hua.setVisibility(View.VISIBLE);
            }
            mTv_down_hua.setText(ZendeRaApplication.getInstance().getString(R.string.gong_hua_time) + Tools.getTimeString(mHuaTime));
        } else {
            mRl_down_hua.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the state saved by the last successful getGongState. The saved ttl values are used as
     * they are, so time that passed since they were saved is not subtracted. Without a cached
     * copy, nothing is drawn.
     */
    public void loadNoNetWorkGongPinState() {
        GongDetailEntity entity = SharePreferenceUtils.getInstance().getGongPinStateInfo();
        if (entity != null) {
            mShui_info = entity.shui;
            mHua_info = entity.hua;
            mGuo_info = entity.guo;
            mXiang_info = entity.xiang;
            mLazhu_info = entity.lazhu;
            if (mLazhu_info == null && mShui_info == null && mHua_info == null && mXiang_info == null && mGuo_info == null) {
                mIv_shen_time.setVisibility(View.GONE);
            } else {
                mIv_shen_time.setVisibility(View.VISIBLE);
            }
            initGongState();
        }
    }

    /**
     * Restores the five lists from the catalog that getGongPin saved. Without a cached copy, the
     * lists keep their current values.
     */
    public void loadNoNetWorkGongPins() {
        GongPinEntity entity = SharePreferenceUtils.getInstance().getGongPinsInfo();
        if (entity != null) {
            if (entity != null) {
                mXiangList = entity.xiang;
                mShuiList = entity.shui;
                mGuoList = entity.guo;
                mHuaList = entity.hua;
                mLazhuList = entity.lazhu;
            }
        }
    }

    /**
     * Closes the loading dialog left open by submitGong and shows the payment choice. The clicked
     * option carries a PayEntity in its tag, and its money must parse as a double. The amount is
     * stored in hundredths before preOrder runs.
     */
    public void pay(String orderId, String money, String usd_price, String gongPinId) {
        dismissLoading();
        DialogManager.getInstance().getCaishenPayDialog(this, money, usd_price, gongPinId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayEntity payEntity = (PayEntity) v.getTag();
                if (payEntity != null) {
                    //具体支付操作
                    mCurrent_Pay_amount = (int) (Double.parseDouble(payEntity.money) * 100);
                    showLoading();
                    preOrder(orderId, payEntity, payEntity.type);
                }
            }
        }).show();
    }


    /**
     * Type 3 buys through Google Play, using gongPinId as the product and reporting the outcome to
     * mGooglePayListener. Types 1 (WeChat) and 2 (Alipay) first ask the server for payment
     * parameters through ConsultationManager.preOrder. With no connection, only the network tip is
     * shown.
     */
    private void preOrder(final String orderId, final PayEntity payEntity, final int type) {
        if (Tools.isConnected(ZendeRaApplication.getInstance())) {
            if (type == 3) {
                //谷歌接口
                GooglePayManager.purchaseGoods(this, mIabHelper, payEntity.gongPinId, orderId, mGooglePayListener);
            } else {
                showLoading();
                ConsultationManager.preOrder(orderId, type, new Ku6NetWorkCallBack<BaseEntity<PreOrderEntity>>() {
                    @Override
                    public void onSucess(Call<BaseEntity<PreOrderEntity>> call, BaseEntity<PreOrderEntity> data) {
                        dismissLoading();
                        if (data != null) {
                            if (data.getErr() == 0) {
                                PreOrderEntity entity = data.getData();
                                if (entity != null) {
                                    switch (type) {
                                        case 1:
                                            // WeChat parameters are used only when the WeChat app
                                            // is installed. A reply without them shows the retry
                                            // message.
                                            if (ZendeRaApplication.mWxApi.isWXAppInstalled()) {
                                                if (entity.wechat != null) {
                                                    payOrder(entity.wechat);
                                                } else {
                                                    Toasty.normal(ShenResultActivity.this, ZendeRaApplication.getInstance().getString(R.string.pay_fail_retry)).show();
                                                }
                                            }
                                            break;
                                        case 2:
                                            CustomLog.e("执行了支付宝支付调起");
                                            if (entity.alipay != null) {
                                                // The Alipay order string is passed unchanged to
                                                // PayTask in payOrder(String).
                                                payOrder(entity.alipay.data);
                                            }
                                            break;
                                        case 3:
                                            break;
                                    }
                                }
                            } else {
                                Toasty.normal(ShenResultActivity.this, ZendeRaApplication.getInstance().getString(R.string.pay_fail_retry)).show();
                            }
                        }
                    }

                    @Override
                    public void onFail(Call<BaseEntity<PreOrderEntity>> call, Object msg) {
                        dismissLoading();
                    }
                });
            }
        } else {
            Tools.showNetWorkTip();

        }
    }

    /**
     * PayTask.payV2 blocks until the user finishes, so it runs on a fresh thread. Passing true
     * asks the SDK to show its own loading UI, and the result map travels to mHandler in a
     * Message.
     */
    private void payOrder(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                CustomLog.e("执行了支付宝支付调起");
                PayTask alipay = new PayTask(ShenResultActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = ALIPAY_SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * A Handler built without a Looper attaches to the thread that creates it, which is the main
     * thread here because field initializers run during construction. That makes the toasts and
     * getGongState safe to call from handleMessage.
     */
    protected final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    case ALIPAY_SDK_PAY_FLAG: {
                        // total_amount is parsed as a whole number and multiplied by 100 for the
                        // statistic, so "6" is sent as 600. A value such as "6.00" fails parseInt,
                        // the exception is caught, and the amount stays 0.
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                        /*
                          对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                         */
                        payResult.getResult();
                        String resultStatus = payResult.getResultStatus();
                        int amount = 0;
                        if (payResult.response != null) {
                            String total_amount = payResult.response.total_amount;
                            if (total_amount != null && !"".equals(total_amount)) {
                                try {
                                    amount = Integer.parseInt(total_amount);
                                } catch (NumberFormatException e) {
                                }
                            }
                        }


                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // On success the state is reloaded, so the newly paid slot is drawn
                            // from the server.
                            ShenResultActivity.this.getGongState();
                            StatisticsManager.getInstance(ShenResultActivity.this).sendPayEvent("alipay", amount * 100 + "", "success");
                            Toast.makeText(ShenResultActivity.this, ZendeRaApplication.getInstance().getString(R.string.pay_sucess), Toast.LENGTH_SHORT).show();
                        } else {
                            StatisticsManager.getInstance(ShenResultActivity.this).sendPayEvent("alipay", amount * 100 + "", "failed");
                            // 判断resultStatus 为非“9000”则代表可能支付失败
                            Toast.makeText(ShenResultActivity.this, ZendeRaApplication.getInstance().getString(R.string.pay_fail), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Copies the server-signed fields into a PayReq. The package value is the fixed "Sign=WXPay"
     * and the timestamp is converted to text. The outcome is handled when a WxPayEvent reaches
     * onMessageEvent.
     */
    public void payOrder(PreOrderEntity.Wechat wechat) {
        PayReq payReq = new PayReq();
        payReq.appId = wechat.appid;
        payReq.partnerId = wechat.partnerid;
        payReq.prepayId = wechat.prepayid;
        payReq.packageValue = "Sign=WXPay";
        payReq.nonceStr = wechat.noncestr;
        payReq.timeStamp = wechat.timestamp + "";
        payReq.sign = wechat.sign;
        ZendeRaApplication.mWxApi.sendReq(payReq);
    }

    /**
     * Selection-dialog entries carry their GongPinEntity.Detail in the view tag. Picking one shows
     * a tip dialog with detail.gognyu. Its confirm button submits only while the selection dialog
     * is still showing, and it dismisses that dialog first, so a second confirm cannot submit the
     * same entry again.
     */
    private View.OnClickListener mGongPinClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StatisticsManager.getInstance(ShenResultActivity.this).sendClickEvent(ShenResultActivity.class.getSimpleName(), "mGongPinClickListener", "open_getShenTipDialog");
            final GongPinEntity.Detail detail = (GongPinEntity.Detail) v.getTag();
            if (detail != null) {
                DialogManager.getInstance().getShenTipDialog(ShenResultActivity.this, detail.gognyu, mCurrent_GongType, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mGongSelectDialog != null && mGongSelectDialog.isShowing()) {
                            mGongSelectDialog.dismiss();
                            StatisticsManager.getInstance(ShenResultActivity.this).sendClickEvent(ShenResultActivity.class.getSimpleName(), "dialog_shen_submit", "closedialog_getShenTipDialog");
                            submitGong(detail);
                        }
                    }
                }).show();
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Pausing keeps the stream id, so onResume can continue the same stream.
        if (mSoundPool != null && streamId != ERROR_ID) {
            mSoundPool.pause(streamId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stream resumes only when the preference says on. A stream switched off by the music
        // button stays paused.
        if (mSoundPool != null && isPlay && streamId != ERROR_ID) {
            mSoundPool.resume(streamId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with the unregister in onDestroy, and onMessageEvent
        // receives WxPayEvent posts only while the activity is registered.
        EventBus.getDefault().register(this);
        // Billing setup is asynchronous. When it succeeds, purchases still owned from an earlier
        // session are queried, then reported and consumed.
        mIabHelper = new IabHelper(this, Constant.GOOGLE_PAY_PUBLIC_KEY);
        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                CustomLog.e("当前google 支付设置结果=" + result.getMessage());
                if (result.isSuccess()) {
                    queryGoodsNoConssume();
                }
            }
        });
    }

    @Override
    public void onScrollStateChange(int state, float scrollPercent) {
        super.onScrollStateChange(state, scrollPercent);
        // Pauses the music once the swipe is settling and scrollPercent passes 0.3. Nothing in this
        // class resumes it except onResume.
        if (state == SwipeBackLayout.STATE_SETTLING) {
            // For example, a settling swipe at 0.4 pauses the music, while one at 0.2 leaves it
            // playing.
            if (scrollPercent > 0.3) {
                if (mSoundPool != null && isPlay && streamId != ERROR_ID) {
                    mSoundPool.pause(streamId);
                }
            }
        }
    }

    /**
     * Delivered on the main thread. ERR_OK reloads the state and records a success with
     * mCurrent_Pay_amount. User cancel only shows a toast. ERR_COMM records a failure. Any other
     * code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WxPayEvent event) {
        if (event != null) {
            switch (event.errorCode) {
                case BaseResp.ErrCode.ERR_OK:
                    getGongState();
                    StatisticsManager.getInstance(this).sendPayEvent("wechat", mCurrent_Pay_amount + "", "success");
                    Toasty.normal(ZendeRaApplication.getInstance(), ZendeRaApplication.getInstance().getString(R.string.pay_sucess)).show();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Toasty.normal(ZendeRaApplication.getInstance(), ZendeRaApplication.getInstance().getString(R.string.pay_cancle)).show();
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    StatisticsManager.getInstance(this).sendPayEvent("wechat", mCurrent_Pay_amount + "", "failed");
                    Toasty.normal(ZendeRaApplication.getInstance(), ZendeRaApplication.getInstance().getString(R.string.pay_fail)).show();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The countdown and the music end with the screen.
        if (mCountDownTimer != null) {
            // Cancelling stops further ticks, so no more posts reach views of the destroyed
            // screen.
            mCountDownTimer.cancel();
        }
        // Releases the pool unless the back handling already released it and set the field to
        // null.
        if (mSoundPool != null) {
            mSoundPool.release();
        }
        if (mIabHelper != null) {
            try {
                // dispose throws IabAsyncInProgressException while a billing operation is running.
                // In that case the exception is printed and mIabHelper keeps its value.
                mIabHelper.dispose();
                mIabHelper = null;
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Any exception raised while dismissing is caught and ignored. The isShowing check makes
     * repeated calls harmless.
     */
    private void dismissLoading() {
        try {
            if (mLoadDialog != null && mLoadDialog.isShowing()) {
                mLoadDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    private void showLoading() {
        try {
            // The isShowing check keeps show from running twice when nested steps, such as pay's
            // click handler and preOrder, both ask for loading.
            if (mLoadDialog != null && !mLoadDialog.isShowing()) {
                mLoadDialog.show();
            }
        } catch (Exception e) {

        }
    }

    /***
     * google 回调结果
     */
    private IabHelper.OnIabPurchaseFinishedListener mGooglePayListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // A success with a Purchase is reported to the server for consumption. A success without
        // one marks a purchase as pending. On failure, response 7 gets the same
        // bought-but-not-consumed message, and every other code, -1002 included, gets the generic
        // failure message. Every outcome ends the loading dialog.
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            if (result != null) {
                CustomLog.e("当前购买结果=" + result.getMessage());
                if (result.isSuccess()) {
                    if (info != null) {
                        CustomLog.e("当前购买结果==" + info.toString());
                        rePortGongPinInfo(info);
                    } else {
                        isHasNoConsumeGoods = true;
                        Toasty.normal(ZendeRaApplication.getInstance(), ZendeRaApplication.getInstance().getString(R.string.error_pay_sucess_no_consume)).show();
                        dismissLoading();
                    }
                } else {
                    int errorCode = result.getResponse();
                    if (errorCode == 7) {
                        Toasty.normal(ZendeRaApplication.getInstance(), ZendeRaApplication.getInstance().getString(R.string.error_pay_sucess_no_consume)).show();
                    } else if (errorCode == -1002) {
                        Toasty.normal(ZendeRaApplication.getInstance(), ZendeRaApplication.getInstance().getString(R.string.error_pay_fail)).show();
                    } else {
                        Toasty.normal(ZendeRaApplication.getInstance(), ZendeRaApplication.getInstance().getString(R.string.error_pay_fail)).show();
                    }
                    dismissLoading();
                }
            } else {
                Toasty.normal(ZendeRaApplication.getInstance(), ZendeRaApplication.getInstance().getString(R.string.error_pay_fail)).show();
                dismissLoading();
            }

        }
    };

    /***
     * google 批量消耗结果
     */
    private IabHelper.OnConsumeMultiFinishedListener mOnConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
        // When any result fails, a purchase stays pending. When all succeed, the flag is cleared
        // and the state is reloaded. A null or empty result list leaves the flag as it was.
        @Override
        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
            if (results != null && results.size() > 0) {
                boolean isHasFail = false;
                for (IabResult iabResult : results) {
                    if (iabResult.isFailure()) {
                        isHasFail = true;
                        break;
                    }
                }
                if (isHasFail) {
                    isHasNoConsumeGoods = true;
                } else {
                    isHasNoConsumeGoods = false;
                    getGongState();
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing helper gets the first chance at each activity result, and super sees it only
        // when the helper does not handle it. When mIabHelper is null, this method does nothing.
        if (mIabHelper != null) {
            if (!mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
            CustomLog.e("当前google 支付的返回信息=" + requestCode + "=" + resultCode);
        }
    }


    /**
     * Sends the SKU as the order id, the purchase time as text, Google's order id and the
     * developer payload. With err 0 the flag is cleared, the purchase is consumed on the device
     * and the state is reloaded. Any other reply, null data or a transport failure sets the flag
     * again.
     */
    private void rePortGongPinInfo(final Purchase info) {
        String orderId = info.getSku();
        String purchaseDate = "" + info.getPurchaseTime();
        String googleOrder = info.getOrderId();
        String googleUseid = info.getDeveloperPayload();
        ConsultationManager.reportGongPinInfo(orderId, purchaseDate, googleOrder, googleUseid, new Ku6NetWorkCallBack<BaseEntity>() {
            @Override
            public void onSucess(Call<BaseEntity> call, BaseEntity data) {
                dismissLoading();
                if (data != null) {
                    if (data.getErr() == 0) {
                        //本地消耗,然后刷新
                        isHasNoConsumeGoods = false;
                        GooglePayManager.consumeGood(info, mIabHelper);
                        getGongState();
                    } else {
                        isHasNoConsumeGoods = true;
                        dismissLoading();
                        Toasty.normal(ZendeRaApplication.getInstance(), ZendeRaApplication.getInstance().getString(R.string.error_pay_sucess_no_consume)).show();
                    }
                } else {
                    isHasNoConsumeGoods = true;
                    dismissLoading();
                    Toasty.normal(ZendeRaApplication.getInstance(), ZendeRaApplication.getInstance().getString(R.string.error_pay_sucess_no_consume)).show();
                }
            }

            @Override
            public void onFail(Call<BaseEntity> call, Object msg) {
                isHasNoConsumeGoods = true;
                dismissLoading();
                Toasty.normal(ZendeRaApplication.getInstance(), ZendeRaApplication.getInstance().getString(R.string.error_pay_sucess_no_consume)).show();
            }
        });
    }

    /***
     * 查询google 未结束事务
     */
    private void queryGoodsNoConssume() {
        // Each owned purchase found sets the flag and is reported separately. With two purchases,
        // the flag ends with the outcome of whichever report reply arrives last. A failed query,
        // or one that finds nothing, leaves the flag unchanged.
        CustomLog.e("查询当前购买的东西=" + mIabHelper);
        GooglePayManager.queryBuyGoods(mIabHelper, new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                if (result != null) {
                    CustomLog.e("查询当前购买的东西=" + result.toString());
                    if (result.isSuccess() && inv != null) {
                        CustomLog.e("查询当前购买的东西=" + inv.toString());
                        List<Purchase> infos = inv.getAllPurchases();
                        if (infos != null && infos.size() > 0) {
                            isHasNoConsumeGoods = true;
                            for (Purchase purchase : infos) {
                                rePortGongPinInfo(purchase);
                            }
                        } else {
                            CustomLog.e("查询当前购买的东西是空的=");
                        }
                    }
                }
            }
        });
    }


}
