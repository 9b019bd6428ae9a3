/*
 * Polling loop that runs on DispatchThread's looper. Each run takes at most one inbound frame,
 * turns it into a command by channel and runs it. It then hands at most one outbound frame to a
 * new SendThread and reposts itself after 50 ms.
 */
package app.projection.frame;

import android.content.Context;
import android.os.Handler;

import app.passive.SendThread;
import app.projection.command.BaseCommand;
import app.projection.command.CloseCommand;
import app.projection.command.HeartbeatCommand;
import app.projection.command.PortCommand;
import app.projection.command.ReportCommand;
import app.projection.command.TeacherScreenCommand;

/**
 * 派遣部件类 处理接收和发送解耦
 */
public class DispatchTask implements Runnable {
	public final DispatchThread owner;

	public DispatchTask(DispatchThread owner) {
		this.owner = owner;
	}

	/**
	 * 轮询出入队列
	 * 通过设备type分类出命令，赋识别信息，校验，执行
	 * 出队列由SendThread线程完成动作
	 */
	@Override
	public void run() {
		ContextFrame inbound = FrameQueues.pollInbound();
		if (inbound != null) {
			// Every frame on the inbound queue must be a ParsedFrame, or this cast throws.
			ParsedFrame f = (ParsedFrame) inbound;
			BaseCommand c = null;
			Context cxt = f.context;
			switch (f.channel) {
			case 3:
				c = new ReportCommand(cxt);
				break;
			case 4:
				// 投屏
				c = new PortCommand(cxt);
				break;
			case 5:
				// 关闭
				c = new CloseCommand(cxt);
				break;
			case 6:
				// 心跳
				c = new HeartbeatCommand(cxt);
				break;
			case 8:
				// 老师同屏
				c = new TeacherScreenCommand(cxt);
				break;
			// Unknown channels, such as 7, leave c null, so the frame is dropped.
			default:
				break;
			}
			if (c != null) {
				c.deviceId = (short) f.deviceId;
				c.channelId = (short) f.channel;
				c.payload = f.text;
				c.prjId = f.prjId;
				// Both the validate and execute results are otherwise ignored.
				if (c.validate()) {
					c.execute();
				}
			}
		}
		OutboundFrame outbound = FrameQueues.pollOutbound();
		if (outbound != null) {
			new SendThread(outbound).start();
		}
		// DispatchThread.run sets handler before it first posts this task, so it is non-null here;
		// one frame per direction per tick caps each queue at about 20 frames a second.
		Handler h = DispatchThread.getHandler(owner);
		h.postDelayed(this, 50);// 50毫秒轮询出入队列 收发控制
	}
}
