package com.zendera.overseascompass.net;

import com.zendera.overseascompass.entity.BaseEntity;
import com.zendera.overseascompass.entity.GongDetailEntity;
import com.zendera.overseascompass.entity.GongPinEntity;
import com.zendera.overseascompass.entity.GongResultEntity;
import com.zendera.overseascompass.entity.PreOrderEntity;
import com.zendera.overseascompass.entity.UpdateInfoEntity;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 服务器接口，路径相对于 BASE_URL + 版本号 + "/"
 */
public interface NetWorkConfig {

    /**
     * 版本更新信息
     */
    @GET("update")
    Call<BaseEntity<UpdateInfoEntity>> getUpdateInfo(@Query("version_code") String versionCode, @Query("branch") String branch);

    /**
     * 版本更新信息（用户点击检查更新）
     */
    @GET("update")
    Call<BaseEntity<UpdateInfoEntity>> getUpdateInfo(@Query("version_code") String versionCode, @Query("branch") String branch, @Query("check") String check);

    /**
     * 贡品列表
     */
    @GET("gong/pins")
    Call<BaseEntity<GongPinEntity>> getGongPin();

    /**
     * 上供
     */
    @FormUrlEncoded
    @POST("gong/submit")
    Call<BaseEntity<GongResultEntity>> submitGong(@Field("id") String id);

    /**
     * 当前供奉状态
     */
    @GET("gong/state")
    Call<BaseEntity<GongDetailEntity>> getGongState();

    /**
     * 预下单，type 1 微信 2 支付宝
     */
    @FormUrlEncoded
    @POST("order/prepay")
    Call<BaseEntity<PreOrderEntity>> preOrder(@Field("orderid") String orderId, @Field("type") int type);

    /**
     * 安装来源
     */
    @FormUrlEncoded
    @POST("referrers")
    Call<BaseEntity> submitReferrer(@Field("referrer") String referrer);

    /**
     * 上报 Google 购买
     */
    @FormUrlEncoded
    @POST("google/report")
    Call<BaseEntity> reportGongPinInfo(@Field("product_id") String productId, @Field("purchase_time") String purchaseTime,
                                       @Field("order_id") String orderId, @Field("developer_payload") String developerPayload);
}
