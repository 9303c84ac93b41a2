/*
 * Four levels each carry a two-bit code, and forBits maps a code back to its level through a table
 * indexed by that code.
 */
package com.obbedex.services.external.hex;

public enum ErrorCorrectionLevel {

  L(0x01),
  M(0x00),
  Q(0x03),
  H(0x02);

  private final int bits;

  ErrorCorrectionLevel(int bits) {
    this.bits = bits;
  }

  public int getBits() {
    return bits;
  }

  /**
   * Each index equals a level's code, so forBits(2) returns H.
   */
  private static final ErrorCorrectionLevel[] BITS_TABLE = {
      M,
      L,
      H,
      Q
  };

  public static  ErrorCorrectionLevel forBits(int bits) {
    if (bits < 0 || bits >= BITS_TABLE.length) {
      throw new IllegalArgumentException();
    }
    return BITS_TABLE[bits];
  }

}
