/*
 * Mutable wrapper for one text string set at construction.
 */
package app.model;

/**
 * 文本模型类
 */
public class TextInfo {
    public String text;

    public TextInfo(String text) {
        this.text = text;
    }
}
