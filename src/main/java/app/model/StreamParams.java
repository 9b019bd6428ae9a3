package app.model;

/**
 * The group the page has joined: its screen's address, its name, and its maximum and online
 * member counts.
 */
public class StreamParams {
    public String groupIp;
    public String groupName;
    public int maxUser;
    public int onlineUser;

    public StreamParams(String groupIp, String groupName, int maxUser, int onlineUser) {
        this.groupIp = groupIp;
        this.groupName = groupName;
        this.maxUser = maxUser;
        this.onlineUser = onlineUser;
    }
}
