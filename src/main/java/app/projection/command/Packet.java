/*
 * Shared fields that frames, commands and packets copy between each other: routing ids, projection
 * id and text payload.
 */
package app.projection.command;

public class Packet {
	public short deviceId;
	/** 消息类型，用于路由解析 */
	public short channelId;
	/** 投屏标识 */
	public String prjId;
	/** 数据载体 */
	public String payload;
}
