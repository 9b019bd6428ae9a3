/*
 * Command for channel 6 heartbeats: it always validates, and executing it only writes a debug log
 * line.
 */
package app.projection.command;

import android.content.Context;
import android.util.Log;

public class HeartbeatCommand extends BaseCommand {
	public HeartbeatCommand(Context cxt) {
		super(cxt);
	}

	@Override
	public boolean validate() {
		return true;
	}

	@Override
	public boolean execute() {
		Log.d("PrjScreen", "RecvJsonMsgHearBeat");
		return true;
	}
}
