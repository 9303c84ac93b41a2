/*
 * Field annotation kept at runtime with two flags, both true by default, that let a parser include
 * or skip a field separately for reading and for writing.
 */
package com.netease.yofun.network.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Whether a response field takes part in (de)serialization, read at runtime by ResponseParser.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Expose {
    boolean deserialize() default true;

    boolean serialize() default true;
}
