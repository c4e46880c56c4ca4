package com.cunoraz.tagview;

/**
 * Replacement for the TagView library's tag: its text and the look TagView draws it with
 * (corner radius and border width in px, colours as ARGB ints).
 */
public class Tag {

    public String text;
    public float radius;
    public float layoutBorderSize;
    public int tagTextColor;
    public int layoutColor;
    public int layoutBorderColor;
    public int layoutColorPress;

    public Tag(String text) {
        this.text = text;
    }
}
