package app.projection.command;

/**
 * 由命令单元向链路层发送的数据包类
 */
public abstract class BasePacket extends Packet {

}
