/*
 * Reads the EXIF orientation tag from a file path or an in-memory image and turns it into rotation
 * degrees; any read failure, including a null argument, gives 0.
 */
package com.obbedex.services.external.hex;

import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

/**
 * Rotation in degrees (0, 90, 180, 270) that the EXIF orientation tag of an image asks for; 0 when
 * there is none or it cannot be read.
 */
public class ExifOrientation {

    public static int getRotation(File file) {
        try {
            return toDegrees(new ExifInterface(file.getAbsolutePath()));
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    public static int getRotation(byte[] data) {
        try {
            return toDegrees(new ExifInterface(new ByteArrayInputStream(data)));
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    private static int toDegrees(ExifInterface exif) {
        // A missing tag reads as normal; mirrored and transposed orientations also fall to the
        // default and give 0, because only pure rotations are mapped.
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
