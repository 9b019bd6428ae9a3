/*
 * Empty class with only a no-argument constructor and no state.
 */
package app.model;

/**
 * 占位符类
 */
public class Placeholder {
    public Placeholder() {}
}
