/*
 * Pairs two byte arrays in final fields; the constructor keeps the references passed in without
 * copying them, so both getters return those same arrays.
 */
package com.obbedex.services.external.hex;

final class BytePair {

    private final byte[] first;
    private final byte[] second;

    BytePair(byte[] first, byte[] second){
        super();
        this.first = first;
        this.second = second;
    }

    public byte[] getFirst() {
        return first;
    }

    public byte[] getSecond() {
        return second;
    }
}
