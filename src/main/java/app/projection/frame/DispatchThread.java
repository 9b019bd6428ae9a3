package app.projection.frame;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class DispatchThread extends Thread {
	public Runnable task = null;
	public Handler handler = null;

	public DispatchThread(Context cxt) {
		task = new DispatchTask(this);
		// The handler is created on the constructing thread, so posts run on that thread's looper,
		// not on the looper prepared in run.
		handler = new Handler();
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
		// Polling starts 200 ms after the loop begins.
		Looper.prepare();
		handler.postDelayed(task, 200);
		Looper.loop();
	}
}
