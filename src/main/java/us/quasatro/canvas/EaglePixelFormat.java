/*
 * Gives each pixel format an explicit int code for native calls, so unlike BlendMode the codes do
 * not depend on declaration order.
 */
package us.quasatro.canvas;

/**
 * Pixel formats passed to native code as plain ints.
 */
public enum EaglePixelFormat {

    GRAY8(0),
    RGBA8(1);

    private int value;

    EaglePixelFormat(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
