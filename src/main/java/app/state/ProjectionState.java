package app.state;

/**
 * 投屏状态：屏幕端下发的标记
 */
public class ProjectionState {
    public static ProjectionState instance;

    /**
     * 老师同屏
     */
    public boolean teacherScreen = false;

    /**
     * MyApplication.screen holds this same instance. It is created lazily without locking.
     */
    public static ProjectionState getInstance() {
        if (instance == null) {
            instance = new ProjectionState();
        }
        return instance;
    }

    public void setTeacherScreen(boolean teacherScreen) {
        this.teacherScreen = teacherScreen;
    }

    /**
     * Clears the flags when the screen opens a new projection.
     */
    public void reset() {
        // teacherScreen is the only flag held, so this clears every flag.
        teacherScreen = false;
    }
}
