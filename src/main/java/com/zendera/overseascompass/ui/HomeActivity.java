/*
 * Runs the home compass screen: one sensor listener keeps the latest orientation, magnetic and
 * accelerometer readings, and two self-reposting runnables on a main-thread Handler turn them into
 * the heading dial, the heading text and a field-strength value. onResume registers the listeners
 * and restarts both loops; onStop unregisters them and halts both loops. initView binds the views
 * and applies the saved dial settings. It also shows the current location and fills the day's
 * direction text from a background thread. Location and dial-setting changes arrive later as
 * EventBus events, which are subscribed between onCreate and onDestroy.
 */
package com.zendera.overseascompass.ui;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import cn.aigestudio.datepicker.utils.HuangLiUtils;
import cn.aigestudio.datepicker.entities.ShenWei;
import com.zendera.overseascompass.ZendeRaApplication;
import com.zendera.overseascompass.Manager.DialogManager;
import com.zendera.overseascompass.Manager.LanguageManager;
import com.zendera.overseascompass.Manager.StatisticsManager;
import com.zendera.overseascompass.R;
import com.zendera.overseascompass.annotation.FindViewById;
import com.zendera.overseascompass.annotation.InijectUtils;
import com.zendera.overseascompass.constant.CompassType;
import com.zendera.overseascompass.event.LocationEvent;
import com.zendera.overseascompass.event.SwitchCompassEvent;
import com.zendera.overseascompass.location.LocationManager;
import com.zendera.overseascompass.sharepreference.SharePreferenceUtils;
import com.zendera.overseascompass.ui.base.BaseActivity;
import com.zendera.overseascompass.utils.CustomLog;
import com.zendera.overseascompass.utils.Tools;
import com.zendera.overseascompass.utils.VersionUtil;
import com.zendera.overseascompass.widget.CompassView;

import java.text.DecimalFormat;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends BaseActivity {
    /**
     * Fields tagged FindViewById are filled by InijectUtils.inject(this) in initView, so nothing
     * may touch them before that call.
     */
    @FindViewById(R.id.home_compass)
    private CompassView mComPassView;

    //罗盘状态
    @FindViewById(R.id.home_iv_compass_state)
    private ImageView mIv_compass_state;

    //指南针错误提示
    @FindViewById(R.id.home_compass_error)
    private RelativeLayout mRl_compass_error;

    /**
     * Its text is replaced in initView by the translated compass_error_tip string.
     */
    @FindViewById(R.id.home_tv_guide)
    private TextView mTv_compass_error;
    //神位指南
    @FindViewById(R.id.home_iv_guide)
    private ImageView mIv_guide;
    //系统设置
    @FindViewById(R.id.home_iv_setting)
    private ImageView mIv_setting;
    //经纬度标题
    @FindViewById(R.id.home_tv_title_latitude)
    private TextView mTv_title_lat;
    @FindViewById(R.id.home_tv_title_longitude)
    private TextView mTv_title_lng;
    //经纬度数据
    @FindViewById(R.id.home_tv_magnetic)
    private TextView mTv_magnetic;
    @FindViewById(R.id.home_tv_latitude)
    private TextView mTv_latitude;
    @FindViewById(R.id.home_tv_longitude)
    private TextView mTv_longitude;
    @FindViewById(R.id.home_tv_altitude)
    private TextView mTv_altitude;
    /**
     * mTv_altitude, despite its name, receives the day's getCaiShen() direction plus the fang_str
     * text from the thread in initView; no altitude is written to it in this class.
     */
    @FindViewById(R.id.home_tv_title_altitude)
    private TextView mTv_title_alt;

    @FindViewById(R.id.home_tv_title_magnetic)
    private TextView mTv_title_magnetic;
    //定位地址
    @FindViewById(R.id.home_tv_location)
    private TextView mTv_location;

    /**
     * 当传感器方向改变时，期望的角度值
     */
    private float mTargetDirection;
    /**
     * 当前正在向期望角度变化过程中的角度值
     */
    private float mDirection;
    /**
     * Set true in onStop and false in onResume; while true the compass runnable does nothing and
     * does not repost itself, which ends that loop.
     */
    private boolean mStopDrawing;

    @FindViewById(R.id.home_tv_degress)
    private TextView mTv_degress;


    /**
     * Toggled by the state button; while true the compass loop keeps running and reposting but
     * stops pushing values to the dial and the degree text, so the display freezes.
     */
    private boolean isStopScroll;
    /**
     * 传感器管理对象
     */
    private SensorManager mSensorManager;
    /**
     * 传感器对象
     */
    private Sensor mOrientationSensor;
    /**
     * The magnetic and accelerometer sensors feed geomagnetic and gravity for the field-strength
     * loop; they are registered only when the orientation sensor exists.
     */
    private Sensor mMagneticSensor;
    private Sensor mAccelerometer;
    private AccelerateInterpolator mInterpolator;
    /**
     * The cap on the per-step distance in the compass loop, in degrees; the clamped distance also
     * picks the interpolation input.
     */
    private final float MAX_ROATE_DEGREE = 1.0f;


    /**
     * The rotation and inclination matrices are 3x3 in row-major order, so index 3*r+c is row r,
     * column c; getRotationMatrix fills both.
     */
    private float[] rotationMatrix = new float[9];
    /**
     * gravity and geomagnetic stay null until the first event of each sensor arrives; the magnet
     * loop skips its work while either is null.
     */
    private float[] gravity = null;
    private float[] geomagnetic = null;
    private float[] inclinationMatrix = new float[9];

    /**
     * Built on the activity's main thread, so both loops run there. The sensor callbacks,
     * registered without a handler, also arrive on the main looper, so the shared fields are read
     * and written on one thread.
     */
    private Handler mHandler = new Handler();


    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_home;
    }

    @Override
    public void initView(final View view) {
        // Swipe-back is turned off both on the activity and on the layout's gesture handling.
        setSwipeBackEnable(false);
        mSwipeBackLayout.setEnableGesture(false);

        // This must run before any line below, because the listeners and texts that follow all use
        // the injected fields.
        InijectUtils.inject(this);

        mIv_compass_state.setOnClickListener(this);
        mIv_guide.setOnClickListener(this);
        mIv_setting.setOnClickListener(this);
        mRl_compass_error.setOnClickListener(this);

        mTv_compass_error.setText(LanguageManager.getInstance().getTargetLanguageText(ZendeRaApplication.getInstance().getString(R.string.compass_error_tip)));


        // Each title's text from the layout is passed through getTargetLanguageText and written
        // back, so the result depends on the layout strings.
        mTv_title_alt.setText(LanguageManager.getInstance().getTargetLanguageText(mTv_title_alt.getText().toString()));
        mTv_title_lat.setText(LanguageManager.getInstance().getTargetLanguageText(mTv_title_lat.getText().toString()));
        mTv_title_lng.setText(LanguageManager.getInstance().getTargetLanguageText(mTv_title_lng.getText().toString()));
        mTv_title_magnetic.setText(LanguageManager.getInstance().getTargetLanguageText(mTv_title_magnetic.getText().toString()));

        //直接去拿定位服务的坐标数据
        initLocation(2);

        // Applies the stored dial mode and the highlight state at start; the same two methods run
        // again when a SwitchCompassEvent arrives.
        switch_key();
        switch_caishen();

        // getDefaultSensor returns null for a sensor the device lacks; only mOrientationSensor is
        // null-checked later, in onResume and onStop.
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        //方向传感器
        mOrientationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        //磁场传感器
        mMagneticSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        //加速度传感器
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // With the default factor this interpolator returns t squared, so the inputs 0.2 and 0.1
        // used by the compass loop become fractions of 0.04 and 0.01.
        mInterpolator = new AccelerateInterpolator();
        //初始化黄历数据
        new Thread(new Runnable() {
            @Override
            public void run() {
                // initData and the lookup run off the main thread. The first character of the
                // day's stem-branch string, taken from today's Calendar, is the key passed to
                // getShenWei.
                HuangLiUtils.initData(HomeActivity.this);
                Calendar calendar = Calendar.getInstance();
                final ShenWei mShenWei = HuangLiUtils.getShenWei(HuangLiUtils.getStemsBranchDayAsString(calendar).substring(0, 1));
                // The dial and the text view are only touched on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //设置各神方位
                        mComPassView.setShenPosition(mShenWei.getCaiShen(), mShenWei.getXiShen(), mShenWei.getFuShen(), mShenWei.getYangGuiRen(), mShenWei.getYinGuiRen());

                        // The text is the translated CaiShen direction followed by the translated
                        // fang_str.
                        StringBuilder mStringBuilder = new StringBuilder("");
                        mStringBuilder.append(LanguageManager.getInstance().getTargetLanguageText(mShenWei.getCaiShen())).append(LanguageManager.getInstance().getTargetLanguageText(ZendeRaApplication.getInstance().getString(R.string.fang_str)));
                        mTv_altitude.setText(mStringBuilder.toString());
                    }
                });
            }
        }).start();
    }


    @Override
    public void doBusiness(Context mContext) {
        // Asks VersionUtil whether an update is needed, using this activity as the context.
        VersionUtil.getVersionObject(this).requestIsNeedUpdate(this);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.home_iv_compass_state:
                // Each press flips isStopScroll, swaps the icon to match and sends a click event
                // whose label records the new state.
                if (isStopScroll) {
                    //恢复转动
                    isStopScroll = false;
                    mIv_compass_state.setImageResource(R.mipmap.icon_compass_open);
                    StatisticsManager.getInstance(this).sendClickEvent(HomeActivity.class.getSimpleName(),"home_iv_compass_state","set__compass_state_0");
                } else {
                    //停止转动
                    isStopScroll = true;
                    mIv_compass_state.setImageResource(R.mipmap.icon_compass_close);
                    StatisticsManager.getInstance(this).sendClickEvent(HomeActivity.class.getSimpleName(),"home_iv_compass_state","set_compass_state_1");
                }
                break;
            case R.id.home_iv_guide:
                //跳转神位指南
                ShenResultActivity.startActivity(this);
                StatisticsManager.getInstance(this).sendClickEvent(HomeActivity.class.getSimpleName(),"home_iv_guide","open_"+ShenResultActivity.class.getSimpleName());
                break;
            case R.id.home_iv_setting:
                //跳转配置
                SettingActivity.startActivity(this);
                StatisticsManager.getInstance(this).sendClickEvent(HomeActivity.class.getSimpleName(),"home_iv_setting","open_"+SettingActivity.class.getSimpleName());
                break;
            case R.id.home_compass_error:
                //修正
                DialogManager.getInstance().getCompassCorrentDialog(this).show();
                StatisticsManager.getInstance(this).sendClickEvent(HomeActivity.class.getSimpleName(),"home_iv_setting","open_CompassCorrentDialog");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy means the EventBus handlers can update
        // views even while the activity is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Type 2 is used at startup and only fills views when a location already exists. Type 1 also
     * writes a fallback message when no location exists: start_network_get_location when offline,
     * start_no_location otherwise.
     */
    public void initLocation(int location_type) {
        if (location_type == 1) {
            CustomLog.d("定位结果已经回调");

            // Reads the location that LocationManager keeps in its public mLocation field.
            BDLocation mLocation = LocationManager.getInstance().mLocation;
            CustomLog.d("定位结果已经回调 =" + mLocation);
            if (mLocation != null) {
                CustomLog.d("定位结果已经回调 1=");
                String latitude = LocationManager.getInstance().getLatitude();
                String longitude = LocationManager.getInstance().getLongitude();
                String loc_str = LocationManager.getInstance().getCityLocation();
                // The city string wins when it is non-empty. Otherwise a saved BDLocation is only
                // tested for null, and the text is fetched again from getCityLocation; an empty
                // result shows start_no_location.
                if (loc_str != null && !"".equals(loc_str)) {
                    mTv_location.setText(LanguageManager.getInstance().getTargetLanguageText(loc_str));
                } else {
                    BDLocation mLoc = SharePreferenceUtils.getInstance().getBdLocation();
                    if (mLoc != null) {
                        String str = LocationManager.getInstance().getCityLocation();
                        if (TextUtils.isEmpty(str)){
                            mTv_location.setText(ZendeRaApplication.getInstance().getString(R.string.start_no_location));
                        }else{
                            mTv_location.setText(LanguageManager.getInstance().getTargetLanguageText(str));
                        }
                    }
                }

                CustomLog.d("定位结果已经回调 2=");
                // If the label is still empty and the fix is an offline one, the translated
                // network prompt is shown instead.
                if ((mTv_location.getText().toString() == null || "".equals(mTv_location.getText().toString())) && (mLocation.getLocType() == BDLocation.TypeOffLineLocation)) {
                    mTv_location.setText(LanguageManager.getInstance().getTargetLanguageText(ZendeRaApplication.getInstance().getString(R.string.start_network_get_location)));
                }
                CustomLog.d("定位结果已经回调 3=");
                // Latitude and longitude strings pass through Tools.filterLocation before display.
                mTv_latitude.setText(Tools.filterLocation(latitude));
                mTv_longitude.setText(Tools.filterLocation(longitude));
            } else {
                // With no location at all, the message depends on connectivity: a network prompt
                // when disconnected, otherwise the no-location text.
                if (!Tools.isConnected(ZendeRaApplication.getInstance())) {
                    mTv_location.setText(LanguageManager.getInstance().getTargetLanguageText(ZendeRaApplication.getInstance().getString(R.string.start_network_get_location)));
                } else {
                    mTv_location.setText(LanguageManager.getInstance().getTargetLanguageText(ZendeRaApplication.getInstance().getString(R.string.start_no_location)));
                }
            }
        } else if (location_type == 2) {
            BDLocation mLocation = LocationManager.getInstance().mLocation;
            if (mLocation != null) {
                String latitude = LocationManager.getInstance().getLatitude();
                String longitude = LocationManager.getInstance().getLongitude();
                String loc_str = LocationManager.getInstance().getCityLocation();
                if (loc_str != null && !"".equals(loc_str)) {
                    mTv_location.setText(LanguageManager.getInstance().getTargetLanguageText(loc_str));
                } else {
                    BDLocation mLoc = SharePreferenceUtils.getInstance().getBdLocation();
                    if (mLoc != null) {
                        String str = LocationManager.getInstance().getCityLocation();
                        // Unlike type 1, an empty city string here is passed to translation rather
                        // than replaced by start_no_location.
                        mTv_location.setText(LanguageManager.getInstance().getTargetLanguageText(str));
                    }
                }
                if ((mTv_location.getText().toString() == null || "".equals(mTv_location.getText().toString())) && (mLocation.getLocType() == BDLocation.TypeOffLineLocation)) {
                    mTv_location.setText(LanguageManager.getInstance().getTargetLanguageText(ZendeRaApplication.getInstance().getString(R.string.start_network_get_location)));
                }

                mTv_latitude.setText(Tools.filterLocation(latitude));
                mTv_longitude.setText(Tools.filterLocation(longitude));
            }
        }
    }


    /**
     * 把角度值换算到 0~360 之间
     *
     * @param degrees 角度值
     * @return 换算后的角度值
     */
    private float normalizeDegree(float degrees) {
        // Adding 720 makes any input down to -720 non-negative before %, because Java's % keeps
        // the dividend's sign. For example, -30 becomes 690 % 360 = 330, and 400 becomes 1120 %
        // 360 = 40.
        return (degrees + 720) % 360;
    }


    private SensorEventListener mOrientationSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // The listener, shared by all three sensors, picks its branch by sensor type and keeps
            // each event's values array as the latest reading.
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                geomagnetic = event.values;
            } else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
                float direction = event.values[0] * -1.0f;
                mTargetDirection = normalizeDegree(direction);
            } else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                gravity = event.values;
            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // 不需要处理
        }
    };


    /**
     * Each pass moves mDirection toward mTargetDirection along the shorter arc. It then pushes the
     * target to the dial unless frozen and reposts itself.
     */
    protected Runnable mCompassViewUpdater = new Runnable() {

        @Override
        public void run() {

            if (mComPassView != null && !mStopDrawing) {
                //开始不停的滚动
                if (mDirection != mTargetDirection) {

                    // calculate the short routine
                    float to = mTargetDirection;
                    // This picks the short way round. With a target of 350 and a current value of
                    // 10, to becomes -10, so the gap is -20 instead of +340.
                    if (to - mDirection > 180) {
                        to -= 360;
                    } else if (to - mDirection < -180) {
                        to += 360;
                    }

                    // limit the max speed to MAX_ROATE_DEGREE

                    float distance = to - mDirection;
                    // The distance is clamped to plus or minus MAX_ROATE_DEGREE. The step itself
                    // is the full gap times the interpolated fraction; with 0.01, a gap of -20
                    // moves mDirection from 10 to 9.8.
                    if (Math.abs(distance) > MAX_ROATE_DEGREE) {
                        distance = distance > 0 ? MAX_ROATE_DEGREE : -MAX_ROATE_DEGREE;
                    }

                    // need to slow down if the distance is short

                    mDirection = normalizeDegree(mDirection
                            + ((to - mDirection) * mInterpolator
                            .getInterpolation(Math.abs(distance) > MAX_ROATE_DEGREE ? 0.2f
                                    : 0.1f)));

                }

                // The dial and the text are fed mTargetDirection directly, so the display follows
                // the sensor value as it arrives.
                if (!isStopScroll) {
                    //更新罗盘的值
                    mComPassView.setVal(mTargetDirection);

                    // The target is negated back to a compass bearing and truncated to an int. For
                    // example, a target of 270 gives normalizeDegree(-270) = 450 % 360 = 90, shown
                    // as East.
                    int val = (int) normalizeDegree(-1.0f * mTargetDirection);
                    mTv_degress.setText(getCurrentPositonStr(val) + "：" + (val) + "°");
                }

                // A zero delay makes the loop run again as soon as the main looper is free. It
                // ends only when mStopDrawing is set or the view is null.
                mHandler.postDelayed(mCompassViewUpdater, 0);

            }

        }
    };


    /**
     * The circle is split into eight sectors around 0 = north. North covers 337 through 23
     * inclusive, and each later sector takes about 45 degrees with an inclusive upper bound; for
     * example, 23 is north, 24 is northeast and 90 is east. The name is translated before it is
     * returned.
     */
    public String getCurrentPositonStr(float val) {
        String name = "";
        if ((val <= 23) || (val >= 337)) {
            name = ZendeRaApplication.getInstance().getString(R.string.compass_north);
        } else if (val > 23 && val <= 68) {
            name = ZendeRaApplication.getInstance().getString(R.string.compass_east_north);
        } else if (val > 68 && val <= 112) {
            name = ZendeRaApplication.getInstance().getString(R.string.compass_east);
        } else if (val > 112 && val <= 157) {
            name = ZendeRaApplication.getInstance().getString(R.string.compass_east_south);
        } else if (val > 157 && val <= 203) {
            name = ZendeRaApplication.getInstance().getString(R.string.compass_south);
        } else if (val > 203 && val <= 248) {
            name = ZendeRaApplication.getInstance().getString(R.string.compass_west_south);
        } else if (val > 248 && val <= 292) {
            name = ZendeRaApplication.getInstance().getString(R.string.compass_west);
        } else if (val > 292 && val < 337) {
            name = ZendeRaApplication.getInstance().getString(R.string.compass_west_north);
        }

        return LanguageManager.getInstance().getTargetLanguageText(name);
    }


    /**
     * 磁场强度更新任务
     */
    private Runnable mUpdateMagnetRunnable = new Runnable() {

        @Override
        public void run() {
            // The merge is skipped until both an accelerometer and a magnetic reading have
            // arrived.
            if (geomagnetic == null || gravity == null) {
                //直接跳过
            } else {
                //合并数据
                boolean success = SensorManager.getRotationMatrix(
                        rotationMatrix, inclinationMatrix, gravity, geomagnetic);
                // getRotationMatrix returns false when it cannot build a matrix, such as in free
                // fall; the text then keeps its last value.
                if (success) {
                    // rotationMatrix
                    // gives xyz relative to the world.
                    // gravity is in the device coordinate.
                    float grvityZ = gravity[0] * rotationMatrix[6] + gravity[1]
                            * rotationMatrix[7] + gravity[2] * rotationMatrix[8];

                    float xFromGeo = inclinationMatrix[3 * 1 + 0]
                            * rotationMatrix[3 * 0 + 0] + inclinationMatrix[3
                            * 1 + 1]
                            * rotationMatrix[3 * 1 + 0] + inclinationMatrix[3
                            * 1 + 2]
                            * rotationMatrix[3 * 2 + 0];
                    float yFromGeo = inclinationMatrix[3 * 1 + 0]
                            * rotationMatrix[3 * 0 + 1] + inclinationMatrix[3
                            * 1 + 1]
                            * rotationMatrix[3 * 1 + 1] + inclinationMatrix[3
                            * 1 + 2]
                            * rotationMatrix[3 * 2 + 1];
                    float zFromGeo = inclinationMatrix[3 * 1 + 0]
                            * rotationMatrix[3 * 0 + 2] + inclinationMatrix[3
                            * 1 + 1]
                            * rotationMatrix[3 * 1 + 2] + inclinationMatrix[3
                            * 1 + 2]
                            * rotationMatrix[3 * 2 + 2];

                    // The dot product of that row with the raw geomagnetic vector gives the field
                    // component that is shown; Android reports magnetic readings in microtesla.
                    float down = xFromGeo*geomagnetic[0] + yFromGeo*geomagnetic[1] + zFromGeo*geomagnetic[2];

                    // The pattern "#0.00" always prints two decimals and at least one integer
                    // digit, so 45.678 prints as 45.68 and 0.5 prints as 0.50.
                    DecimalFormat decimalFormat = new DecimalFormat("#0.00");

                    mTv_magnetic.setText(decimalFormat.format((down)) + "μT");

                }
            }
            // The loop reposts every 500 ms whether the reading was skipped, failed or shown;
            // onStop removes it.
            mHandler.postDelayed(mUpdateMagnetRunnable, 500);
        }
    };


    @Override
    protected void onStop() {
        super.onStop();
        //注销传感器监听
        if (mOrientationSensor != null) {
            // Unregistering by listener alone detaches it from all three sensors at once.
            mSensorManager.unregisterListener(mOrientationSensorEventListener);
        }
        // Stops the compass loop from reposting itself, and the magnet loop; onResume posts both again.
        mStopDrawing = true;
        mHandler.removeCallbacks(mUpdateMagnetRunnable);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // The magnetic and accelerometer registrations sit under the same orientation-sensor
        // check.
        if (mOrientationSensor != null) {
            mSensorManager.registerListener(mOrientationSensorEventListener,
                    mOrientationSensor,
                    SensorManager.SENSOR_DELAY_GAME);
            //磁场
            mSensorManager.registerListener(mOrientationSensorEventListener,
                    mMagneticSensor,
                    SensorManager.SENSOR_DELAY_GAME);

            mSensorManager.registerListener(mOrientationSensorEventListener,
                    mAccelerometer,
                    SensorManager.SENSOR_DELAY_GAME);
        }

        mStopDrawing = false;
        //避免重复投递造成多个循环同时运行
        mHandler.removeCallbacks(mCompassViewUpdater);
        mHandler.removeCallbacks(mUpdateMagnetRunnable);
        // The compass loop starts after 20 ms and the magnet loop after 500 ms.
        mHandler.postDelayed(mCompassViewUpdater, 20);
        mHandler.postDelayed(mUpdateMagnetRunnable, 500);
    }


    /**
     * Both handlers run on the main thread, as ThreadMode.MAIN requires, so they may touch views
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SwitchCompassEvent mSwitchCompassEvent) {
        if (mSwitchCompassEvent != null) {
            if (mSwitchCompassEvent.type == CompassType.POINTER) {
                //指针
                switch_key();
            } else if (mSwitchCompassEvent.type == CompassType.CAISHEN) {
                //财神
                switch_caishen();
            }
        }
    }

    public void switch_key() {
        // The key is read as spelled, "siwtch_key". A value of 1 makes the pointer rotate; any
        // other value makes the dial rotate.
        int key = SharePreferenceUtils.getInstance().getConfig("siwtch_key");
        if (key == 1) {
            //指针转动
            if (mComPassView != null) {
                mComPassView.setScrollType(CompassView.ScrollType.TYPE_POINTER);
            }
        } else {
            //表盘转动
            if (mComPassView != null) {
                mComPassView.setScrollType(CompassView.ScrollType.TYPE_COMPASS);
            }
        }
    }

    public void switch_caishen() {
        int key = SharePreferenceUtils.getInstance().getConfig("caishen_key");
        // A value of 1 or -1 turns the highlight on; any other value turns it off.
        if (key == 1 || key == -1) {
            //亮
            if (mComPassView != null) {
                mComPassView.setCaishenState(true);
            }
        } else {
            //不亮
            if (mComPassView != null) {
                mComPassView.setCaishenState(false);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LocationEvent mLocationEvent) {
        if (mLocationEvent != null) {
            // The event's location_type is forwarded unchanged, so a value other than 1 or 2
            // updates nothing.
            initLocation(mLocationEvent.location_type);
        }
    }
}
