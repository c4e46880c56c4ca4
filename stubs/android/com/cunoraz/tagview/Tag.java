package com.cunoraz.tagview;

/**
 * Replacement for the TagView library's tag: its text and the look TagView draws it with
 * (corner radius and border width in px, colours as ARGB ints).
 */
public class Tag {

    public String text;
    public float radius;
    public float layoutBorderSize;
    public int tagTextColor = 0xFF666666;
    public int layoutColor = 0x00000000;
    public int layoutBorderColor = 0xFF999999;
    public int layoutColorPress = 0xFF999999;

    public Tag(String text) {
        this.text = text;
    }
}
