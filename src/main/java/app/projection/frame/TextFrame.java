/*
 * Type-1 outbound frame whose body holds deviceId, channel, text length and GBK-encoded text, laid
 * out the way ParsedFrame.decode reads it.
 */
package app.projection.frame;

/**
 * 私有协议文本数据帧
 */
public class TextFrame extends OutboundFrame {
	public TextFrame() {
		super();
		this.type = 1;

	}

	public short deviceId;

	public short channel;

	public String text;

	@Override
	public boolean fillBody() {
		sequence = deviceId;
		body[0] = (byte) (deviceId & 255);
		body[1] = (byte) (deviceId >> 8 & 255);
		body[2] = (byte) (channel & 255);
		body[3] = (byte) (channel >> 8 & 255);
		int textLength = 0;
		try {
			byte[] content = this.text.getBytes("gbk");
			// If the encoded text does not fit after offset 6, the copy throws and the exception
			// is caught, so textLength stays 0 and bodyLength becomes 6.
			System.arraycopy(content, 0, body, 6, content.length);
			textLength = content.length;
			body[4] = (byte) (textLength & 255);
			body[5] = (byte) (textLength >> 8 & 255);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Example: the text "ab" gives 2 GBK bytes and a bodyLength of 8.
		bodyLength = (short) (6 + textLength);
		return true;
	}

}
