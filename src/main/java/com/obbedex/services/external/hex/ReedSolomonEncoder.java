/*
 * Computes Reed-Solomon check symbols over the given GaloisField. encode takes one array holding
 * data followed by room for ecBytes check symbols and fills that room in place. Generator
 * polynomials are built incrementally and cached, so the list index equals the polynomial's degree
 * and the number of check symbols.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;
import java.util.List;

public final class ReedSolomonEncoder {
    private final List<GaloisFieldPolynomial> cachedGenerators;
    private final GaloisField field;

    public ReedSolomonEncoder(GaloisField field) {
        this.field = field;
        this.cachedGenerators = new ArrayList<>();
        // The degree-0 generator is the constant 1, seeding the cache so the extension loop always
        // has a previous entry.
        this.cachedGenerators.add(new GaloisFieldPolynomial(field, new int[]{1}));
    }

    private GaloisFieldPolynomial getGenerator(int ecBytes) {
        if (ecBytes >= this.cachedGenerators.size()) {
            List<GaloisFieldPolynomial> list = this.cachedGenerators;
            GaloisFieldPolynomial lastGenerator = list.get(list.size() - 1);
            // Each missing degree d multiplies the previous generator by the polynomial with
            // coefficients {1, exp(d-1+base)}, e.g. asking for 3 with only degree 0 cached builds
            // degrees 1, 2 and 3 in turn.
            for (int d = this.cachedGenerators.size(); d <= ecBytes; d++) {
                GaloisField galoisField = this.field;
                GaloisFieldPolynomial nextGenerator = lastGenerator.multiply(new GaloisFieldPolynomial(galoisField, new int[]{1, galoisField.exp((d - 1) + this.field.getGeneratorBase())}));
                this.cachedGenerators.add(nextGenerator);
                lastGenerator = nextGenerator;
            }
        }
        return this.cachedGenerators.get(ecBytes);
    }

    public void encode(int[] toEncode, int ecBytes) {
        if (ecBytes == 0) {
            throw new IllegalArgumentException("No error correction bytes");
        }
        // ecBytes must be non-zero and smaller than the array length, leaving at least one data
        // symbol.
        int dataBytes = toEncode.length - ecBytes;
        if (dataBytes <= 0) {
            throw new IllegalArgumentException("No data bytes provided");
        }
        GaloisFieldPolynomial generator = getGenerator(ecBytes);
        int[] infoCoefficients = new int[dataBytes];
        System.arraycopy(toEncode, 0, infoCoefficients, 0, dataBytes);
        // The data polynomial is shifted up by ecBytes degrees and divided by the generator;
        // element 1 of divide's result, the remainder, supplies the check symbols.
        int[] coefficients = new GaloisFieldPolynomial(this.field, infoCoefficients).multiplyByMonomial(ecBytes, 1).divide(generator)[1].getCoefficients();
        // The remainder can have fewer than ecBytes coefficients, so the gap is zero-filled first:
        // with length 10 and ecBytes 4, dataBytes is 6, and a 3-coefficient remainder puts 0 at
        // index 6 and the remainder at 7..9.
        int numZeroCoefficients = ecBytes - coefficients.length;
        for (int i = 0; i < numZeroCoefficients; i++) {
            toEncode[dataBytes + i] = 0;
        }
        System.arraycopy(coefficients, 0, toEncode, dataBytes + numZeroCoefficients, coefficients.length);
    }
}
