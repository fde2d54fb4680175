/*
 * Manages the floater for one host activity. show takes the activity's WindowManager, measures the
 * screen, attaches a FloaterView, prepares an unattached FloaterHiddenView and registers for
 * accelerometer readings. The two views call the package-private methods to show, light and query
 * the hidden icon, and they read mScreenWidth and mScreenHeight. show must run before any other
 * method. removed detaches both windows and clears the references, so show is needed again after
 * it.
 */
package com.valmelor.sdk.plugin.floater;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;

import com.valmelor.sdk.internal.floater.KYFloater;

public class PluginFloater implements KYFloater {

    private static final String TAG = "PluginFloater";

    private WindowManager wm;

    private FloaterView mFloaterView;
    private FloaterHiddenView mFloaterHiddenView;

    private SensorManager mSensorManager;
    private Sensor mSensor;

    private boolean mFlipPhone = false;

    public static PluginFloater newInstance() {
        return new PluginFloater();
    }

    public void show(@NonNull Activity act) {
        wm = act.getWindowManager();

        // Must run before FloaterView is created, because its layout parameters read the screen
        // size.
        computeScreenSize();

        // 添加到浮动窗口
        mFloaterView = new FloaterView(act, this);
        mFloaterView.attachToWindow(wm);

        // 增加隐藏图标(默认隐藏)
        mFloaterHiddenView = new FloaterHiddenView(act, this);

        // Without a sensor service, flip toggling never happens, and onResume and onPause do
        // nothing.
        mSensorManager = (SensorManager) act.getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mSensorManager.registerListener(sensorEventListener, mSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void onResume() {
        if (mSensorManager != null) {
            // Registers the same listener again after onPause removed it.
            mSensorManager.registerListener(sensorEventListener, mSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void onPause() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(sensorEventListener);
        }
    }

    public void update() {
        mFloaterView.update();
    }

    public void toggle() {
        // Any state other than VISIBLE, including the GONE set by the hide dialog, becomes
        // VISIBLE.
        int visibility = mFloaterView.getVisibility();
        if (visibility == View.VISIBLE) {
            mFloaterView.setVisibility(View.GONE);
        } else {
            mFloaterView.setVisibility(View.VISIBLE);
        }
    }

    public void removed() {
        mFloaterView.detachFromWindow(wm);
        mFloaterHiddenView.detachFromWindow(wm);

        // 结束传感器监听
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(sensorEventListener);
        }

        // Cleared so that later onResume and onPause calls skip the sensor. Any other call now
        // needs a new show first.
        mSensorManager = null;
        mFloaterView = null;
        mFloaterHiddenView = null;
        wm = null;
    }

    /**
     * 获取隐藏图标的位置
     *
     * @return location
     */
    Rect getHiddenImageLocation() {
        return mFloaterHiddenView.getLocationRect();
    }

    /**
     * 显示隐藏图标
     */
    void showHidden() {
        mFloaterHiddenView.attachToWindow(wm);
    }

    /**
     * 隐藏图标
     */
    void hideHidden() {
        mFloaterHiddenView.detachFromWindow(wm);
    }

    /**
     * 点亮隐藏图标
     */
    void activeHidden() {
        mFloaterHiddenView.active();
    }

    /**
     * 熄灭隐藏图标
     */
    void inactiveHidden() {
        mFloaterHiddenView.inactive();
    }

    /**
     * 查看隐藏图标是否渲染到屏幕上
     *
     * @return 是否已渲染到屏幕上
     */
    public boolean isHiddenAttached() {
        return mFloaterHiddenView.isAttached();
    }

    /**
     * Measured once in show and never refreshed afterwards.
     */
    int mScreenWidth, mScreenHeight;

    /**
     * 计算屏幕分辨率
     */
    private void computeScreenSize() {
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        mScreenWidth = size.x;
        mScreenHeight = size.y;
    }

    /**
     * 监听手机翻转事件
     */
    private final SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Only readings strictly beyond ±GRAVITY_EARTH count. A reading below it (screen
            // facing down) arms mFlipPhone. The next reading above it (facing up) toggles the ball
            // once and disarms the flag. Flipping the phone down and back up therefore toggles
            // visibility, while a phone that stays face up does nothing.
            float z = event.values[2];
            if (z > SensorManager.GRAVITY_EARTH) {
                if (mFlipPhone) {
                    mFlipPhone = false;
                    toggle();
                }
            } else if (z < -SensorManager.GRAVITY_EARTH) {
                mFlipPhone = true;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // nothing
        }
    };

}
