/*
 * Runtime-retained method annotation naming the relative path of a GET call, kept at runtime so it
 * can be read by reflection from the annotated method.
 */
package com.obbedex.services.external.hex;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Makes a MumuApi method an HTTP GET to the given path, relative to the client's base URL.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GET {
    String value() default "";
}
