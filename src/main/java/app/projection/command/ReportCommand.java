/*
 * Answers a report by storing the sender's deviceId on the connection's link thread and replying
 * with student info through a lazily created shared CommandSender.
 */
package app.projection.command;

import android.content.Context;

import app.passive.TcpCommMgr;
import app.passive.TcpConnection;

public class ReportCommand extends BaseCommand {
	public ReportCommand(Context cxt) {
		super(cxt);
	}

	@Override
	public boolean validate() {
		return true;
	}

	@Override
	public boolean execute() {
		TcpConnection conn = TcpCommMgr.getInstance().getConnection(prjId);
		// A report that arrives after its connection was closed is not answered.
		if (conn == null) {
			return false;
		}
		// sendStudentInfo reads this value back as the reply's deviceId.
		conn.linkThread.channelId = deviceId;
		if (CommandSender.instance == null) {
			CommandSender.instance = new CommandSender();
		}
		CommandSender.instance.sendStudentInfo(prjId);
		return true;
	}
}
