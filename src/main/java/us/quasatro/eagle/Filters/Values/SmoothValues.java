/*
 * Smoothing radius as an int in [0,100], starting at 50 and trivial only at 0.
 */
package us.quasatro.eagle.Filters.Values;

public class SmoothValues extends BasicValueType {

    private int radius;

    public SmoothValues() {
        radius = 50;
    }

    public int getRadius() {
        return radius;
    }

    @Override
    public boolean isTrivial() {
        return radius == 0;
    }

    /**
     * Range: [0, 100].
     * @param radius
     */
    public void setRadius(int radius) {
        // Values outside the range, such as 150 or -1, are ignored and the old radius stays.
        if (radius >= 0 && radius <= 100) {
            this.radius = radius;
        }
    }

    @Override
    public String toString() {
        return "ra" + radius;
    }
}
