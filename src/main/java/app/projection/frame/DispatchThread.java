package app.projection.frame;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class DispatchThread extends Thread {
	public Runnable task = null;
	public Handler handler = null;

	public DispatchThread(Context cxt) {
		task = new DispatchTask(this);
	}

	/**
	 * @return the handler
	 */
	public static Handler getHandler(DispatchThread owner) {
		return owner.handler;
	}

	/**
	 * create message poll loop manager and send
	 */
	@Override
	public void run() {
		// Polling starts 200 ms after the loop begins, on this thread's own looper.
		Looper.prepare();
		handler = new Handler();
		handler.postDelayed(task, 200);
		Looper.loop();
	}
}
