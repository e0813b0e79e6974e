/*
 * Runtime-visible parameter annotation with an optional value string and an encoding name that is
 * "binary" unless the use site names another.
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
public @interface EncodedStringParam {
    String value() default "";
    String encoding() default "binary";
}
