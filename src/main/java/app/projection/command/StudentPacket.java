/*
 * Outbound packet on channel 1 holding student number, name and app version.
 */
package app.projection.command;

public class StudentPacket extends BasePacket {
	public StudentPacket() {
		channelId = 1;
	}

	/** 学生当前学号 */
	public String studentNumber;
	/** 学生姓名 */
	public String studentName;
	/** 版本号 */
	public String version;
}
