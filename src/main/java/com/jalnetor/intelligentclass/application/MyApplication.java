package com.jalnetor.intelligentclass.application;

import android.app.Application;
import android.media.projection.MediaProjection;
import android.util.DisplayMetrics;

import app.core.main.util.ProjectionHelper;
import app.model.StreamParams;
import app.state.ProjectionState;
import app.util.NetUtils;

/**
 * 应用程序：保存投屏、跟屏、组播与悬浮窗的全局状态
 */
public class MyApplication extends Application {

    /**
     * Set in onCreate, and null until the application is created.
     */
    public static MyApplication instance;

    /**
     * Projection flags received from the screen, such as the teacher-screen flag.
     */
    public static ProjectionState screen = ProjectionState.getInstance();

    /**
     * 0 vice broadcast, 1 main broadcast, 2 stopped, 3 the url given by the page.
     */
    public int broadcastType = 2;
    public String broadcastUrl;
    public String viceScreenUrl;
    public String mainScreenUrl;
    public String viceScreenIp;
    /**
     * True while this device projects to the vice screen.
     */
    public boolean targetConnected = false;
    public StreamParams groupParams;
    /**
     * Set once the page has logged in; only then is the local IP sent to it.
     */
    public boolean hasSendMsg = false;
    /**
     * True once the floating window service has been destroyed.
     */
    public boolean paused = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because services and fragments reach the application through this field.
        instance = this;
        NetUtils.appContext = getApplicationContext();
        // Metrics are read once, in the orientation at startup.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        NetUtils.screenWidth = metrics.widthPixels;
        NetUtils.screenHeight = metrics.heightPixels;
        NetUtils.screenDensity = metrics.densityDpi;
    }

    public MediaProjection getMediaProjection() {
        // The projection lives in ProjectionHelper, so ProjectionHelper.release also clears what
        // this returns.
        return ProjectionHelper.getInstance().mediaProjection;
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        ProjectionHelper.getInstance().mediaProjection = mediaProjection;
    }

    public int getBroadcastType() {
        return broadcastType;
    }

    public void setBroadcastType(int broadcastType) {
        this.broadcastType = broadcastType;
    }

    public String getBroadcastUrl() {
        return broadcastUrl;
    }

    public void setBroadcastUrl(String broadcastUrl) {
        this.broadcastUrl = broadcastUrl;
    }

    public void setScreenUrls(String viceScreenUrl, String mainScreenUrl) {
        this.viceScreenUrl = viceScreenUrl;
        this.mainScreenUrl = mainScreenUrl;
    }

    public String getViceScreenUrl() {
        return viceScreenUrl;
    }

    public String getMainScreenUrl() {
        return mainScreenUrl;
    }

    public void setViceScreenIp(String viceScreenIp) {
        this.viceScreenIp = viceScreenIp;
    }

    /**
     * The vice screen's IP: projecting to it means presenting on the vice screen.
     */
    public String getTargetIp() {
        return viceScreenIp;
    }

    public void setTargetConnected(boolean targetConnected) {
        this.targetConnected = targetConnected;
    }

    /**
     * This reads the flag set by setTargetConnected: being connected to the vice screen means
     * presenting there.
     */
    public boolean isViceScreenPresenting() {
        return targetConnected;
    }

    public void setGroupInfo(StreamParams groupParams) {
        this.groupParams = groupParams;
    }

    public StreamParams getGroupParams() {
        return groupParams;
    }

    public void setHasSendMsg(boolean hasSendMsg) {
        this.hasSendMsg = hasSendMsg;
    }

    /**
     * This reads the flag set by setHasSendMsg.
     */
    public boolean shouldSendIp() {
        return hasSendMsg;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * FloatingWindowServer sets this to true in onDestroy and to false in onCreate.
     */
    public boolean isPaused() {
        return paused;
    }
}
