package app.model;

/**
 * 配置持有类
 */
public class ConfigHolder {
    /**
     * Holds the single Account instance.
     */
    public Account config;
    /**
     * The logged-in student, sent with the student and user info frames.
     */
    public Student student = new Student();
}
