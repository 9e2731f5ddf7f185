package com.melrerel.internal.inapp.nativemodel;

/**
 * Size and place of an in-app message. width and height are percentages of the screen (100 =
 * whole screen). position: for banners 0 top, 1 bottom; for native modal and full-screen messages
 * 1 means half background. JSON keys "width", "height", "position".
 */
public class Location {

    private int width;
    private int height;
    private int position;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPosition() {
        return position;
    }
}
