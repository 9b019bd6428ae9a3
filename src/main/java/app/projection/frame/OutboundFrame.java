/*
 * Outbound frame that serializes its header and body into a 4106-byte buffer, which is 10 header
 * bytes plus the 4096-byte body; subclasses set the body and bodyLength in fillBody.
 */
package app.projection.frame;

import java.util.Arrays;

/**
 * 输出帧
 */
public abstract class OutboundFrame extends Frame {

	public byte[] buffer;

	public OutboundFrame() {
		super();
		this.buffer = new byte[4106];
	}

	public abstract boolean fillBody();

	public boolean encode() {
		Arrays.fill(this.buffer, (byte) 0);
		this.buffer[0] = 18;
		this.buffer[1] = 52;
		this.buffer[2] = 86;
		this.buffer[3] = 120;
		this.buffer[4] = (byte) (this.type & 255);
		this.buffer[5] = (byte) (this.type >> 8 & 255);
		this.buffer[6] = (byte) (this.sequence & 255);
		this.buffer[7] = (byte) (this.sequence >> 8 & 255);
		this.buffer[8] = (byte) (this.bodyLength & 255);
		this.buffer[9] = (byte) (this.bodyLength >> 8 & 255);
		// Only bodyLength bytes are copied, so fillBody must run before encode, or only the header
		// is written.
		if (this.bodyLength > 0) {
			System.arraycopy(this.body, 0, this.buffer, 10, bodyLength);
		}
		return true;
	}

}
