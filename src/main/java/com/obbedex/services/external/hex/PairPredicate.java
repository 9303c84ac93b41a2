package com.obbedex.services.external.hex;

/**
 * A test over a pair of strings.
 */
public interface PairPredicate {

    /** @return true if this predicate matches the input */
    boolean matches(String lhs, String rhs);

}
