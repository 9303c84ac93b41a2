/*
 * Method-only annotation holding a short description of what the method does. Runtime retention
 * keeps it readable by reflection, and @Documented includes it in generated Javadoc.
 */
package com.obbedex.services.external.hex;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @classname : MethodDescription
 * @description : 自定义注解在method上,用于说明方法的作用
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface MethodDescription {
    String value() default "";
}
