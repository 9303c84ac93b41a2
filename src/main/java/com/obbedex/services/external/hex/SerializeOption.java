/*
 * Runtime-retained field annotation whose two flags, both true by default, mark whether a field
 * takes part in serialization and in deserialization.
 */
package com.obbedex.services.external.hex;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)   //注解在运行时保留
@Target(ElementType.FIELD) //该注解适用于字段上
public @interface SerializeOption {
    boolean deserialize() default true; //是否参与反序列化，默认参与
    boolean serialize() default true; //是否参与序列化，默认参与
}
