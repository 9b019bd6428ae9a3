/*
 * Command for channel 5 frames that removes the ScreenMirror client registered under the frame's
 * prjId; validation always passes.
 */
package app.projection.command;

import android.content.Context;

import app.screen.ScreenMirror;

public class CloseCommand extends BaseCommand {
	public CloseCommand(Context cxt) {
		super(cxt);
	}

	@Override
	public boolean validate() {
		return true;
	}

	@Override
	public boolean execute() {
		ScreenMirror.getInstance().removeClient(prjId);
		return true;
	}
}
