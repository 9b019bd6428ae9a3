/*
 * Keeps one shared ConfigManager whose ConfigHolder starts with a default Account. getInstance
 * builds it with NetUtils.appContext on the first call and returns that same object on later
 * calls.
 */
package app.config;

import android.content.Context;

import app.model.Account;
import app.model.ConfigHolder;
import app.util.NetUtils;

/**
 * 配置管理器
 */
public class ConfigManager {
    public static ConfigManager instance;
    public ConfigHolder config;

    public ConfigManager(Context context) {
        this.config = new ConfigHolder();
        this.config.config = new Account();
        this.config.config.username = "";
        this.config.config.password = "123456";
    }

    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager(NetUtils.appContext);
        }
        return instance;
    }
}
