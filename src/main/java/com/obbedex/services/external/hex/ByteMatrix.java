/*
 * Fixed-size two-dimensional byte grid stored row-major, so every access is data[y][x] with x as
 * column and y as row. The constructor allocates byte[height][width] through reflection, and the
 * cells start at zero. getArray hands out the internal array itself, so writes through it change
 * the matrix. toString renders 0 as " 0", 1 as " 1" and any other value as two spaces, with one
 * line per row.
 */
package com.obbedex.services.external.hex;

import java.lang.reflect.Array;

public final class ByteMatrix {
    private final byte[][] data;
    private final int width;
    private final int height;

    public ByteMatrix(int width, int height) {
        this.data = (byte[][])Array.newInstance(Byte.TYPE, new int[]{height, width});
        this.width = width;
        this.height = height;
    }

    public byte get(int x, int y) {
        return this.data[y][x];
    }

    public void fill(byte value) {
        for(int y = 0; y < this.height; ++y) {
            for(int x = 0; x < this.width; ++x) {
                this.data[y][x] = value;
            }
        }

    }

    /**
     * Only the low 8 bits are kept, so 257 is stored as 1 and 255 is read back by get as -1.
     */
    public void set(int x, int y, int value) {
        this.data[y][x] = (byte)value;
    }

    public void set(int x, int y, boolean value) {
        this.data[y][x] = (byte)(value?1:0);
    }

    public byte[][] getArray() {
        return this.data;
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(2 * this.width * this.height + 2);

        for(int y = 0; y < this.height; ++y) {
            for(int x = 0; x < this.width; ++x) {
                byte b = this.data[y][x];
                switch(b) {
                    case 0:
                        result.append(" 0");
                        break;
                    case 1:
                        result.append(" 1");
                        break;
                    default:
                        result.append("  ");
                }
            }

            result.append('\n');
        }

        return result.toString();
    }
}
