/*
 * Wraps the app's private "config" SharedPreferences file behind one shared instance. It stores
 * ints, plain strings, and Gson JSON for GongDetailEntity, GongPinEntity, BDLocation and
 * UpdateInfoEntity under the fixed keys declared below. The file handle is opened once, by the
 * constructor that runs when the class loads, and kept in a static field that each accessor checks
 * for null before reading or writing. Most writes use apply, which queues the disk write;
 * putUpdateInfo uses commit. Readers fall back to -1 or 0, an empty string, or null when nothing
 * is stored.
 */
package com.zendera.overseascompass.sharepreference;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.zendera.overseascompass.ZendeRaApplication;
import com.zendera.overseascompass.entity.GongDetailEntity;
import com.zendera.overseascompass.entity.GongPinEntity;
import com.zendera.overseascompass.entity.UpdateInfoEntity;
import com.zendera.overseascompass.utils.CustomLog;

public class SharePreferenceUtils {
    //修改自定义配置sp的时候，mSharePreferences_config 赋值他的名字

    public static final String NAME_CUSTOM_CONFIG = "config";

    public static final String CONFIG_TYPE_CAISHEN_KEY = "caishen_key";//配置了财神的类型

    public static final String CONFIG_TYPE_SWITCH_KEY = "siwtch_key";  //切换配置key

    public static final String CONFIG_SHEN_GONGPOINS_INFO = "shen_gongpins";//具体功品详情列表

    public static final String CONFIG_SHEN_GONG_INFO = "shen_gong_pin_state";//供养的列表

    public static final String CONFIG_SHEN_MUSIC_INFO = "shen_music";//保存是否打开了音乐

    public static final String CONFIG_LOCATION_INFO = "location"; //定位信息

    public static final String CONFIG_UPDATE_INFO = "update_info";//配置的更新信息

    /**
     * Static, so every instance shares one handle.
     */
    private static  SharedPreferences mSharePreferences_config;

    /**
     * Built when the class is first loaded. The file is opened from
     * ZendeRaApplication.getInstance() at that moment, so first use must come after that is
     * available.
     */
    private static final SharePreferenceUtils share = new SharePreferenceUtils();

     /**
      * The null check makes any later construction reuse the handle that the first one opened.
      */
     protected SharePreferenceUtils(){

        if (mSharePreferences_config == null) {
            mSharePreferences_config = ZendeRaApplication.getInstance()
                    .getSharedPreferences(NAME_CUSTOM_CONFIG,
                            Context.MODE_PRIVATE);
        }

    }

    /**
     * Returns the instance created at class load; no lazy creation happens here.
     */
    public static SharePreferenceUtils getInstance(){
        return share;
    }


    /**
     * 存储配置的类型
     */

    public void putConfig(String type,int code){
        if (mSharePreferences_config !=null){
            mSharePreferences_config.edit().putInt(type,code).apply();
        }

    }

    /**
     * 获取保存的数据
     * @return
     */
    public int  getConfig(String type) {
        if (mSharePreferences_config !=null){
        // -1 comes back both for an unset key and for a missing handle, so callers cannot tell
        // these from a stored -1. A value saved as a string under the same key makes getInt throw
        // ClassCastException.
        return mSharePreferences_config.getInt(type,-1);
        }
       return  -1;
    }


    /**
     * 存储字符串配置
     */

    public void putStringConfig(String type,String typeEntity){
        if (mSharePreferences_config !=null){
            mSharePreferences_config.edit().putString(type,typeEntity).apply();
        }

    }

    /**
     * 获取保存的字符串配置
     * @return
     */
    public String  getStringData(String type) {
        if (mSharePreferences_config !=null){
            // An empty string stands for both "never saved" and "no handle".
            return mSharePreferences_config.getString(type,"");
        }
        return  "";
    }



    /**
     * 存储供养的功品信息。
     */

    public void putGongPinStateInfo(String json){
        if (mSharePreferences_config !=null){
            mSharePreferences_config.edit().putString(CONFIG_SHEN_GONG_INFO,json).apply();
        }

    }


    /**
     * 获取保存的供养的信息
     * @return
     */
    public GongDetailEntity getGongPinStateInfo() {

        GongDetailEntity infos = null;
        if (mSharePreferences_config !=null){
            String result = mSharePreferences_config.getString(CONFIG_SHEN_GONG_INFO,"");

            // An empty string means nothing is stored, so null is returned without parsing.
            // Malformed JSON makes fromJson throw, and that exception is not caught in this
            // method.
            if (result!=null && !"".equals(result)){
                Gson gson = new Gson();
                infos = gson.fromJson(result,GongDetailEntity.class);
            }
        }
        return  infos;
    }

    /**
     * 存储供养的功品信息。
     */

    public void putGongPinsInfo(String json){
        // Uses the "shen_gongpins" key, which is separate from the key written by
        // putGongPinStateInfo, so the two JSON texts never overwrite each other.
        if (mSharePreferences_config !=null){
            mSharePreferences_config.edit().putString(CONFIG_SHEN_GONGPOINS_INFO,json).apply();
        }

    }


    /**
     * 获取保存的供养的信息,具体功品
     * @return
     */
    public GongPinEntity getGongPinsInfo() {

        GongPinEntity infos = null;
        if (mSharePreferences_config !=null){
            String result = mSharePreferences_config.getString(CONFIG_SHEN_GONGPOINS_INFO,"");

            if (result!=null && !"".equals(result)){
                Gson gson = new Gson();
                infos = gson.fromJson(result,GongPinEntity.class);
                // Returns early with the same value that the fall-through would return.
                return  infos;
            }
        }
        return  infos;
    }



    /**
     * 存储音乐当前是否打开
     */

    public void putShenMusicinfo(int flag){
        if (mSharePreferences_config !=null){
            mSharePreferences_config.edit().putInt(CONFIG_SHEN_MUSIC_INFO,flag).apply();
        }

    }

    /**
     * 获取音乐是打开还是关闭
     * @return
     */
    public int getShenMusicInfo() {

        if (mSharePreferences_config !=null){
            // An unsaved flag reads as -1, but a missing handle yields 0 from the line below, so
            // the two cases return different values.
            return mSharePreferences_config.getInt(CONFIG_SHEN_MUSIC_INFO,-1);
        }
        return  0;
    }


    /**
     * 获取当前位置信息
     * @return
     */
    public BDLocation getBdLocation() {

        BDLocation infos = null;
        if (mSharePreferences_config !=null){
            String result = mSharePreferences_config.getString(CONFIG_LOCATION_INFO,"");

            if (result!=null && !"".equals(result)){
                Gson gson = new Gson();
                // Gson rebuilds the BDLocation by reflection from the JSON that putLocationInfo
                // wrote.
                infos = gson.fromJson(result,BDLocation.class);
                return  infos;
            }
        }
        return  infos;
    }


    public void putLocationInfo(BDLocation location){
        // A null location is ignored, which leaves the previously saved location in place instead
        // of clearing it.
        if (mSharePreferences_config !=null && location !=null){
            Gson gson = new Gson();
            mSharePreferences_config.edit().putString(CONFIG_LOCATION_INFO,gson.toJson(location)).apply();
        }

    }


    /**
     * 获取当前更新信息
     */
    public UpdateInfoEntity  getUpdateInfo(){
        UpdateInfoEntity infoEntity = null;

        CustomLog.e("当前更新信息 =1");
        // The try covers the parse, so malformed stored JSON is logged and null is returned
        // instead of an exception.
        try {
            if (mSharePreferences_config !=null){
                String result = mSharePreferences_config.getString(CONFIG_UPDATE_INFO,"");
                Gson gson = new Gson();
                if (result!=null && !"".equals(result)){
                    infoEntity = gson.fromJson(result,UpdateInfoEntity.class);

                }
                CustomLog.e("当前更新信息 =1");
            }
        }catch (Exception e){
            CustomLog.e("当前更新信息 =1"+e.toString());
        }

        return infoEntity;
    }

    /**
     * 保存更新信息
     * @param updateInfoEntity
     */

    public void putUpdateInfo(UpdateInfoEntity updateInfoEntity){
        try {
            CustomLog.e("当前更新信息 ===222");
            if (mSharePreferences_config !=null){
                Gson gson = new Gson();
                // Gson turns a null entity into the text "null", which getUpdateInfo later parses
                // back to null.
                String result = gson.toJson(updateInfoEntity);
                // commit writes synchronously on the calling thread and returns a success flag,
                // which is ignored here.
                mSharePreferences_config.edit().putString(CONFIG_UPDATE_INFO,result).commit();
            }
        }catch (Exception e){
            CustomLog.e("当前更新信息 ===222"+e.toString());
        }

    }
}
