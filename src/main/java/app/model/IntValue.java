package app.model;

/**
 * The broadcast type, posted by JsBridge as an event to MainActivity.
 */
public class IntValue {
    public int value;

    public IntValue(int value) {
        this.value = value;
    }
}
