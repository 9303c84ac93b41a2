/*
 * Scores a QR code module matrix, treating 1 as a dark module, under the penalty rules used to
 * choose a mask, and tells which modules a given mask pattern flips. totalPenalty adds up only the
 * run-length rule, applied to rows and to columns. blockPenalty, finderPenalty and balancePenalty
 * are separate entry points whose scores totalPenalty does not include. Every method reads the
 * matrix as array[y][x], with rows first.
 */
package com.obbedex.services.external.hex;

/**
 * QR 码掩码评分算法
 */
final class QrMaskPenalty {

    static int totalPenalty(ByteMatrix matrix) {
        int penalty = 0;
        penalty += linePenalty(matrix, true);
        penalty += linePenalty(matrix, false);
        return penalty;
    }

    /**
     * Each run of five or more equal modules in a row or column scores 3 plus one per module
     * beyond five. Example: a run of 7 scores 7 - 5 + 3 = 5.
     */
    private static int linePenalty(ByteMatrix matrix, boolean isHorizontal) {
        int penalty = 0;
        int max;
        int max1;
        if (isHorizontal) {
            max = matrix.getHeight();
            max1 = matrix.getWidth();
        } else {
            max = matrix.getWidth();
            max1 = matrix.getHeight();
        }
        byte[][] array = matrix.getArray();

        for (int i = 0; i < max; i++) {
            byte b2 = -1;
            int count = 0;
            for (int j = 0; j < max1; j++) {
                byte b;
                if (isHorizontal) {
                    b = array[i][j];
                } else {
                    b = array[j][i];
                }
                if (b == b2) {
                    count++;
                    continue;
                }
                if (count >= 5) {
                    penalty += count - 5 + 3;
                }
                count = 1;
                b2 = b;
            }

            // The run that reaches the end of the line is scored here, since no change of value
            // closes it inside the loop.
            if (count >= 5) {
                penalty += count - 5 + 3;
            }
        }

        return penalty;
    }


    /**
     * Returns true where the mask flips the module at column x, row y. Example: pattern 0 at (1,
     * 1) gives (1 + 1) & 1 = 0, so that module is masked. Patterns outside 0 to 7 throw.
     */
    static boolean shouldMask(int maskPattern, int x, int y) {
        int temp;
        switch (maskPattern) {
            case 0:
                temp = (y + x) & 0x1;
                break;
            case 1:
                temp = y & 0x1;
                break;
            case 2:
                temp = x % 3;
                break;
            case 3:
                temp = (y + x) % 3;
                break;
            case 4:
                temp = ((y / 2) + (x / 3)) & 0x1;
                break;
            case 5:
                int temp2 = y * x;
                temp = (temp2 & 0x1) + (temp2 % 3);
                break;
            case 6:
                temp2 = y * x;
                temp = (((temp2 & 0x1) + (temp2 % 3)) & 0x1);
                break;
            case 7:
                temp = (((y * x) % 3) + ((y + x) & 0x1)) & 0x1;
                break;
            default:
                throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
        }
        return temp == 0;
    }


    /**
     * Bounds are clamped to the array, so a range partly outside the line is checked only where it
     * overlaps the line, and a range fully outside counts as clear.
     */
    private static boolean isRangeClear(byte[] bytes, int begin, int end) {
        begin = Math.max(begin, 0);
        end = Math.min(end, bytes.length);
        for (int i = begin; i < end; i++) {
            if (bytes[i] == 1) {
                return false;
            }
        }

        return true;
    }

    private static boolean isColumnRangeClear(byte[][] array, int col, int begin, int end) {
        begin = Math.max(begin, 0);
        end = Math.min(end, array.length);

        for (int i = begin; i < end; i++) {
            if (array[i][col] == 1) {
                return false;
            }
        }

        return true;
    }

    /**
     * Counts every 2x2 square of one value, overlapping squares included, at 3 points each.
     * Example: a solid 3x3 area holds four such squares and scores 12.
     */
    static int blockPenalty(ByteMatrix matrix) {
        byte[][] array = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int penalty = 0;

        for (int y = 0; y < height - 1; y++) {
            for (int x = 0; x < width - 1; x++) {
                byte value = array[y][x];
                if (value == array[y][x + 1] && value == array[y + 1][x] && value == array[y + 1][x + 1]) {
                    ++penalty;
                }
            }
        }

        return penalty * 3;
    }

    static int finderPenalty(ByteMatrix matrix) {
        byte[][] array = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int penalty = 0;

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                byte[] line = array[y];
                // Matches the seven-module 1:1:3:1:1 pattern 1011101 when the four modules either
                // before or after it hold no 1; each match costs 40. Near an edge the clamped
                // check looks at fewer than four modules.
                if (x + 6 < width && line[x] == 1 && line[x + 1] == 0 && line[x + 2] == 1 && line[x + 3] == 1 && line[x + 4] == 1 && line[x + 5] == 0 && line[x + 6] == 1 && (
                        isRangeClear(line, x - 4, x) || isRangeClear(line, x + 7, x + 11))) {
                    ++penalty;
                }

                if (y + 6 < height && array[y][x] == 1 && array[y + 1][x] == 0 && array[y + 2][x] == 1 && array[y + 3][x] == 1 && array[y + 4][x] == 1 && array[y + 5][x] == 0 && array[y + 6][x] == 1 && (
                        isColumnRangeClear(array, x, y - 4, y) || isColumnRangeClear(array, x, y + 7, y + 11))) {
                    ++penalty;
                }
            }
        }

        return penalty * 40;
    }

    static int balancePenalty(ByteMatrix matrix) {
        byte[][] array = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int count = 0;
        for (int y = 0; y < height; y++) {
            byte[] line = array[y];
            for (int x = 0; x < width; x++) {
                if (line[x] == 1) {
                    ++count;
                }
            }
        }

        int total = height * width;
        // Scores 10 for each full 5% step away from half dark. Example: 250 dark modules out of
        // 441 gives |500 - 441| * 10 / 441 = 1 by integer division, so the score is 10.
        int value = Math.abs((count * 2) - total) * 10 / total;
        return value * 10;
    }
}
