/*
 * Arithmetic in the binary field GF(size) defined by a primitive polynomial, done through lookup
 * tables. The constructor fills expTable by repeated doubling reduced by the polynomial, then
 * inverts it into logTable. multiply and inverse turn into additions and subtractions of
 * logarithms, while addition is XOR. Shared instances are built once in the static block, and the
 * field also makes monomial polynomials over itself.
 */
package com.obbedex.services.external.hex;

public final class GaloisField {
    public static final GaloisField AZTEC_DATA_6;
    public static final GaloisField QR_CODE_FIELD;
    public static final GaloisField DATA_MATRIX_FIELD;

    static {
        // Fields built without keeping a reference
        new GaloisField(0x1069, 4096, 1);
        new GaloisField(0x409, 1024, 1);
        AZTEC_DATA_6 = new GaloisField(0x43, 64, 1);
        new GaloisField(0x13, 16, 1);
        // Only this field passes generatorBase 0; the others pass 1, and getGeneratorBase hands
        // that value to callers.
        QR_CODE_FIELD = new GaloisField(0x011D, 256, 0);
        DATA_MATRIX_FIELD = new GaloisField(0x012D, 256, 1);
    }

    private final int[] expTable;
    private final int[] logTable;
    private final GaloisFieldPolynomial zero;
    private final int size;
    private final int primitive;
    private final int generatorBase;

    public GaloisField(int primitive, int size, int generatorBase) {
        this.primitive = primitive;
        this.size = size;
        this.generatorBase = generatorBase;

        expTable = new int[size];
        logTable = new int[size];
        int x = 1;
        for (int i = 0; i < size; i++) {
            expTable[i] = x;
            x <<= 1;
            // Once doubling leaves the field, XOR with the polynomial reduces it; for size 256 and
            // 0x11D, 128 doubles to 256, 256 ^ 0x11D = 29 and 29 & 255 = 29, so expTable[8] is 29.
            if (x >= size) {
                x ^= primitive;
                x &= (size - 1);
            }
        }
        // Stops at size - 2 because, for a primitive polynomial, expTable[size - 1] wraps back to
        // 1 and would overwrite logTable[1] with size - 1; logTable[0] is never set, which is why
        // log rejects 0.
        for (int i = 0; i < size - 1; i++) {
            logTable[expTable[i]] = i;
        }

        zero = new GaloisFieldPolynomial(this, new int[]{0});
        new GaloisFieldPolynomial(this, new int[]{1});
    }

    static int addOrSubtract(int a, int b) {
        // In characteristic 2 adding and subtracting are the same XOR, e.g. 5 ^ 3 = 6.
        return a ^ b;
    }

    public int getGeneratorBase() {
        return generatorBase;
    }

    int exp(int a) {
        return expTable[a];
    }

    /**
     * Builds coefficient times x^degree: the coefficient goes in slot 0 followed by degree zeros.
     */
    GaloisFieldPolynomial buildMonomial(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        }
        // A zero coefficient gives the shared zero polynomial whatever the degree.
        if (coefficient == 0) {
            return zero;
        }
        int[] coefficients = new int[degree + 1];
        coefficients[0] = coefficient;
        return new GaloisFieldPolynomial(this, coefficients);
    }

    int inverse(int a) {
        if (a == 0) {
            throw new ArithmeticException();
        }
        // Uses a^-1 = alpha^(size - 1 - log a); in GF(256), a = 2 has log 1, so its inverse is
        // expTable[254].
        return expTable[size - logTable[a] - 1];
    }

    int multiply(int a, int b) {
        if (a == 0 || b == 0) {
            return 0;
        }
        // Exponents repeat with period size - 1, so the log sum is reduced; in GF(256) logs 200
        // and 100 give 300 % 255 = 45.
        return expTable[(logTable[a] + logTable[b]) % (size - 1)];
    }

    GaloisFieldPolynomial getZero() {
        return zero;
    }

    int log(int a) {
        if (a == 0) {
            throw new IllegalArgumentException();
        }
        return logTable[a];
    }

    @Override
    public String toString() {
        // The QR field prints as GF(0x11d,256); generatorBase is not shown.
        return "GF(0x" + Integer.toHexString(primitive) + ',' + size + ')';
    }
}
