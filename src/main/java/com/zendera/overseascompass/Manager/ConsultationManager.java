/*
 * Each method builds one request on the config returned by NetWorkEngine.ZendeRaDomain() and
 * enqueues it with the caller's Ku6NetWorkCallBack. Only getClickUpdateInfo guards that config;
 * every other method dereferences it directly, so a null config or an exception from
 * ZendeRaDomain() reaches the caller. The two update-info methods also write the shared
 * Constant.DEFAULT_API_VERSION before building their request.
 */
package com.zendera.overseascompass.Manager;

import com.zendera.overseascompass.constant.Constant;
import com.zendera.overseascompass.entity.BaseEntity;
import com.zendera.overseascompass.entity.GongDetailEntity;
import com.zendera.overseascompass.entity.GongPinEntity;
import com.zendera.overseascompass.entity.GongResultEntity;
import com.zendera.overseascompass.entity.PreOrderEntity;
import com.zendera.overseascompass.net.Ku6NetWorkCallBack;
import com.zendera.overseascompass.net.NetWorkConfig;
import com.zendera.overseascompass.net.NetWorkEngine;

import retrofit2.Call;

/**
 * Static wrappers that enqueue Retrofit calls on the ZendeRa domain. All are asynchronous and
 * report only through callBack.
 */
public class ConsultationManager {
    private static final String TAG = "ConsultationManager";

    /**
     * Asks for update info with the fixed arguments "3" and "master"; compare getClickUpdateInfo,
     * which adds a third argument and never throws.
     */
    public static void getUpdateInfo(Ku6NetWorkCallBack callBack) {
        // Set before ZendeRaDomain() is called, so the request built next sees "v2"; the
        // assignment is global and is not restored afterwards, so later requests from any class
        // see "v2" too.
        Constant.DEFAULT_API_VERSION = "v2";
        NetWorkEngine.ZendeRaDomain().getUpdateInfo("3", "master").enqueue(callBack);
    }

    public static void getGongPin(Ku6NetWorkCallBack callBack) {
        Call<BaseEntity<GongPinEntity>> call = NetWorkEngine.ZendeRaDomain().getGongPin();
        call.enqueue(callBack);
    }

    public static void submitGong(String id, Ku6NetWorkCallBack callBack) {
        Call<BaseEntity<GongResultEntity>> call = NetWorkEngine.ZendeRaDomain().submitGong(id);
        call.enqueue(callBack);
    }

    public static void getGongState(Ku6NetWorkCallBack callBack) {
        Call<BaseEntity<GongDetailEntity>> call = NetWorkEngine.ZendeRaDomain().getGongState();
        call.enqueue(callBack);
    }


    public static void getClickUpdateInfo(Ku6NetWorkCallBack callBack) {
        Constant.DEFAULT_API_VERSION = "v2";
        // Any exception here, including one from ZendeRaDomain(), is swallowed. A null config also
        // skips the request. In both cases callBack is never called.
        try {
            NetWorkConfig netWorkConfig = NetWorkEngine.ZendeRaDomain();
            if (netWorkConfig != null) {
                // Same request as getUpdateInfo plus the extra "user_check" argument.
                netWorkConfig.getUpdateInfo("3", "master", "user_check").enqueue(callBack);
            }
        } catch (Exception e) {

        }

    }

    /**
     * orderId and type are passed to the request unchanged, in that order.
     */
    public static void preOrder(String orderId, int type, Ku6NetWorkCallBack callBack) {
        Call<BaseEntity<PreOrderEntity>> call = NetWorkEngine.ZendeRaDomain().preOrder(orderId, type);
        call.enqueue(callBack);
    }

    public static void submitRefer(String referrer, Ku6NetWorkCallBack callBack) {
        Call<BaseEntity> call = NetWorkEngine.ZendeRaDomain().submitReferrer(referrer);
        call.enqueue(callBack);
    }

    /**
     * The four purchase fields are forwarded in the order given, with no checks on null or empty
     * values.
     */
    public static void reportGongPinInfo(String productId, String purchaseTime, String orderId, String
            developerPayload, Ku6NetWorkCallBack callBack) {
        Call<BaseEntity> call = NetWorkEngine.ZendeRaDomain().reportGongPinInfo(productId, purchaseTime, orderId, developerPayload);
        call.enqueue(callBack);
    }
}
