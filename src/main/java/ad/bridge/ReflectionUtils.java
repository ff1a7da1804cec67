/*
 * Looks up hidden constructors and methods and makes them accessible before returning them;
 * NoSuchMethodException is thrown when nothing matches.
 */
package ad.bridge;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/** Reflection helpers for hidden framework constructors and methods. */
public class ReflectionUtils {

    public static <T> Constructor<T> getConstructor(Class<T> cls, Class<?>... paramTypes) throws NoSuchMethodException {
        // Only constructors declared by cls itself are searched, not those of its superclasses.
        Constructor<T> constructor = cls.getDeclaredConstructor(paramTypes);
        constructor.setAccessible(true);
        return constructor;
    }

    /** The declared method of cls or of its nearest superclass that declares it. */
    public static Method getMethod(Class<?> cls, String name, Class<?>... paramTypes) throws NoSuchMethodException {
        // Walks from cls up to Object, so the most derived declaration wins when a subclass
        // overrides; interfaces are not searched.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, paramTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // try the superclass
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + name);
    }
}
