/*
 * Decodes a received frame body into deviceId, channel and GBK text, the fields DispatchTask
 * copies onto commands.
 */
package app.projection.frame;

import android.content.Context;

import app.util.NetUtils;

import java.io.UnsupportedEncodingException;

/**
 * 文本数据帧
 */
public class ParsedFrame extends ContextFrame {
	public ParsedFrame(Context cxt) {
		super(cxt);
	}

	public int deviceId;

	public int channel;

	public String text;

	@Override
	public boolean decode() {
		// The body layout mirrors TextFrame.fillBody: two little-endian bytes each for deviceId,
		// channel and text length, then the text from offset 6.
		deviceId = NetUtils.toUnsigned(body[0]) + NetUtils.toUnsigned(body[1]) * 256;
		channel = NetUtils.toUnsigned(body[2]) + NetUtils.toUnsigned(body[3]) * 256;
		int textLength = NetUtils.toUnsigned(body[4]) + NetUtils.toUnsigned(body[5]) * 256;
		// With the 4096-byte body, this accepts lengths up to 4090.
		if (textLength > body.length - 6) {
			return false;
		}
		byte[] dest = new byte[textLength];
		String s = null;
		System.arraycopy(body, 6, dest, 0, textLength);
		try {
			s = new String(dest, "gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		text = s;
		return true;
	}

}
