/*
 * Runtime-retained annotation for methods, carrying a required value and an optional key whose
 * default is the literal "<undefine>".
 */
package com.obbedex.services.external.hex;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface MethodTag {
	String value();
	String key() default "<undefine>";
}
