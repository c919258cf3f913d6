/*
 * Stand-in for the native image engine's memory: the objects behind the handles that
 * us.quasatro's Java classes hold. A handle is a key into this table; release removes it.
 */
package engine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public final class Heap {

    private static final AtomicLong next = new AtomicLong(1);
    private static final Map<Long, Object> objects = new ConcurrentHashMap<>();

    private Heap() {}

    /** Stores the object and returns its new handle. */
    public static long put(Object object) {
        long handle = next.getAndIncrement();
        objects.put(handle, object);
        return handle;
    }

    /** The object under the handle; fails loudly on a zero or released handle. */
    @SuppressWarnings("unchecked")
    public static <T> T get(long handle) {
        Object object = objects.get(handle);
        if (object == null) {
            throw new IllegalStateException("no native object under handle " + handle);
        }
        return (T) object;
    }

    public static void release(long handle) {
        objects.remove(handle);
    }

    /** Builds a Java wrapper (Image, Session, DrawableLayer ...) through its private handle constructor. */
    public static <T> T wrap(Class<T> type, Object object) {
        return ReflectionHelpers.callConstructor(type, ClassParameter.from(long.class, put(object)));
    }
}
