/*
 * Stores a growable sequence of bits packed into 32-bit ints. Bit i lives in word i/32 at position
 * i&31, counting from the least significant bit. Every append goes through appendBit, which grows
 * storage on demand and then increments size. getBit and writeBytes read bits back by index, while
 * xorWith, equals and hashCode work on whole words.
 */
package com.obbedex.services.external.hex;

import java.util.Arrays;

/**
 * A simple array of bits, represented compactly by an array of ints internally.
 */
public final class BitArray implements Cloneable {

    /**
     * Backing words; only the first size bits are counted by getSize and toString.
     */
    private int[] bits;
    private int size;

    public BitArray() {
        this.size = 0;
        this.bits = new int[1];
    }

    /**
     * Uses the given array directly as storage; clone passes it a fresh copy made by int[].clone,
     * so the two objects do not share words.
     */
    BitArray(int[] bits, int size) {
        this.bits = bits;
        this.size = size;
    }

    /**
     * Grows only to the exact word count needed: asking for 33 bits with one word allocates
     * (33+31)/32 = 2 words and copies the old word across.
     */
    private void ensureCapacity(int size) {
        if (size > bits.length * 32) {
            int[] newBits = wordsForBits(size);
            System.arraycopy(bits, 0, newBits, 0, bits.length);
            bits = newBits;
        }
    }

    private static int[] wordsForBits(int size) {
        return new int[(size + 31) / 32];
    }

    public int getSize() {
        return size;
    }

    /**
     * @param value {@code numBits} bits to write
     * @param numBits number of bits to write
     */
    public void appendBits(int value, int numBits) {
        if (numBits < 0 || numBits > 32) {
            throw new IllegalArgumentException("Num bits must be between 0 and 32");
        }
        // Writes from the highest of the low numBits bits downwards, so appendBits(6, 3) appends
        // 1, 1, 0.
        ensureCapacity(size + numBits);
        for (int numBitsLeft = numBits; numBitsLeft > 0; numBitsLeft--) {
            appendBit(((value >> (numBitsLeft - 1)) & 0x01) == 1);
        }
    }

    /**
     * Each byte takes 8 bits starting at start, with the first bit becoming the high bit, so bits
     * 0 and 3 set give 0x80|0x10 = 0x90.
     */
    public void writeBytes(int start, byte[] array, int offset, int numBytes) {
        for (int i = 0; i < numBytes; i++) {
            int theByte = 0;
            for (int j = 0; j < 8; j++) {
                if (getBit(start)) {
                    theByte |= 1 << (7 - j);
                }
                start++;
            }
            array[offset + i] = (byte) theByte;
        }
    }

    public void appendBitArray(BitArray other) {
        int otherSize = other.size;
        ensureCapacity(size + otherSize);
        for (int i = 0; i < otherSize; i++) {
            appendBit(other.getBit(i));
        }
    }

    public void appendBit(boolean bit) {
        ensureCapacity(size + 1);
        if (bit) {
            // The word index is size/32 and the shift is size&0x1F, so at size 40 this sets bit 8
            // of word 1.
            bits[size / 32] |= 1 << (size & 0x1F);
        }
        size++;
    }

    public boolean getBit(int i) {
        return (bits[i / 32] & (1 << (i & 0x1F))) != 0;
    }

    public int getSizeInBytes() {
        // Rounds up to whole bytes, so 9 bits need 2 bytes.
        return (size + 7) / 8;
    }

    public void xorWith(BitArray other) {
        // Both arrays must hold the same number of bits, and the XOR then runs word by word.
        if (size != other.size) {
            throw new IllegalArgumentException("Sizes don't match");
        }
        for (int i = 0; i < bits.length; i++) {
            // The last int could be incomplete (i.e. not have 32 bits in
            // it) but there is no problem since 0 XOR 0 == 0.
            bits[i] ^= other.bits[i];
        }
    }

    @Override
    public BitArray clone() {
        return new BitArray(bits.clone(), size);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BitArray)) {
            return false;
        }
        BitArray other = (BitArray) o;
        // Compares the word arrays, so two arrays with the same bits but a different word count
        // are not equal.
        return size == other.size && Arrays.equals(bits, other.bits);
    }

    @Override
    public int hashCode() {
        return 31 * size + Arrays.hashCode(bits);
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(size);
        for (int i = 0; i < size; i++) {
            // A space comes before each group of eight bits, including the first; set bits print
            // as X and clear bits as a dot.
            if ((i & 0x07) == 0) {
                result.append(' ');
            }
            result.append(getBit(i) ? 'X' : '.');
        }
        return result.toString();
    }
}
