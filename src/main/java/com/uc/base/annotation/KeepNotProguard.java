package com.uc.base.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a class or member whose names must survive shrinking, such as the protocol classes that
 * Gson fills by reflection.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface KeepNotProguard {
}
