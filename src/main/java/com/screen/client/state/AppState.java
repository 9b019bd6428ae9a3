package com.screen.client.state;

/**
 * 进程级状态
 */
public class AppState {
    /**
     * Set once the frame dispatcher and the screen mirror have been started.
     */
    public static boolean started = false;
}
