/*
 * Two shared bounded queues connect the receiving side, DispatchTask and the senders. Received
 * frames pass through offerInbound and pollInbound, and replies through offerOutbound and
 * pollOutbound, all synchronized on the class.
 */
package app.projection.frame;

import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * 存储帧队列
 */
public class FrameQueues {
	public static BlockingQueue<ContextFrame> inbound;

	public static BlockingQueue<OutboundFrame> outbound;

	static {
		// Each queue holds at most 255 frames; offer returns false and drops the frame when full,
		// and poll returns null when empty.
		inbound = new ArrayBlockingQueue<ContextFrame>(255);
		outbound = new ArrayBlockingQueue<OutboundFrame>(255);
	}

	/**
	 * 进入inbound队列前丢弃空数据
	 * 打印消息类型
	 * 
	 * @param frame
	 * @return true 加入队列成功
	 */
	public static synchronized boolean offerInbound(ContextFrame frame) {
		if (frame == null) {
			return false;
		}
		Log.d("PrjScreen","MsgType="+frame.type);
		return inbound.offer(frame);
	}

	/**
	 * 获取输出队列中一帧数据
	 */
	public static synchronized OutboundFrame pollOutbound() {
		return outbound.poll();
	}

	/**
	 * 获取输入队列中一帧数据
	 */
	public static synchronized ContextFrame pollInbound() {
		return inbound.poll();
	}

	/**
	 * 加入输出帧队列
	 */
	public static synchronized boolean offerOutbound(OutboundFrame frame) {
		if (frame == null) {
			return false;
		}
		return outbound.offer(frame);
	}

}
