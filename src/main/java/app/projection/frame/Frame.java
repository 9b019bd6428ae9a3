/*
 * Holds the fields of one protocol frame and parses a received byte array into them. Each frame
 * owns a 4096-byte body buffer, the largest payload parse accepts.
 */
package app.projection.frame;

import app.util.NetUtils;

import java.util.Arrays;

/**
 * 协议格式 | 4字节    | 2字节  | 2字节  | 2字节    | 0-4096字节
 *        | 帧头标识 | 帧类型 | 序列号 | 帧包长度  | 负载
 */
public class Frame {

	
	public short type;

	public short sequence;

	public short bodyLength;

	public byte[] body;
	
	public String prjId;

	
	public Frame() {

		this.type = 0;

		this.sequence = 0;

		this.bodyLength = 0;

		this.body = new byte[4096];

		Arrays.fill(body, (byte) 0);
	}

	/**
	 * 帧内容分解
	 */
	public boolean parse(byte[] content) {
		if (content == null) {
			return false;
		}
		if (content.length < 10) {
			return false;
		}
		// Header fields are little-endian: bytes 4 and 5 holding 0x01, 0x00 give type 1.
		type = (short) (NetUtils.toUnsigned(content[4]) + NetUtils.toUnsigned(content[5]) * 256);
		sequence = (short) (NetUtils.toUnsigned(content[6]) + NetUtils.toUnsigned(content[7]) * 256);
		bodyLength = (short) (NetUtils.toUnsigned(content[8]) + NetUtils.toUnsigned(content[9]) * 256);
		// A length above 32767 wraps to a negative short and is rejected here, as is anything over
		// 4096.
		if (this.bodyLength < 0 || this.bodyLength > this.body.length) {
			return false;
		}
		// The array must hold exactly the header plus the body: bodyLength 16 requires a length of
		// 26.
		if (this.bodyLength + 10 != content.length) {
			return false;
		}
		if (content.length > 10) {
			System.arraycopy(content, 10, this.body, 0, this.bodyLength);
		}
		return true;
	}

}
