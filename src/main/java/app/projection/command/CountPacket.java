/*
 * Outbound packet on channel 2 carrying a count, which defaults to 0.
 */
package app.projection.command;

public class CountPacket extends BasePacket {
	
	public CountPacket() {
		this.channelId = 2;
	}
	
	public int number = 0;
	
}
