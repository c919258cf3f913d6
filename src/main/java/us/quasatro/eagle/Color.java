/*
 * Holds an RGBA colour as four floats and compares colours by exact value; only alpha can change
 * after construction.
 */
package us.quasatro.eagle;

/**
 * RGBA colour with float components in [0,1], as native code takes it.
 */
public class Color {

    private float r;
    private float g;
    private float b;
    private float a;

    public Color(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    public float getR() {
        return r;
    }

    public float getG() {
        return g;
    }

    public float getB() {
        return b;
    }

    public float getA() {
        return a;
    }

    public void setA(float a) {
        this.a = a;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Color)) {
            return false;
        }
        Color c = (Color) o;
        // Uses exact == on every component, so colours that differ only by rounding are not equal.
        return r == c.r && g == c.g && b == c.b && a == c.a;
    }

    @Override
    public int hashCode() {
        // Hashes the same four components that equals compares, in the same order, so equal
        // colours hash alike.
        return java.util.Arrays.hashCode(new float[]{r, g, b, a});
    }
}
