/*
 * Draws a square compass made of a dial bitmap, a pointer bitmap and direction icons; depending on
 * the scroll type, either the dial with its icons or the pointer rotates by the angle val.
 * onMeasure fixes a square side once, scales every bitmap to it and sets the centre. onDraw then
 * draws the dial, then the pointer, then, when enabled, the icons for the Shen entries given to
 * setShenPosition. getDegress turns each entry's position label into a degree and getPositionType
 * turns it into a group number, and icons sharing a group are fanned out side by side. Touch
 * events compute camera tilt and translation values, and startRestore springs them back to zero on
 * release.
 */
package com.zendera.overseascompass.widget;

import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zendera.overseascompass.ZendeRaApplication;
import com.zendera.overseascompass.R;
import com.zendera.overseascompass.utils.CustomLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 罗盘界面
 */
public class CompassView extends View {

    /**
     * 当前罗盘方位角度
     */
    private float val = 0;
    /**
     * 神方位列表
     */
    List<Shen> mShenlist = new ArrayList<>();
    /**
     * 绘制图片的画笔
     **/
    private Paint mAnglePaint;
    /**
     * 绘制画布
     **/
    private Canvas mCanvas;
    /**
     * 罗盘背景图
     */
    private Bitmap mLuoPan_bitmap;
    /**
     * 罗盘指针
     */
    private Bitmap mPointerBitmap;
    /**
     * 罗盘中心X坐标
     **/
    private float mCenterX;
    /**
     * 罗盘中心Y坐标
     **/
    private float mCenterY;
    /**
     * 上一次绘制神位时画布旋转到的角度
     **/
    private float lastScrollDegress;
    /**
     * 当前View的实际宽度
     */
    private int width;
    /**
     * 是否显示禄神
     */
    private boolean isShowCaishen = true;
    /**
     * 当前设置的禄神，设置当前选中菜单的神位
     */
    private ShenType shenType = ShenType.TYPE_CAI;
    /**
     * 禄神位 图标
     */
    private Bitmap mCaishen_Bitmap;
    /**
     * Like the cai icon above, these are decoded in the constructor and replaced once by scaled
     * copies in onMeasure; drawShen picks one of them by each entry's type.
     */
    private Bitmap mFushen_Bitmap;
    private Bitmap mXishen_Bitmap;
    private Bitmap mYangshen_Bitmap;
    private Context mContext;
    /**
     * Camera 3D 的属性
     */
    private float mCameraRotateX;
    private float mCameraRotateY;
    /**
     * 缩放比例
     */
    private float mCurrentScale, DEFAULT_SCALE = 1F;
    /**
     * One Camera and one Matrix are reused by set3DMetrix; the camera is saved and restored around
     * each use so tilts do not pile up.
     */
    private Camera mCamera;
    private Matrix mCameraMatrix;

    /**
     * Degrees of tilt for a clamped touch offset of ±1; touches inside the view reach only ±0.5,
     * so about ±5 degrees.
     */
    private float mMaxCameraRotate = 10F;

    /**
     * Kept so that a new ACTION_DOWN can cancel a restore that is still running.
     */
    private ValueAnimator mValueAnimator;
    private float mMaxCameraTranslate;
    /**
     * 是罗盘旋转还是指针旋转
     */
    private ScrollType mScrollType = ScrollType.TYPE_COMPASS;
    /**
     * 旋转的类型
     */
    public enum ScrollType {
        /**
         * TYPE_POINTER turns only the pointer by val; TYPE_COMPASS turns the dial and the icons.
         */
        TYPE_POINTER, TYPE_COMPASS
    }

    /**
     * Set from the touch position and animated back to 0 by startRestore.
     */
    private float mCameraTranslateX;
    private float mCameraTranslateY;
    /**
     * Read from the application's string resources when the view is built, so the application
     * instance must exist first. A Shen position must equal one of these strings exactly to get a
     * degree and a group.
     */
    private String compass_due_east = ZendeRaApplication.getInstance().getString(R.string.compass_due_east);
    private String compass_due_west = ZendeRaApplication.getInstance().getString(R.string.compass_due_west);
    private String compass_due_nouth = ZendeRaApplication.getInstance().getString(R.string.compass_due_north);
    private String compass_due_south = ZendeRaApplication.getInstance().getString(R.string.compass_due_south);
    private String compass_east_nouth = ZendeRaApplication.getInstance().getString(R.string.compass_east_north);
    private String compass_east_south = ZendeRaApplication.getInstance().getString(R.string.compass_east_south);
    private String compass_west_nouth = ZendeRaApplication.getInstance().getString(R.string.compass_west_north);
    private String compass_west_south = ZendeRaApplication.getInstance().getString(R.string.compass_west_south);

    /**
     * Entries are stored in the order cai, xi, fu, yang, and getShenList keeps that order, so it
     * decides each icon's slot within a shared direction. No redraw is requested here.
     */
    public void setShenPosition(String caishen, String xishen, String fushen, String yangshen, String yinshen) {
        // Each call replaces the four entries of an earlier call.
        mShenlist.clear();
        Shen cai_shen = new Shen(getDegress(caishen), ShenType.TYPE_CAI, caishen);
        Shen xi_shen = new Shen(getDegress(xishen), ShenType.TYPE_XI, xishen);
        Shen fu_shen = new Shen(getDegress(fushen), ShenType.TYPE_FU, fushen);
        Shen yang_shen = new Shen(getDegress(yangshen), ShenType.TYPE_YANG, yangshen);
        mShenlist.add(cai_shen);
        mShenlist.add(xi_shen);
        mShenlist.add(fu_shen);
        mShenlist.add(yang_shen);
    }

    public float getVal() {
        return val;
    }

    /**
     * postInvalidate lets callers outside the UI thread request the redraw that applies the new
     * angle.
     */
    public void setVal(float val) {
        this.val = val;
        postInvalidate();
    }

    public CompassView(Context context) {
        this(context, null);
    }

    public CompassView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Decodes the six bitmaps at their resource size; onMeasure later replaces them with scaled
     * copies before the first draw.
     */
    public CompassView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mAnglePaint = new Paint();
        mAnglePaint.setAntiAlias(true);
        mAnglePaint.setFilterBitmap(true);
        mLuoPan_bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.compass_main);
        mPointerBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_compass_pointer);
        mCaishen_Bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_caishen);
        mFushen_Bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_fushen);
        mXishen_Bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_xishen);
        mYangshen_Bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_yangshen);

        mCameraMatrix = new Matrix();
        mCamera = new Camera();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Painted over the whole canvas each frame, so it covers the white background set in
        // onLayout.
        canvas.drawColor(Color.parseColor("#FFFFFCF0"));
        // Kept so the helper methods draw into this frame's canvas; it is only meaningful during
        // onDraw.
        mCanvas = canvas;
        // The dial is drawn first, the pointer on top of it, and the icons last.
        drawCompassCircum();
        drawPointer();
        // This rotation is not undone by a restore, so every icon drawn below turns together with
        // the dial.
        if (mScrollType == ScrollType.TYPE_COMPASS) {
            mCanvas.rotate(val, mCenterX, mCenterX);
        }
        if (isShowCaishen) {
            // Groups run 1 to 8 only, so an entry whose position matches none of the labels (group
            // 0) is never drawn.
            for (int k = 1; k <= 8; k++) {
                for (int i = 0; i < getShenList(k).size(); i++) {
                    Shen shen = getShenList(k).get(i);
                    // Icons sharing a direction are fanned about 8–9 degrees apart. For four
                    // entries at 90 the angles are 81, 89, 97 and 105; for two at 45 they are 46
                    // and 55.
                    float degress = getDegress(shen.getPosition()) - 2.5f;
                    if (getShenList(k).size() == 2) {
                        if (i == 0) {
                            degress += 3.5f;
                        } else {
                            degress += 12.5f;
                        }
                    } else if (getShenList(k).size() == 3) {
                        if (i == 0) {
                            degress -= 2.1f;
                        } else if (i == 1) {
                            degress += 6.5f;
                        } else {
                            degress += 15.0f;
                        }
                    } else if (getShenList(k).size() == 4) {
                        if (i == 0) {
                            degress -= 6.5f;
                        } else if (i == 1) {
                            degress += 1.5f;
                        } else if (i == 2) {
                            degress += 9.5f;
                        } else {
                            degress += 17.5f;
                        }
                    } else {
                        // A lone icon lands at base + 3.5, e.g. 48.5 for 45.
                        degress += 6f;

                    }
                    drawShen(shen, degress);
                }
            }
        }
        // Undoes the dial rotation. Resetting lastScrollDegress makes the first icon of the next
        // frame rotate from 0 again.
        mCanvas.rotate(-val, mCenterX, mCenterX);
        lastScrollDegress = 0;
    }

    /**
     * 画出罗盘盘的bitmap
     */
    private void drawCompassCircum() {
        mCanvas.save();
        // Offset that centres the bitmap in the square: side 1080 with a 919 px dial gives 80.5 on
        // both axes.
        float translate_positon = (float) ((mCenterX * 2 - mLuoPan_bitmap.getWidth()) / 2.0);
        Matrix matrix = new Matrix();
        matrix.setTranslate(translate_positon, translate_positon);
        if (mScrollType == ScrollType.TYPE_COMPASS) {
            // Inside save/restore, so only the dial takes this rotation.
            mCanvas.rotate(val, mCenterX, mCenterX);
        }
        mCanvas.drawBitmap(mLuoPan_bitmap, matrix, mAnglePaint);
        mCanvas.restore();
    }

    /**
     * 绘制罗盘指针
     */
    public void drawPointer() {
        mCanvas.save();
        // Same centring as the dial, using the pointer's own width.
        float translate_positon = (float) ((mCenterX * 2 - mPointerBitmap.getWidth()) / 2.0);
        Matrix matrix = new Matrix();
        matrix.setTranslate(translate_positon, translate_positon);
        if (mScrollType == ScrollType.TYPE_POINTER) {
            mCanvas.rotate(val, mCenterX, mCenterX);
        }
        mCanvas.drawBitmap(mPointerBitmap, matrix, mAnglePaint);
        mCanvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The side is taken from the measure specs, not from the size the superclass measured.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        //取宽高中较小的值作为边长
        width = Math.min(widthSize, heightSize);
        //某一边的测量模式为 UNSPECIFIED 时，取另一边的尺寸
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            width = heightSize;
        } else if (heightMode == MeasureSpec.UNSPECIFIED) {
            width = widthSize;
        }
        // Scaling runs only while mCurrentScale is 0, i.e. on the first measure; later passes keep
        // the first scale, centre and radii.
        if (mCurrentScale == 0) {
            //按View宽度计算图片的缩放比例
            if (width > mLuoPan_bitmap.getWidth() + 140) {
                // The dial plus 140 px is fitted to the side. With side 1080 and an 800 px dial
                // the scale is 1080/940 ≈ 1.149.
                mCurrentScale = width * 1.0F / (mLuoPan_bitmap.getWidth() + 140);
                // 800 × 1.149 gives a 919 px dial, leaving about 80 px on each side.
                int width_height = (int) (mLuoPan_bitmap.getWidth() * mCurrentScale);
                CustomLog.e("当前需要缩放的比例1==" + mCurrentScale);
                Bitmap resizeBmp = Bitmap.createScaledBitmap(mLuoPan_bitmap, width_height, width_height, true);
                mLuoPan_bitmap = resizeBmp;
                // Each icon is scaled to a square whose side comes from its width alone.
                Bitmap resizePoBmp = Bitmap.createScaledBitmap(mPointerBitmap, (int) (mPointerBitmap.getWidth() * mCurrentScale), (int) (mPointerBitmap.getWidth() * mCurrentScale), true);
                mPointerBitmap = resizePoBmp;
                Bitmap resizeCaiBmp = Bitmap.createScaledBitmap(mCaishen_Bitmap, (int) (mCaishen_Bitmap.getWidth() * mCurrentScale), (int) (mCaishen_Bitmap.getWidth() * mCurrentScale), true);
                mCaishen_Bitmap = resizeCaiBmp;

                Bitmap resizeFuBmp = Bitmap.createScaledBitmap(mFushen_Bitmap, (int) (mFushen_Bitmap.getWidth() * mCurrentScale), (int) (mFushen_Bitmap.getWidth() * mCurrentScale), true);
                mFushen_Bitmap = resizeFuBmp;

                Bitmap resizeXiBmp = Bitmap.createScaledBitmap(mXishen_Bitmap, (int) (mXishen_Bitmap.getWidth() * mCurrentScale), (int) (mXishen_Bitmap.getWidth() * mCurrentScale), true);
                mXishen_Bitmap = resizeXiBmp;

                Bitmap resizeYangBmp = Bitmap.createScaledBitmap(mYangshen_Bitmap, (int) (mYangshen_Bitmap.getWidth() * mCurrentScale), (int) (mYangshen_Bitmap.getWidth() * mCurrentScale), true);
                mYangshen_Bitmap = resizeYangBmp;

            } else {
                // Same formula as above, here with a scale of at most 1: side 720 and an 800 px
                // dial give 0.766 and a 612 px dial.
                mCurrentScale = width * 1.0F / (mLuoPan_bitmap.getWidth() + 140);
                int width_height = (int) (mLuoPan_bitmap.getWidth() * mCurrentScale);
                CustomLog.e("当前需要缩放的比例2==" + mCurrentScale);
                Bitmap resizeBmp = Bitmap.createScaledBitmap(mLuoPan_bitmap, width_height, width_height, true);
                mLuoPan_bitmap = resizeBmp;
                Bitmap resizePoBmp = Bitmap.createScaledBitmap(mPointerBitmap, (int) (mPointerBitmap.getWidth() * mCurrentScale), (int) (mPointerBitmap.getWidth() * mCurrentScale), true);
                mPointerBitmap = resizePoBmp;

                Bitmap resizeCaiBmp = Bitmap.createScaledBitmap(mCaishen_Bitmap, (int) (mCaishen_Bitmap.getWidth() * mCurrentScale), (int) (mCaishen_Bitmap.getWidth() * mCurrentScale), true);
                mCaishen_Bitmap = resizeCaiBmp;

                Bitmap resizeFuBmp = Bitmap.createScaledBitmap(mFushen_Bitmap, (int) (mFushen_Bitmap.getWidth() * mCurrentScale), (int) (mFushen_Bitmap.getWidth() * mCurrentScale), true);
                mFushen_Bitmap = resizeFuBmp;

                Bitmap resizeXiBmp = Bitmap.createScaledBitmap(mXishen_Bitmap, (int) (mXishen_Bitmap.getWidth() * mCurrentScale), (int) (mXishen_Bitmap.getWidth() * mCurrentScale), true);
                mXishen_Bitmap = resizeXiBmp;

                Bitmap resizeYangBmp = Bitmap.createScaledBitmap(mYangshen_Bitmap, (int) (mYangshen_Bitmap.getWidth() * mCurrentScale), (int) (mYangshen_Bitmap.getWidth() * mCurrentScale), true);
                mYangshen_Bitmap = resizeYangBmp;
            }
            //原点x等于宽一半
            mCenterX = width / 2.0F;
            //罗盘的半径为bitmap宽度的一半
            luopan_radius = mLuoPan_bitmap.getWidth() / 2;
            //财神图标的半径
            mCaishen_Radius = mCaishen_Bitmap.getWidth() / 2;
        }
        // The view is always square, with the side chosen above.
        setMeasuredDimension(width, width);
    }

    /**
     * Half the scaled dial width, found by integer division before being stored.
     */
    private float luopan_radius;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Covered by the fill that onDraw paints every frame.
        setBackgroundColor(Color.WHITE);
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Half the scaled cai icon width. It places and pivots all four icon types, so they are
     * assumed to match its size.
     */
    private float mCaishen_Radius;

    /**
     * 按指定角度绘制神位图标
     *
     * @param dregress 禄神角度
     */
    private void drawShen(Shen shen, double dregress) {
        // Gap between the view edge and the scaled dial, i.e. the y of the dial's top edge.
        float translate_positon = (float) ((mCenterX * 2 - mLuoPan_bitmap.getWidth()) / 2.0);
        mCanvas.save();
        //旋转到当前的角度
        mCanvas.rotate((float) dregress - lastScrollDegress, mCenterX, mCenterX);

        lastScrollDegress = (float) dregress;
        mCanvas.save();
        Matrix matrix = new Matrix();
        // The icon's right edge sits on the vertical centre line and its vertical centre on the
        // dial's top edge, before the canvas rotation carries it round the dial.
        matrix.preTranslate(mCenterX - 2 * mCaishen_Radius, (translate_positon - mCaishen_Radius));

        if (mScrollType == ScrollType.TYPE_COMPASS) {
            // Cancels the canvas rotation about the icon's own centre so it stays upright: val 30
            // and angle 48.5 leave the canvas at 78.5, and the icon is turned by −78.5.
            matrix.preRotate((float) (-val - dregress), mCaishen_Radius, mCaishen_Radius);
        } else {
            matrix.preRotate((float) (-dregress), mCaishen_Radius, mCaishen_Radius);
        }

        // Any type without a case here draws nothing.
        switch (shen.type) {
            case TYPE_CAI:
                mCanvas.drawBitmap(mCaishen_Bitmap, matrix, null);
                break;
            case TYPE_FU:
                mCanvas.drawBitmap(mFushen_Bitmap, matrix, null);
                break;
            case TYPE_XI:
                mCanvas.drawBitmap(mXishen_Bitmap, matrix, null);
                break;
            case TYPE_YANG:
                mCanvas.drawBitmap(mYangshen_Bitmap, matrix, null);
                break;
            default:
                break;
        }

    }

    /**
     * 设置当前选中的禄神位置
     *
     * @param type 禄神类型
     */
    public void setSlectShen(ShenType type) {
        // The stored type does not change any drawing step shown above; the call only forces a
        // redraw.
        shenType = type;
        invalidate();
    }

    public enum ShenType {
        TYPE_CAI,
        TYPE_XI,
        TYPE_FU,
        TYPE_YANG,
        TYPE_YIN
    }

    /**
     * Holds a degree, a type and the position label; onDraw recomputes the angle from the label
     * instead of using the stored degree.
     */
    private class Shen {
        private float dregress;
        private ShenType type;
        private String position;//神所在的方向

        public Shen(float dregress, ShenType type, String position) {
            this.dregress = dregress;
            this.type = type;
            this.position = position;
        }

        public String getPosition() {
            return position;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public float getDregress() {
            return dregress;
        }

        public void setDregress(float dregress) {
            this.dregress = dregress;
        }

        public ShenType getType() {
            return type;
        }

        public void setType(ShenType type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return "Shen{" +
                    "dregress=" + dregress +
                    ", type=" + type +
                    ", position='" + position + '\'' +
                    '}';
        }
    }

    /**
     * 判断当前要画的神在哪个位置，根据位置算角度
     */
    public float getDegress(String position) {
        String currentPoint = position;
        // North maps to 360, not 0. A null or unmatched label falls to the last branch and gives
        // 0, which equals north on the dial.
        if (compass_east_nouth.equals(currentPoint)) {
            currentPoint = "45";


        } else if (compass_due_south.equals(currentPoint)) {
            currentPoint = "180";


        } else if (compass_east_south.equals(currentPoint)) {
            currentPoint = "135";

        } else if (compass_due_west.equals(currentPoint)) {
            currentPoint = "270";
        } else if (compass_due_east.equals(currentPoint)) {
            currentPoint = "90";

        } else if (compass_due_nouth.equals(currentPoint)) {
            currentPoint = "360";

        } else if (compass_west_south.equals(currentPoint)) {
            currentPoint = "225";

        } else if (compass_west_nouth.equals(currentPoint)) {
            currentPoint = "315";

        } else {
            currentPoint = "0";
        }
        return Float.parseFloat(currentPoint);
    }

    /**
     * 根据神的默认位置获取同一个位置下的神
     */
    public List<Shen> getShenList(int position) {
        // A new list is built on each call, in mShenlist order, holding only the entries whose
        // label maps to this group.
        List<Shen> shenList = new ArrayList<>();
        for (int i = 0; i < mShenlist.size(); i++) {
            Shen shen = mShenlist.get(i);
            if (getPositionType(shen.getPosition()) == position) {
                shenList.add(shen);
            }
        }
        return shenList;
    }

    /**
     * 根据方位名称获取对应的位置索引
     */
    public int getPositionType(String position) {
        // Groups 1–8 follow the same label order as getDegress; null or unmatched labels give 0,
        // which onDraw skips.
        String currentPoint = position;
        int type = 0;
        if (compass_east_nouth.equals(currentPoint)) {
            type = 1;
        } else if (compass_due_south.equals(currentPoint)) {
            type = 2;
        } else if (compass_east_south.equals(currentPoint)) {
            type = 3;
        } else if (compass_due_west.equals(currentPoint)) {
            type = 4;
        } else if (compass_due_east.equals(currentPoint)) {
            type = 5;
        } else if (compass_due_nouth.equals(currentPoint)) {
            type = 6;
        } else if (compass_west_south.equals(currentPoint)) {
            type = 7;
        } else if (compass_west_nouth.equals(currentPoint)) {
            type = 8;
        }
        return type;
    }

    private float normalizeDegree(float degree) {
        // Adding 720 keeps inputs down to −720 non-negative before the modulo: −30 gives 330 and
        // 400 gives 40.
        return (degree + 720) % 360;
    }


    /**
     * 设置当前滚动的类型，来设置是指针旋转还是罗盘旋转
     */
    public void setScrollType(ScrollType scrollType) {
        // No redraw is requested; the new mode shows on the next invalidation.
        mScrollType = scrollType;
    }

    public ScrollType getScrollType() {
        return mScrollType;
    }

    /**
     * 设置是否需要显示 禄神
     */
    public void setCaishenState(boolean isShowCaishen) {
        // Like setScrollType, this takes effect only on the next redraw.
        this.isShowCaishen = isShowCaishen;

    }

    private void set3DMetrix() {
        // Builds a 3D tilt from the current X and Y camera angles and applies it to mCanvas, so it
        // needs a canvas that is being drawn.
        mCameraMatrix.reset();
        // 3D效果
        mCamera.save();
        // 围绕X轴旋转 角度
        mCamera.rotateX(mCameraRotateX);
        // 围绕Y轴旋转 角度
        mCamera.rotateY(mCameraRotateY);
        // 将上面旋转操作作用于 Matrix
        mCamera.getMatrix(mCameraMatrix);
        // Restoring the camera means each call starts from an untilted camera instead of adding to
        // the last tilt.
        mCamera.restore();

        // 控制 3D 效果的中心（原点）
        mCameraMatrix.preTranslate(-getWidth() / 2, -getHeight() / 2);
        mCameraMatrix.postTranslate(getWidth() / 2, getHeight() / 2);

        mCanvas.concat(mCameraMatrix);
    }

    /**
     * 开启平移 和 旋转的复位动画
     */
    private void startRestore() {
        //  属性动画 API创建 动画
        PropertyValuesHolder cameraRotateXHolder = PropertyValuesHolder.ofFloat("cameraRotateX", mCameraRotateX, 0);

        PropertyValuesHolder cameraRotateYHolder = PropertyValuesHolder.ofFloat("cameraRotateY", mCameraRotateY, 0);

        PropertyValuesHolder canvasTranslateXHolder = PropertyValuesHolder.ofFloat("canvasTranslateX", mCameraTranslateX, 0);

        PropertyValuesHolder canvasTranslateYHolder = PropertyValuesHolder.ofFloat("canvasTranslateY", mCameraTranslateY, 0);

        mValueAnimator = ValueAnimator.ofPropertyValuesHolder(cameraRotateXHolder, cameraRotateYHolder, canvasTranslateXHolder, canvasTranslateYHolder);

        mValueAnimator.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float input) {
                // 衰减振荡的回弹效果
                float f = 0.571429f;
                // Damped spring with period f: it gives 0 at t=0, peaks near 1.67 at t≈0.286, and
                // ends at 0.25·sin(3π)+1 = 1 at t=1, so the values overshoot past 0 before
                // settling.
                return (float) (Math.pow(2, -2 * input) * Math.sin((input - f / 4) * (2 * Math.PI) / f) + 1);
            }

        });

        // The spring-back lasts one second.
        mValueAnimator.setDuration(1000);

        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 把当前动画的 x,y 更新到当前相关参数
                mCameraRotateX = (float) animation.getAnimatedValue("cameraRotateX");

                mCameraRotateY = (float) animation.getAnimatedValue("cameraRotateY");

                mCameraTranslateX = (float) animation.getAnimatedValue("canvasTranslateX");

                mCameraTranslateY = (float) animation.getAnimatedValue("canvasTranslateY");

            }
        });

        mValueAnimator.start();
    }

    /**
     * 获取 Canvas 位移
     */
    private void getCameraTranslate(MotionEvent event) {
        // Offset of the touch from the centre, normalised by getPercent: x=810 in a 1080 view
        // gives 270/1080 = 0.25.
        float translateX = event.getX() - getWidth() / 2;
        float translateY = event.getY() - getHeight() / 2;

        float[] percentArr = getPercent(translateX, translateY);

        mCameraTranslateX = percentArr[0] * mMaxCameraTranslate;

        mCameraTranslateY = percentArr[1] * mMaxCameraTranslate;
    }

    /**
     * 获取 Camera 旋转
     */
    private void getCameraRotate(MotionEvent event) {

        // Vertical offset drives the X-axis tilt and horizontal offset the Y-axis tilt; the
        // vertical one is negated. A touch at y=0 in a 1080 view gives 540/1080 = 0.5, i.e. 5
        // degrees.
        float mRotateX = -(event.getY() - getHeight() / 2);

        float mRotateY = event.getX() - getWidth() / 2;

        float[] percentArr = getPercent(mRotateX, mRotateY);

        mCameraRotateX = percentArr[0] * mMaxCameraRotate;

        mCameraRotateY = percentArr[1] * mMaxCameraRotate;

    }

    private float[] getPercent(float x, float y) {
        float[] percentArr = new float[2];
        // Both axes are divided by the measured side, then clamped to [−1, 1]; the clamp only
        // matters for a finger dragged well outside the view.
        float percentX = x / width;
        float percentY = y / width;

        if (percentX > 1) {
            percentX = 1f;
        } else if (percentX < -1) {
            percentX = -1f;
        }
        if (percentY > 1) {
            percentY = 1f;
        } else if (percentY < -1) {
            percentY = -1f;
        }

        percentArr[0] = percentX;
        percentArr[1] = percentY;

        return percentArr;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // DOWN and MOVE recompute tilt and translation from the finger; UP starts the spring-back.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 移动前的准备动画停止
                if (mValueAnimator != null && mValueAnimator.isRunning()) {
                    // Stopped so its update listener cannot overwrite the values taken from the
                    // new touch.
                    mValueAnimator.cancel();
                }

                getCameraRotate(event);
                getCameraTranslate(event);
                break;
            case MotionEvent.ACTION_MOVE:

                getCameraRotate(event);

                getCameraTranslate(event);

                break;
            case MotionEvent.ACTION_UP:

                startRestore();

                break;
        }

        // Consuming every event keeps the MOVE and UP events of the gesture coming to this view.
        return true;
    }
}
