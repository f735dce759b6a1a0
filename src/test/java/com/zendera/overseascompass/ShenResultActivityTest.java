package com.zendera.overseascompass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.houbb.opencc4j.util.ZhConverterUtil;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zendera.overseascompass.Manager.ConsultationManager;
import com.zendera.overseascompass.Manager.LanguageManager;
import com.zendera.overseascompass.constant.Constant;
import com.zendera.overseascompass.entity.BaseEntity;
import com.zendera.overseascompass.entity.GongResultEntity;
import com.zendera.overseascompass.net.Ku6NetWorkCallBack;
import com.zendera.overseascompass.sharepreference.SharePreferenceUtils;
import com.zendera.overseascompass.ui.ShenResultActivity;
import com.zendera.overseascompass.wxapi.WXPayEntryActivity;
import com.zendera.util.IabHelper;
import com.zendera.util.Purchase;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Call;

/**
 * The altar run as a user runs it, against the server stand-in: state and catalogue,
 * countdowns, offline cache, free and priced offerings, every pay channel unpaid, music, and the
 * paid answers (WeChat, Google) set up by the tests alone.
 */
@RunWith(RobolectricTestRunner.class)
public class ShenResultActivityTest {

    /** The server stand-in, also again after a test pointed the base URL elsewhere. */
    @Before
    @After
    public void server() throws Exception {
        TestSupport.startServer();
    }

    /** State and catalogue load, countdown panel, detail dialog; cache when server down or offline. */
    @Test
    public void altarLoadsStateAndCatalogueAndKeepsThemOffline() throws Exception {
        submit("lazhu_free");
        ShenResultActivity a = open();
        TestSupport.waitFor(() -> shown(a, R.id.shen_lazhu_has_1));
        assertTrue(shown(a, R.id.shen_time_btn) && shown(a, R.id.shen_huoyan_1));
        assertFalse(shown(a, R.id.shen_lazhu_empty_1));
        assertTrue(((AnimationDrawable) a.findViewById(R.id.shen_huoyan_1).getBackground()).isRunning());
        a.findViewById(R.id.shen_time_btn).performClick();
        TestSupport.waitFor(() -> text(a, R.id.shen_down_lazhu).startsWith(a.getString(R.string.gong_lazhu_time)));
        assertTrue(shown(a, R.id.shen_count_down) && shown(a, R.id.shen_down_lazhu_layout));
        HomeActivityTest.assertTraditional(a.getWindow().getDecorView());
        a.findViewById(R.id.shen_close).performClick();
        assertFalse(shown(a, R.id.shen_count_down));
        a.findViewById(R.id.shen_photo).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        detail.findViewById(R.id.dialog_close).performClick();
        assertFalse(detail.isShowing());
        assertCatalogue(a);

        // 服务器不可用：回调以字符串报告失败，界面用缓存
        TestSupport.unreachableServerUrl();
        Object[] failure = new Object[1];
        ConsultationManager.getGongState(new Ku6NetWorkCallBack<Object>() {
            public void onSucess(Call<Object> call, Object result) {
                failure[0] = result;
            }

            public void onFail(Call<Object> call, Object msg) {
                failure[0] = msg;
            }
        });
        TestSupport.waitFor(() -> failure[0] != null);
        assertTrue(failure[0] instanceof String);
        ShenResultActivity down = open();
        TestSupport.waitFor(() -> shown(down, R.id.shen_lazhu_has_1) && field(down, "mHuaList") != null);
        assertCatalogue(down);

        // 没有网络
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ShenResultActivity off = open();
        assertTrue(shown(off, R.id.shen_lazhu_has_1) && shown(off, R.id.shen_time_btn));
        assertCatalogue(off);
    }

    /** Free offering: piece -> select grid -> tip confirm -> placed, its countdown runs; tapping it again offers a switch. */
    @Test
    public void freeOfferingIsPlacedAndCountsDown() throws Exception {
        ActivityController<ShenResultActivity> controller = Robolectric.buildActivity(ShenResultActivity.class).setup();
        ShenResultActivity a = controller.get();
        TestSupport.waitFor(() -> field(a, "mGuoList") != null);
        Dialog tip = choose(a, R.id.shen_guo_empty_1, 0);
        assertEquals(LanguageManager.getInstance().getTargetLanguageText("鲜果一盘，岁岁平安"),
                ((TextView) tip.findViewById(R.id.dialog_shen_tip_content)).getText().toString());
        tip.findViewById(R.id.dialog_shen_submit).performClick();
        TestSupport.waitFor(() -> shown(a, R.id.shen_guo_has_1) && !loading(a).isShowing());
        assertTrue(shown(a, R.id.shen_guo_has_2) && shown(a, R.id.shen_time_btn));
        assertFalse(shown(a, R.id.shen_guo_empty_1));

        a.findViewById(R.id.shen_time_btn).performClick();
        TestSupport.waitFor(() -> text(a, R.id.shen_down_guo).startsWith(a.getString(R.string.gong_guo_time)));
        long first = seconds(text(a, R.id.shen_down_guo));
        assertTrue(first > 3590 && first <= 3600);
        TestSupport.waitFor(() -> seconds(text(a, R.id.shen_down_guo)) < first);

        a.findViewById(R.id.shen_guo_has_1).performClick();
        Dialog change = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) change.findViewById(R.id.dialog_shen_tip_content)).getText().toString()
                .contains(LanguageManager.getInstance().getTargetLanguageText("鲜果一盘")));
        change.findViewById(R.id.dialog_shen_switch).performClick();
        assertTrue(((Dialog) field(a, "mGongSelectDialog")).isShowing());

        controller.pause().stop().destroy(); // the countdown ends with the screen
        long left = field(a, "mGuoTime");
        Thread.sleep(1500);
        assertEquals(left, (long) field(a, "mGuoTime"));
    }

    /** Priced offering: an order opens the pay dialog; WeChat, Alipay and Google Play all end unpaid. */
    @Test
    public void pricedOfferingEndsUnpaidOnEveryChannel() throws Exception {
        ShenResultActivity a = open();
        TestSupport.waitFor(() -> field(a, "mHuaList") != null);
        int[][] channels = {{R.id.dialog_wechat, R.string.login_tip_error_6}, {R.id.dialog_alipay, R.string.pay_fail},
                {R.id.dialog_google_pay, R.string.error_pay_fail}};
        for (int[] channel : channels) {
            Dialog tip = choose(a, R.id.shen_hua_empty_1, 1);
            tip.findViewById(R.id.dialog_shen_submit).performClick();
            TestSupport.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pay_sure) != null);
            Dialog pay = ShadowDialog.getLatestDialog();
            HomeActivityTest.assertTraditional(pay.getWindow().getDecorView());
            assertFalse(loading(a).isShowing());
            pay.findViewById(channel[0]).performClick();
            pay.findViewById(R.id.dialog_pay_sure).performClick();
            TestSupport.waitFor(() -> a.getString(channel[1]).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
            assertEquals(ZhConverterUtil.toTraditional(a.getString(channel[1])), a.getString(channel[1]));
            TestSupport.waitFor(() -> !loading(a).isShowing());
            assertFalse(pay.isShowing());
        }
        a.getGongState();
        TestSupport.waitFor(() -> !loading(a).isShowing());
        assertFalse(shown(a, R.id.shen_hua_has_1));
    }

    /** Music toggles and the choice is remembered (0 on, -1 off). */
    @Test
    public void musicTogglesAndIsRemembered() throws Exception {
        SharePreferenceUtils.getInstance().putShenMusicinfo(0);
        ShenResultActivity a = open();
        SoundPool pool = field(a, "mSoundPool");
        shadowOf(pool).notifyResourceLoaded(R.raw.shen_ds, true);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.shen_ds));
        a.findViewById(R.id.shen_music_btn).performClick();
        assertEquals(-1, SharePreferenceUtils.getInstance().getShenMusicInfo());
        assertEquals(R.drawable.shen_pause_btn, musicIcon(a));

        ShenResultActivity b = open();
        SoundPool pool2 = field(b, "mSoundPool");
        shadowOf(pool2).notifyResourceLoaded(R.raw.shen_ds, true);
        assertFalse(shadowOf(pool2).wasResourcePlayed(R.raw.shen_ds));
        assertEquals(R.drawable.shen_pause_btn, musicIcon(b));
        b.findViewById(R.id.shen_music_btn).performClick();
        assertEquals(0, SharePreferenceUtils.getInstance().getShenMusicInfo());
        assertTrue(shadowOf(pool2).wasResourcePlayed(R.raw.shen_ds));
    }

    /** WeChat's OK answer, through WXPayEntryActivity, reloads the state (the server granted it) and says paid. */
    @Test
    public void weChatPaidAnswerReloadsState() throws Exception {
        ShenResultActivity a = open();
        TestSupport.waitFor(() -> !loading(a).isShowing());
        submit("xiang_free"); // 服务器那边已供上（如微信付款后由服务器发放）
        assertFalse(shown(a, R.id.shen_xiang_yan));

        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG); // 微信回调带的标记
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = bundle;
        args.content = "weixin://sendresp?appid=" + Constant.WX_APP_ID;
        MMessageActV2.send(app(), args);
        Intent answer = shadowOf(app()).getNextStartedActivity();
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        assertTrue(entry.isFinishing());

        TestSupport.waitFor(() -> shown(a, R.id.shen_xiang_yan));
        assertEquals(a.getString(R.string.pay_sucess), ShadowToast.getTextOfLatestToast());
    }

    /**
     * A Google purchase found at start is reported: the server stand-in refuses a never-paid order (toast,
     * kept); a server that accepts it (a handler in this test) gets it consumed and the state reloaded.
     */
    @Test
    public void reportedGooglePurchaseIsConsumedOnlyWhenAccepted() throws Exception {
        Object[] order = new Object[1];
        ConsultationManager.submitGong("lazhu_3", new Ku6NetWorkCallBack<BaseEntity<GongResultEntity>>() {
            public void onSucess(Call<BaseEntity<GongResultEntity>> call, BaseEntity<GongResultEntity> data) {
                order[0] = data.getData();
            }

            public void onFail(Call<BaseEntity<GongResultEntity>> call, Object msg) {
                order[0] = msg;
            }
        });
        TestSupport.waitFor(() -> order[0] != null);
        GongResultEntity result = (GongResultEntity) order[0];
        assertEquals(0, result.status);
        assertNotNull(result.dingdanid);

        ActivityController<ShenResultActivity> controller = Robolectric.buildActivity(ShenResultActivity.class).create();
        IabHelper helper = field(controller.get(), "mIabHelper");
        List<Purchase> owned = field(helper, "mOwned"); // 测试里把这笔购买设为已付款
        owned.add(new Purchase("lazhu_3", "GPA.0001", System.currentTimeMillis(), result.dingdanid));
        ShenResultActivity a = controller.start().postCreate(null).resume().visible().get();
        String refused = a.getString(R.string.error_pay_sucess_no_consume);
        TestSupport.waitFor(() -> refused.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, owned.size());

        List<String> asked = new CopyOnWriteArrayList<>();
        HttpServer server = TestSupport.answerWith(path -> {
            asked.add(path);
            return "{\"err\":0,\"msg\":\"\",\"data\":{}}";
        });
        try {
            a.findViewById(R.id.shen_down_lazhu_add).performClick(); // 有未消耗的购买：再查询上报
            TestSupport.waitFor(() -> owned.isEmpty() && asked.toString().contains("gong/state"));
            assertTrue(asked.toString().contains("google/report"));
            a.findViewById(R.id.shen_down_lazhu_add).performClick(); // 已消耗：可以再供
            assertTrue(((Dialog) field(a, "mGongSelectDialog")).isShowing());
        } finally {
            server.stop(0);
        }
    }

    private static ShenResultActivity open() {
        return Robolectric.buildActivity(ShenResultActivity.class).setup().get();
    }

    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Places an offering on the server as another device would. */
    private static void submit(String id) throws Exception {
        boolean[] done = new boolean[1];
        ConsultationManager.submitGong(id, new Ku6NetWorkCallBack<Object>() {
            public void onSucess(Call<Object> call, Object result) {
                done[0] = true;
            }

            public void onFail(Call<Object> call, Object msg) {
                throw new AssertionError(msg);
            }
        });
        TestSupport.waitFor(() -> done[0]);
    }

    /** Taps a piece, then the grid item at position; returns the tip dialog. */
    private static Dialog choose(ShenResultActivity a, int piece, int position) throws Exception {
        a.findViewById(piece).performClick();
        Dialog select = field(a, "mGongSelectDialog");
        assertTrue(select.isShowing());
        RecyclerView grid = select.findViewById(R.id.dialog_shen_gong_recycle);
        TestSupport.waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** The hua catalogue from data.json shows in the select dialog. */
    private static void assertCatalogue(ShenResultActivity a) throws Exception {
        Dialog tip = choose(a, R.id.shen_btn_hua, 0);
        RecyclerView grid = ((Dialog) field(a, "mGongSelectDialog")).findViewById(R.id.dialog_shen_gong_recycle);
        assertEquals(2, grid.getAdapter().getItemCount());
        View item = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(LanguageManager.getInstance().getTargetLanguageText("鲜花一束"),
                ((TextView) item.findViewById(R.id.item_gongpin_name)).getText().toString());
        assertNotNull(tip.findViewById(R.id.dialog_shen_submit));
        tip.findViewById(R.id.dialog_shen_back).performClick();
        ((Dialog) field(a, "mGongSelectDialog")).dismiss();
    }

    private static Dialog loading(ShenResultActivity a) throws Exception {
        return field(a, "mLoadDialog");
    }

    private static int musicIcon(ShenResultActivity a) {
        return shadowOf(((ImageView) a.findViewById(R.id.shen_music_btn)).getDrawable()).getCreatedFromResId();
    }

    private static boolean shown(ShenResultActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(ShenResultActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** "…HH:mm:ss" to seconds. */
    private static long seconds(String text) {
        String[] p = text.substring(text.length() - 8).split(":");
        return Long.parseLong(p[0]) * 3600 + Long.parseLong(p[1]) * 60 + Long.parseLong(p[2]);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(target);
    }
}
