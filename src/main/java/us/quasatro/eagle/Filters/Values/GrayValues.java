/*
 * Grayscale strength as a float in [0,1], starting at 0.5; only exactly 0 counts as trivial.
 */
package us.quasatro.eagle.Filters.Values;

public class GrayValues extends BasicValueType {

    private float magnitude;

    public GrayValues() {
        magnitude = 0.5f;
    }

    public float getMagnitude() {
        return magnitude;
    }

    @Override
    public boolean isTrivial() {
        return magnitude == 0f;
    }

    /**
     * Only [0,1] magnitude allowed.
     * @param magnitude
     */
    public void setMagnitude(float magnitude) {
        // Out-of-range or NaN input is ignored and the previous magnitude is kept, so
        // setMagnitude(1.2f) leaves 0.5.
        if (magnitude >= 0 && magnitude <= 1f) {
            this.magnitude = magnitude;
        }
    }

    @Override
    public String toString() {
        return "ma" + magnitude;
    }
}
