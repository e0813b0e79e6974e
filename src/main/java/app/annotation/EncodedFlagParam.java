/*
 * Runtime-visible parameter annotation carrying a single boolean, encoded, which is false unless
 * the use site sets it.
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
public @interface EncodedFlagParam {
    boolean encoded() default false;
}
