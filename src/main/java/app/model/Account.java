/*
 * Mutable holder with public password and username fields; ConfigManager sets its defaults.
 */
package app.model;

/**
 * 账户信息类
 */
public class Account {
    public String password;
    public String username;
}
