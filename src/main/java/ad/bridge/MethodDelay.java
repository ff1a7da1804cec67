/*
 * Runtime retention lets reflection read the annotation and its requestCode from the annotated
 * method; it can be placed on methods only.
 */
package ad.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks the public no-arg permission callback for the denied with "never ask again" result of the request with code requestCode(). */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MethodDelay {
    int requestCode();
}
