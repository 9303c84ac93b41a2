/*
 * Represents a polynomial whose coefficients are elements of a GaloisField, stored from the
 * highest power down, and implements the arithmetic needed for field polynomial work: addition by
 * XOR of aligned coefficients, full multiplication, scaling by a monomial, and long division that
 * returns a quotient and a remainder. The constructor strips leading zeros, so the degree is the
 * array length minus one and only the zero polynomial {0} has a zero first entry. isZero,
 * getDegree and the division loop all rely on that normalization. The binary operations first
 * check that both operands share an equal field, and they pass new coefficient arrays through the
 * normalizing constructor.
 */
package com.obbedex.services.external.hex;

/**
 * 字节抽象为多项式对象,对应码字的抽象<br>
 * <p>
 * 对于一个字(byte),我们把它看成一个多项式对象。<br>
 * 如字"8f"，“1”与“0”只是一个表示符号，用来表示每一位的位置，我们换成x,可以得出:8f=x^7+x^3+x^2+x+1<br>
 */
final class GaloisFieldPolynomial {

  /**
   * Field whose multiply, inverse and log do all coefficient arithmetic; the operands of add,
   * multiply and divide must hold an equal field or IllegalArgumentException is thrown.
   */
  private final GaloisField field;
  /**
   * Coefficients from the highest power to the lowest; after construction index 0 is non-zero
   * unless the polynomial is the single-element {0}.
   */
  private final int[] coefficients;

  /**
   * @param field        {@link GaloisField} instance representing the field to use
   *                     to perform computations
   * @param coefficients coefficients as ints representing elements of GF(size), arranged
   *                     from most significant (highest-power term) coefficient to least significant
   * @throws IllegalArgumentException if coefficients is empty
   */
  GaloisFieldPolynomial(GaloisField field, int[] coefficients) {
    // An empty array has no degree at all, so it is refused rather than read as zero.
    if (coefficients.length == 0) {
      throw new IllegalArgumentException();
    }
    this.field = field;
    int coefficientsLength = coefficients.length;
    if (coefficientsLength > 1 && coefficients[0] == 0) { //如果第一个元素为0(最高位为0),要去掉
      // Leading term must be non-zero for anything except the constant polynomial "0"
      int firstNonZero = 1;
      // Skips every leading zero; e.g. {0,0,5,3} stops at index 2 and keeps {5,3}, which has
      // degree 1.
      while (firstNonZero < coefficientsLength && coefficients[firstNonZero] == 0) {
        firstNonZero++;
      }
      if (firstNonZero == coefficientsLength) { //如果全0，只留下一个0
        this.coefficients = new int[1];
      } else {
        this.coefficients = new int[coefficientsLength - firstNonZero];
        System.arraycopy(coefficients,
            firstNonZero,
            this.coefficients,
            0,
            this.coefficients.length);
      }
    } else {
      // Nothing to strip, so the caller's array is stored as is, not copied; later writes to it
      // change this polynomial.
      this.coefficients = coefficients;
    }
  }

  /**
   * @param degree 多项式项数
   * @return x^degree对应的多项式系数
   */
  int getCoefficient(int degree) {
    // The index counts from the end because storage is highest power first: for {3,0,0,0,4,1},
    // degree 0 reads index 5 (value 1) and degree 5 reads index 0 (value 3); a degree above
    // getDegree() gives a negative index and ArrayIndexOutOfBoundsException.
    return coefficients[coefficients.length - 1 - degree];
  }

  /**
   * @return 从高到低项数的多项式系数<br>
   * 如果当前多项式是3x^5+4x+1,返回即为{3,0,0,0,4,1}<br>
   * 如果当前多项式是3x^5+4x^3,返回即为{3,0,4,0,0,0}<br>
   */
  int[] getCoefficients() {
    // Returns the internal array itself, so writing into the result modifies this polynomial.
    return coefficients;
  }

  /**
   * @return 最高项数(也就是字节长度-1)
   */
  int getDegree() {
    return coefficients.length - 1;
  }

  /**
   * @return true iff this polynomial is the monomial "0"
   */
  boolean isZero() {
    // Checking only the first entry is enough because the constructor leaves index 0 zero solely
    // for the polynomial {0}.
    return coefficients[0] == 0;
  }

  /**
   * 多项式加法(xor),相当于字节Xor运算
   *
   * @param other GaloisFieldPolynomial to add
   * @return 多项式和
   */
  GaloisFieldPolynomial add(GaloisFieldPolynomial other) {
    if (!field.equals(other.field)) {
      throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
    }
    //以下先处理都是0的场景
    if (isZero()) {
      return other;
    }
    if (other.isZero()) {
      return this;
    }


    int[] smallerCoefficients = this.coefficients; //取当前多项式的系数数组
    int[] largerCoefficients = other.coefficients; //先保存参数的多项式的系数数组
    if (smallerCoefficients.length > largerCoefficients.length) { //保证larger为较长的系数数组
      int[] temp = smallerCoefficients;
      smallerCoefficients = largerCoefficients;
      largerCoefficients = temp;
    }

    int[] sumDiff = new int[largerCoefficients.length];
    // The shorter array is right-aligned against the longer one so equal powers meet: lengths 5
    // and 3 give lengthDiff 2, indices 0 and 1 of the longer are copied unchanged, and index i
    // pairs with index i-2 of the shorter.
    int lengthDiff = largerCoefficients.length - smallerCoefficients.length; //位数差多少
    System.arraycopy(largerCoefficients, 0, sumDiff, 0, lengthDiff);  //先把高位没xor的部位加入和中

    //把上面两个数组一一进行异或
    for (int i = lengthDiff; i < largerCoefficients.length; i++) {
      sumDiff[i] = GaloisField.addOrSubtract(smallerCoefficients[i - lengthDiff],
          largerCoefficients[i]);
    }

    // The constructor strips any leading zeros the XOR produced; adding a polynomial to itself
    // yields {0}.
    return new GaloisFieldPolynomial(field, sumDiff);
  }

  /**
   * 多项式除法，商和余数
   */
  GaloisFieldPolynomial[] divide(GaloisFieldPolynomial other) {
    if (!this.field.equals(other.field)) {
      throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
    }
    if (other.isZero()) {
      throw new IllegalArgumentException("Divide by 0");
    }

    GaloisFieldPolynomial quotient = this.field.getZero(); //商是{0}
    GaloisFieldPolynomial remainder = this; //先把自己给余数。因为还要多次减少。

    int denominatorLeadingTerm = other.getCoefficient(other.getDegree()); //除数最高项数对应的系数
    // Division by the leading coefficient is done as multiplication by its inverse, computed once
    // outside the loop.
    int inverseDenominatorLeadingTerm = this.field.inverse(denominatorLeadingTerm); //除数该项数对应系数的逆元

    // Each pass cancels the remainder's leading term and lowers its degree by at least one, so the
    // loop ends once the remainder is zero or its degree falls below the divisor's.
    while (remainder.getDegree() >= other.getDegree() && !remainder.isZero()) { //余的数据还有
      int degreeDifference = remainder.getDegree() - other.getDegree(); //余数最高项数比除数高几位
      int scale = this.field.multiply(remainder.getCoefficient(remainder.getDegree()),
          inverseDenominatorLeadingTerm); //抵消一次所需的系数
      // The divisor shifted up by degreeDifference and scaled has the same leading term as the
      // remainder; because addition is XOR, adding it removes that term.
      GaloisFieldPolynomial term = other.multiplyByMonomial(degreeDifference, scale); // 多项式乘法
      // The same monomial goes into the quotient, keeping quotient times divisor plus remainder
      // equal to this polynomial after every pass.
      GaloisFieldPolynomial iterationQuotient = this.field.buildMonomial(degreeDifference, scale);
      quotient = quotient.add(iterationQuotient);
      remainder = remainder.add(term);
    }

    return new GaloisFieldPolynomial[]{quotient, remainder};

  }

  /**
   * 多项式乘法
   */
  GaloisFieldPolynomial multiply(GaloisFieldPolynomial other) {
    if (!field.equals(other.field)) {
      throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
    }
    if (isZero() || other.isZero()) {
      return field.getZero();
    }
    int[] aCoefficients = this.coefficients;
    int aLength = aCoefficients.length;

    int[] bCoefficients = other.coefficients;
    int bLength = bCoefficients.length;
    // The product has sum-of-degrees plus one slots, and index i+j collects every pair whose
    // powers add to the same total; lengths 2 and 3 give 4 slots.
    int[] product = new int[aLength + bLength - 1];
    for (int i = 0; i < aLength; i++) {
      int aCoeff = aCoefficients[i];
      for (int j = 0; j < bLength; j++) {
        product[i + j] =
            GaloisField.addOrSubtract(product[i + j], field.multiply(aCoeff, bCoefficients[j]));
      }
    }
    return new GaloisFieldPolynomial(field, product);
  }

  /**
   * 多项式乘以单项式coefficient*x^degree,degree为项数
   */
  GaloisFieldPolynomial multiplyByMonomial(int degree, int coefficient) {
    if (degree < 0) {
      throw new IllegalArgumentException();
    }
    // A zero scale would produce all-zero coefficients, so the field's zero polynomial is returned
    // directly.
    if (coefficient == 0) {
      return field.getZero();
    }
    int size = coefficients.length;
    // Appending degree zero slots multiplies by x^degree because storage is highest power first:
    // {3,1} times 2x^2 becomes {multiply(3,2), multiply(1,2), 0, 0}.
    int[] product = new int[size + degree];
    for (int i = 0; i < size; i++) {
      product[i] = field.multiply(coefficients[i], coefficient);
    }
    return new GaloisFieldPolynomial(field, product);
  }

  @Override
  public String toString() {
    // Initial capacity is only a sizing guess of eight characters per degree.
    StringBuilder result = new StringBuilder(8 * getDegree());
    for (int degree = getDegree(); degree >= 0; degree--) {
      int coefficient = getCoefficient(degree);
      if (coefficient != 0) {
        if (coefficient < 0) {
          result.append(" - ");
          coefficient = -coefficient;
        } else {
          if (result.length() > 0) {
            result.append(" + ");
          }
        }
        // Coefficients print as a^k, where k is field.log(coefficient); a coefficient of 1 is left
        // out except on the constant term, where it prints as "1".
        if (degree == 0 || coefficient != 1) {
          int alphaPower = field.log(coefficient);
          if (alphaPower == 0) {
            result.append('1');
          } else if (alphaPower == 1) {
            result.append('a');
          } else {
            result.append("a^");
            result.append(alphaPower);
          }
        }
        // The constant term prints no x, degree 1 prints "x" and higher degrees "x^n"; e.g.
        // coefficient 1 at degree 4 gives "x^4".
        if (degree != 0) {
          if (degree == 1) {
            result.append('x');
          } else {
            result.append("x^");
            result.append(degree);
          }
        }
      }
    }
    return result.toString();
  }

}
