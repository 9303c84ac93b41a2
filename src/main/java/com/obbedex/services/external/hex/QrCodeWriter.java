package com.obbedex.services.external.hex;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.QRCode;

import java.util.Map;

/**
 * This object renders a QR Code as a {@link BitMatrix}.
 */
public final class QrCodeWriter implements SdkMarker {

    /**
     * Scales each module by one whole-number factor and centers the result. Any leftover space,
     * including the quiet zone, is left white.
     */
    private static BitMatrix renderBitMatrix(QRCode qrCode, int width, int height, int quietZone) {
        ByteMatrix input = qrCode.getMatrix();
        if (input == null) {
            throw new IllegalStateException();
        }
        int inputWidth = input.getWidth();
        int inputHeight = input.getHeight();
        int qrWidth = inputWidth + (quietZone * 2);
        int qrHeight = inputHeight + (quietZone * 2);
        // The output is never smaller than the code plus its quiet zone, even if a smaller or zero
        // size was requested.
        int outputWidth = Math.max(width, qrWidth);
        int outputHeight = Math.max(height, qrHeight);
        // Padding includes both the quiet zone and the extra white pixels to accommodate the requested
        // dimensions. For example, if input is 25x25 the QR will be 33x33 including the quiet zone.
        // If the requested size is 200x160, the multiple will be 4, for a QR of 132x132. These will
        // handle all the padding from 100x100 (the actual QR) up to 200x160.
        int multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight);
        // Centering uses the bare code width, so the quiet zone becomes part of the padding. With
        // 25 modules, a multiple of 4 and an output of 200, this gives (200-100)/2 = 50.
        int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;
        int topPadding = (outputHeight - (inputHeight * multiple)) / 2;

        BitMatrix output = new BitMatrix(outputWidth, outputHeight);

        for (int inputY = 0, outputY = topPadding; inputY < inputHeight; inputY++, outputY += multiple) {
            // Write the contents of this row of the barcode
            for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) {
                // Only cells equal to 1 are drawn as black squares; every other value stays white.
                if (input.get(inputX, inputY) == 1) {
                    output.setRegion(outputX, outputY, multiple, multiple);
                }
            }
        }

        return output;
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<QrEncodeHint, ?> hints) throws SdkException {
        // A null content string throws NullPointerException here instead of
        // IllegalArgumentException.
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (format != BarcodeFormat.QR_CODE) {
            throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
        }

        // Zero is allowed; renderBitMatrix then grows the output to the minimum size the code
        // needs.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' + height);
        }

        ErrorCorrectionLevel errorFormat = ErrorCorrectionLevel.L;
        int quietZone = 4;// default quiet zone size
        if (hints != null) {
            if (hints.containsKey(QrEncodeHint.ERROR_CORRECTION)) {
                // Hint values are read through toString, so both the enum and its name work; an
                // unknown name throws IllegalArgumentException.
                errorFormat = ErrorCorrectionLevel.valueOf(hints.get(QrEncodeHint.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(QrEncodeHint.MARGIN)) {
                // A margin hint that is not numeric throws NumberFormatException.
                quietZone = Integer.parseInt(hints.get(QrEncodeHint.MARGIN).toString());
            }
        }

        QRCode code = QrCodeEncoder.encode(contents, errorFormat, hints);
        return renderBitMatrix(code, width, height, quietZone);
    }
}
