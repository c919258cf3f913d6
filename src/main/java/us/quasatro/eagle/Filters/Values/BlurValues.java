/*
 * Blur radius parameter, an int that defaults to 15 and is trivial only at 0.
 */
package us.quasatro.eagle.Filters.Values;

public class BlurValues extends BasicValueType {

    private int radius = 15;

    public int getRadius() {
        return radius;
    }

    @Override
    public boolean isTrivial() {
        return radius == 0;
    }

    public void setRadius(int radius) {
        // Accepts 0 to 200 inclusive; anything else leaves the radius as it was.
        if (radius >= 0 && radius <= 200) {
            this.radius = radius;
        }
    }

    @Override
    public String toString() {
        return "ra" + radius;
    }
}
