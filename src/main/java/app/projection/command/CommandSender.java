/*
 * Builds reply packets for one projection connection and queues them for sending. sendUserInfo and
 * sendStudentInfo each take deviceId from the connection's link thread channelId, encode a JSON
 * payload and pass the packet to sendFrame. sendFrame copies the packet into a TextFrame and puts
 * it on the outbound queue, which DispatchTask drains.
 */
package app.projection.command;

import android.content.Context;

import app.config.ConfigManager;
import app.passive.TcpCommMgr;
import app.passive.TcpConnection;
import app.projection.frame.FrameQueues;
import app.projection.frame.TextFrame;

import app.util.NetUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandSender {
	public static CommandSender instance;

	/**
	 * Synchronized so concurrent callers enqueue whole frames; it returns true whether or not
	 * FrameQueues accepted the frame, because the offerOutbound result is ignored.
	 */
	public synchronized boolean sendFrame(BasePacket p) {
		TextFrame txtFrame = new TextFrame();
		txtFrame.deviceId = p.deviceId;
		txtFrame.channel = p.channelId;
		txtFrame.text = p.payload;
		txtFrame.prjId = p.prjId;
		FrameQueues.offerOutbound(txtFrame);
		return true;
	}

	public boolean sendUserInfo(String prjId) {
		CountPacket c = new CountPacket();
		
		c.deviceId = (short) (TcpCommMgr.getInstance().getConnection(prjId).linkThread.channelId);
		c.prjId = prjId;
		c.payload = "";
		JSONObject j = new JSONObject();
		try {
			// c was just constructed, so num is always 0 here; on a JSON error the frame still
			// goes out with an empty payload.
			j.put("num",c.number);
			j.put("username", ConfigManager.getInstance().config.student.name);
		} catch (JSONException e) {
			e.printStackTrace();
			return sendFrame(c);
		}
		c.payload = j.toString();
		return sendFrame(c);
	}

	/**
	 * @param prjId 投屏标识
	 */
	public boolean sendStudentInfo(String prjId) {
		String number = ConfigManager.getInstance().config.student.number;
		String sname = ConfigManager.getInstance().config.student.name;
		Context cxt = NetUtils.appContext;
		String version;
		try {
			// Falls back to a fixed string when the package lookup throws.
			version = cxt.getPackageManager().getPackageInfo(cxt.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			version = "\u672a\u77e5\u7248\u672c";
		}
		TcpConnection conn = TcpCommMgr.getInstance().getConnection(prjId);
		// A report whose connection was closed while the answer was built is not answered.
		if (conn == null) {
			return false;
		}
		StudentPacket s = new StudentPacket();
		// Reads the id that ReportCommand stored on the link thread from the incoming report's
		// deviceId.
		s.deviceId = (short)(conn.linkThread.channelId);
		s.studentName = sname;
		
		s.studentNumber = number;
		s.version = version;
		s.prjId = prjId;
		s.payload = "";
		JSONObject j = new JSONObject();
		try {
			// Payload is an object with the keys StudentNumber, StudentName and Version; on a JSON
			// error the empty payload is sent instead.
			j.put("StudentNumber", s.studentNumber);
			j.put("StudentName", s.studentName);
			j.put("Version", s.version);
		} catch (JSONException e) {
			e.printStackTrace();
			return sendFrame(s);
		}
		s.payload = j.toString();
		return sendFrame(s);
	}
	
}
