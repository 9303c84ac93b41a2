package com.obbedex.services.external.hex;

import java.util.List;

/**
 * Storage of objects, queried by a type sample and returned as TypedHolder entries.
 */
public interface ItemStore {
    <T> List<TypedHolder<T>> query(T type);
    void save(Object obj);
    void remove(Object obj);
}
