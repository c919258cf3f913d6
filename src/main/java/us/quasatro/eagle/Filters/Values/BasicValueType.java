/*
 * Serializable base for filter parameters, each declaring triviality and a string form.
 */
package us.quasatro.eagle.Filters.Values;

import java.io.Serializable;

public abstract class BasicValueType implements Serializable {
    public abstract boolean isTrivial();
    @Override
    public abstract String toString();
}
