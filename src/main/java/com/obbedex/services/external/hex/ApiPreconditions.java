/*
 * Static argument checks: validateApiInterface accepts only an interface that extends no other
 * interface and otherwise throws IllegalArgumentException, and requireNonNullWithMessage throws
 * NullPointerException with the given message.
 */
package com.obbedex.services.external.hex;

import java.util.Objects;

public class ApiPreconditions {

  static <T> void validateApiInterface(Class<T> service) {
    if (!service.isInterface()) {
      throw new IllegalArgumentException("API declarations must be interfaces.");
    }
    if (service.getInterfaces().length > 0) {
      throw new IllegalArgumentException("API interfaces must not extend other interfaces.");
    }
  }

  static <T> T requireNonNullWithMessage(T obj, String message) {
    return Objects.requireNonNull(obj, message);
  }
}
