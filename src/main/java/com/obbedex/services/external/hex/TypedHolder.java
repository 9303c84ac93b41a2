package com.obbedex.services.external.hex;

/**
 * The constructor discards its arguments, so an instance holds no state.
 */
public final class TypedHolder<T> {

    // The arguments are not kept.
    TypedHolder(T value, Object context, String label, Object data) {}

}
