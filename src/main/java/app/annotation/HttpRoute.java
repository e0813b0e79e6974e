/*
 * Runtime-readable method annotation describing a request route through a required HTTP method, an
 * optional path and a flag, false by default, for whether a body is sent.
 */
package app.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 定义请求路由
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface HttpRoute {

  String method();
  String path() default "";
  boolean hasBody() default false;
}
