/*
 * Keeps one of two overlay views attached through WindowManager: a draggable floating button or
 * the full-screen DesktopView. A tap swaps the button for the board, the board's minimize callback
 * swaps back, and boardOpen records which one is up so onDestroy removes the right one. TextInfo
 * events from the EventBus re-enable the board's send button and go on as TokenHolder events.
 */
package com.jalnetor.intelligentclass.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalnetor.intelligentclass.application.MyApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.model.TextInfo;
import app.model.TokenHolder;
import d.d.a.desktop.FloatingGestureListener;
import d.d.a.desktop.FloatingTouchListener;

/**
 * 悬浮窗服务：在其他应用之上显示白板按钮，点击打开白板（DesktopView），拖动移动按钮
 */
public class FloatingWindowServer extends Service implements DesktopView.OnMinimizeListener {

    public WindowManager windowManager;
    public TextView floatingButton;
    public WindowManager.LayoutParams buttonParams;
    public DesktopView desktopView;
    /**
     * True while the whiteboard is shown in place of the floating button.
     */
    public boolean boardOpen = false;
    public GestureDetector gestureDetector;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set false here and true in onDestroy, so paused reads true only between a destroy and
        // the next create.
        MyApplication.instance.setPaused(false);
        EventBus.getDefault().register(this);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        gestureDetector = new GestureDetector(this, new FloatingGestureListener(this));

        floatingButton = new TextView(this);
        floatingButton.setText("白板");
        floatingButton.setTextColor(Color.WHITE);
        floatingButton.setBackgroundColor(0xff1565c0);
        floatingButton.setGravity(Gravity.CENTER);
        floatingButton.setOnTouchListener(new FloatingTouchListener(this));
        // WRAP_CONTENT is passed as both width and height; FLAG_NOT_FOCUSABLE keeps key input with
        // the app underneath while the button floats.
        buttonParams = overlayParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Top-left gravity makes x and y plain offsets from the screen corner, which moveButton
        // adds to.
        buttonParams.gravity = Gravity.TOP | Gravity.LEFT;
        windowManager.addView(floatingButton, buttonParams);
    }

    public static WindowManager.LayoutParams overlayParams(int size, int flags) {
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        return new WindowManager.LayoutParams(size, size, type, flags, PixelFormat.TRANSLUCENT);
    }

    /**
     * 打开白板，隐藏悬浮按钮
     */
    public void openDesktop() {
        // The board is built once and reused, so its contents survive a minimize and reopen.
        if (desktopView == null) {
            desktopView = new DesktopView(this);
            desktopView.setOnMinimizeListener(this);
        }
        windowManager.removeView(floatingButton);
        // Flags 0, unlike the button's, let the full-screen board take focus and key input.
        windowManager.addView(desktopView, overlayParams(WindowManager.LayoutParams.MATCH_PARENT, 0));
        boardOpen = true;
    }

    /**
     * 拖动悬浮按钮
     */
    public void moveButton(float dx, float dy) {
        // The cast truncates toward zero, so a move of 2.7 px shifts 2 and the fraction is lost on
        // each call.
        buttonParams.x += (int) dx;
        buttonParams.y += (int) dy;
        windowManager.updateViewLayout(floatingButton, buttonParams);
    }

    /**
     * 白板最小化：关闭白板，重新显示悬浮按钮
     */
    @Override
    public void onMinimize() {
        windowManager.removeView(desktopView);
        // Re-adding with the same buttonParams puts the button back where it was last dragged.
        windowManager.addView(floatingButton, buttonParams);
        boardOpen = false;
    }

    /**
     * A whiteboard send ended (a captured frame, or "" when none was taken): the page gets it and
     * the send button is enabled again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TextInfo info) {
        if (desktopView != null) {
            desktopView.enableSend();
        }
        EventBus.getDefault().post(new TokenHolder(info.text));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // boardOpen picks the view that is attached at this moment; WindowManager throws when
        // asked to remove a view it does not hold.
        windowManager.removeView(boardOpen ? desktopView : floatingButton);
        MyApplication.instance.setPaused(true);
    }

    public static GestureDetector getGestureDetector(FloatingWindowServer server) {
        return server.gestureDetector;
    }
}
