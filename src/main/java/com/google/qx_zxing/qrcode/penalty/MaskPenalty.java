package com.google.qx_zxing.qrcode.penalty;

final class MaskPenalty {

    /**
     * Sums only the row and column run penalties; block, finder and balance penalties are separate
     * methods and are not added here.
     */
    static int calculatePenalty(ByteMatrix byteMatrix) {
        return calculateRunPenalty(byteMatrix, true)
                + calculateRunPenalty(byteMatrix, false);
    }


    /**
     * With isVer true each row i is scanned across its columns, with false each column is scanned
     * down its rows. A run of 5 equal cells costs 3, and each extra cell adds 1, so a run of 7
     * costs 5.
     */
    private static int calculateRunPenalty(ByteMatrix byteMatrix, boolean isVer) {
        int outer = isVer ? byteMatrix.getHeight() : byteMatrix.getWidth();
        int inner = isVer ? byteMatrix.getWidth() : byteMatrix.getHeight();

        byte[][] byteArray = byteMatrix.getArray();
        int penalty = 0;
        for (int i = 0; i < outer; i++) {
            // With -1 and a count of 0, the first cell always ends up counted as a run of one.
            int repeatCount = -1;
            int num = 0;
            for (int j = 0; j < inner; j++) {
                byte item = isVer ? byteArray[i][j] : byteArray[j][i];
                if (item == repeatCount) {
                    num++;
                } else {
                    // A run is scored when a different value ends it.
                    if (num >= 5) {
                        penalty += 3 + (num - 5);
                    }
                    repeatCount = item;
                    num = 1;
                }
            }
            // The last run of a line has no following cell to end it, so it is scored here.
            if (num >= 5) {
                penalty += 3 + (num - 5);
            }
        }
        return penalty;
    }


    /**
     * Only patterns 0 to 7 are accepted; any other value throws. For example, pattern 4 at x=4,
     * y=3 gives (1 + 1) & 1 = 0, so the result is true.
     */
    static boolean getMaskBit(int maskPattern, int x, int y) {
        boolean out = true;
        switch (maskPattern) {
            case 0:
                out = ((y + x) & 0x1) == 0;
                break;
            case 1:
                out = (y & 0x1) == 0;
                break;
            case 2:
                out = x % 3 == 0;
                break;
            case 3:
                out = (y + x) % 3 == 0;
                break;
            case 4:
                out = (((y / 2) + (x / 3)) & 0x1) == 0;
                break;
            case 5:
                int temp = y * x;
                out = ((temp & 0x1) + (temp % 3)) == 0;
                break;
            case 6:
                int temp1 = y * x;
                out = (((temp1 & 0x1) + (temp1 % 3)) & 0x1) == 0;
                break;
            case 7:
                out = (((y * x % 3) + ((y + x) & 0x1)) & 0x1) == 0;
                break;
            default:
                throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
        }
        return out;
    }

    /**
     * Checks the half-open range [start, end), clipped to the array, so parts beyond either edge
     * count as clear. Only the value 1 blocks the range.
     */
    private static boolean isClearRange(byte[] base, int start, int end) {
        int startOut = Math.max(start, 0);
        int min = Math.min(end, base.length);

        for (int i = startOut; i < min; i++) {
            if (base[i] == 0x1) {
                return false;
            }
        }

        return true;
    }

    /**
     * Same as isClearRange but down column col; end is clipped to the number of rows.
     */
    private static boolean isClearColumn(byte[][] base, int col, int start, int end) {
        int startOut = Math.max(start, 0);
        int min = Math.min(end, base.length);

        for (int i = startOut; i < min; i++) {
            if (base[i][col] == 0x1) {
                return false;
            }
        }

        return true;
    }

    /**
     * 计算块惩罚，矩阵中每个同色的2x2方块惩罚3分
     */
    static int calculateBlockPenalty(ByteMatrix byteMatrix) {
        byte[][] base = byteMatrix.getArray();
        int w = byteMatrix.getWidth();
        int h = byteMatrix.getHeight();

        int penalty = 0;
        // Stops one short of the last row and column so that the y + 1 and x + 1 reads stay in
        // bounds. Overlapping blocks each count, so a 3x3 area of one colour adds 4 blocks, which
        // is 12 points.
        for (int y = 0; y < h - 1; y++) {
            byte[] base1 = base[y];

            for (int x = 0; x < w - 1; x++) {
                byte item = base1[x];
                if (item == base1[x + 1]
                        && item == base[y + 1][x]
                        && item == base[y + 1][x + 1]) {
                    penalty += 1;
                }
            }
        }

        return 3 * penalty;
    }

    /**
     * Each 1011101 pattern with 4 clear cells on at least one side costs 40. Horizontal and
     * vertical matches are counted separately.
     */
    static int calculateFinderPenalty(ByteMatrix byteMatrix) {

        byte[][] base = byteMatrix.getArray();
        int w = byteMatrix.getWidth();
        int h = byteMatrix.getHeight();

        int penalty = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                byte[] base1 = base[y];
                int max = x + 6;
                // The max < w test comes first, so the reads up to x + 6 stay in bounds.
                if (max < w
                        && base1[x] == 1
                        && base1[x + 1] == 0
                        && base1[x + 2] == 1
                        && base1[x + 3] == 1
                        && base1[x + 4] == 1
                        && base1[x + 5] == 0
                        && base1[max] == 1
                        && (isClearRange(base1, x - 4, x)
                        || isClearRange(base1, x + 7, x + 11))) {
                    penalty += 1;
                }
                max = y + 6;
                if (max < h
                        && base[y][x] == 1
                        && base[y + 1][x] == 0
                        && base[y + 2][x] == 1
                        && base[y + 3][x] == 1
                        && base[y + 4][x] == 1
                        && base[y + 5][x] == 0
                        && base[max][x] == 1
                        && (isClearColumn(base, x, y - 4, y)
                        || isClearColumn(base, x, y + 7, y + 11))) {
                    penalty += 1;
                }
            }
        }

        return 40 * penalty;
    }

    /**
     * Costs 10 for each full 5% that the dark share strays from 50%. For example, 265 dark of 441
     * cells gives |530 - 441| = 89, then 890 / 441 = 2, which is 20. An empty matrix divides by
     * zero.
     */
    static int calculateBalancePenalty(ByteMatrix matrixBytes) {
        byte[][] base = matrixBytes.getArray();
        int w = matrixBytes.getWidth();
        int h = matrixBytes.getHeight();
        int dark = 0;

        for (int y = 0; y < h; y++) {
            byte[] base1 = base[y];
            for (int x = 0; x < w; x++) {
                if (base1[x] == 1) {
                    dark += 1;
                }
            }
        }

        int temp = matrixBytes.getHeight() * matrixBytes.getWidth();

        int value = Math.abs(dark * 2 - temp);

        // Integer division truncates, so any deviation under 5% costs nothing.
        return (value * 10 / temp) * 10;
    }
}
