/*
 * Enumerates layer display modes, each carrying the fixed int code that getValue returns, from 0
 * to 3.
 */
package us.quasatro.canvas;

public enum LayerDisplayMode {

    standard(0),
    cut_preview(1),
    cut_preview_alpha(2),
    hair(3);

    private int value;

    LayerDisplayMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
