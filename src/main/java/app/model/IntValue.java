package app.model;

/**
 * Mutable int box, so an anonymous class or callback can change a shared count.
 */
public class IntValue {
    public int value;

    public IntValue(int value) {
        this.value = value;
    }
}
