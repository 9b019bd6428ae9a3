/*
 * Name and number of a student, both starting empty rather than null.
 */
package app.model;

/**
 * 学生信息，投屏时发给屏幕端
 */
public class Student {
    public String name = "";
    public String number = "";
}
