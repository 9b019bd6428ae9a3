package app.model;

/**
 * 配置持有类
 */
public class ConfigHolder {
    /**
     * Holds the single Account instance.
     */
    public Account config;
}
