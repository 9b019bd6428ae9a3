/*
 * Abstract inbound command: DispatchTask fills its Packet fields, then calls execute only when
 * validate returns true.
 */
package app.projection.command;

import android.content.Context;

public abstract class BaseCommand extends Packet {
	public BaseCommand(Context cxt) {

	}

	public abstract boolean validate();

	public abstract boolean execute();

}
