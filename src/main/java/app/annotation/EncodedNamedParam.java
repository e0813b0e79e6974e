/*
 * Runtime-visible parameter annotation that pairs a name string with an encoded flag defaulting to
 * false.
 */
package app.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface EncodedNamedParam {
    /**
     * Has no default, so every use must supply a name.
     */
    String value();
    boolean encoded() default false;
}
