/*
 * Field annotation kept at runtime that names the JSON key for a field; value has no default, so
 * every use must name one.
 */
package com.netease.yofun.network.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * JSON key of a response field, read at runtime by ResponseParser.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SerializedName {
    String value();
}
