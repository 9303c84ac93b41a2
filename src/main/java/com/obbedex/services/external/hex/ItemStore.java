package com.obbedex.services.external.hex;

import java.util.List;

/**
 * Event bus: registered observers receive each posted event; post returns their results as TypedHolder entries.
 */
public interface ItemStore {
    <T> List<TypedHolder<T>> post(T event);
    void register(Object obj);
    void unregister(Object obj);
}
