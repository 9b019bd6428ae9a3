/*
 * Handles a port message for one projection id. validate clears ProjectionState and reads Port
 * from the JSON payload. execute runs only if that succeeds; it records the port on the shared
 * ScreenMirror, then either restarts a live client after a delay or starts a new
 * ScreenClientThread.
 */
package app.projection.command;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import app.screen.ScreenClientThread;
import app.screen.ScreenMirror;

import app.state.ProjectionState;

import java.net.Socket;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PortCommand extends BaseCommand {
	public PortCommand(Context cxt) {
		super(cxt);
	}

	public int port;

	@Override
	public boolean validate() {
		// The reset comes before parsing, so it takes effect even when the payload is rejected.
		ProjectionState.getInstance().reset();
		JSONTokener jparser = new JSONTokener(payload);
		try {
			JSONObject node = (JSONObject) jparser.nextValue();
			port = node.getInt("Port");
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	@Override
	public boolean execute() {
		ScreenMirror.getInstance().onLinkLost(prjId);
		ScreenMirror.getInstance().port = port;
		ScreenMirror mirror = ScreenMirror.getInstance();
		ScreenClientThread client = mirror.clients.get(prjId);
		if (client != null) {
			Socket socket = client.socket;
			// A socket that exists but is not connected counts as dead; with no socket, the
			// client's own connected flag decides.
			boolean alive = (socket != null && !socket.isConnected()) ? false : client.connected;
			if (alive) {
				// 已在投屏: 关闭当前连接, 延时重新投屏
				mirror.removeClient(prjId);
				Log.e("PrjScreen", "Has Prj CloseTcpSend reprj return true");
				// 防止反复消息
				if (mirror.handler.hasMessages(102, prjId)) {
					mirror.handler.removeMessages(102, prjId);
				}
				Message message = Message.obtain();
				message.what = 102;
				message.obj = prjId;
				mirror.handler.sendMessageDelayed(message, 3000L);
				return true;
			}
		}
		// While a delayed 102 for this prjId is still pending, no client is started here.
		if (!mirror.handler.hasMessages(102, prjId)) {
			ScreenClientThread newClient = new ScreenClientThread(mirror);
			newClient.setHost(prjId);
			newClient.setPort(mirror.port);
			newClient.start();
			mirror.clients.put(prjId, newClient);
		}

		return true;
	}

}
