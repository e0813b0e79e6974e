/*
 * Parameter annotation kept at runtime whose only attribute, encoded, is false when the use site
 * leaves it unset.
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
public @interface EncodedParam {

  boolean encoded() default false;
}
