/*
 * Runtime-kept field annotation that gives the JSON key for a field, readable by reflection, as
 * CoinPayResponse's fields use it.
 */
package com.obbedex.services.external.hex;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface  JsonField {
    String value();
}
