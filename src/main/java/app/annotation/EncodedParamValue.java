/*
 * Runtime-visible parameter annotation with an encoded flag, false by default, and a value string.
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
public @interface EncodedParamValue {

  boolean encoded() default false;

  /**
   * No default is declared, so each use must name a value.
   */
  String value();
}
