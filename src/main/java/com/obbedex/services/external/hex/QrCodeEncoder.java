/*
 * Encodes text into a QR matrix. It maps the SDK's hint keys and error-correction level to ZXing's
 * enums by constant name, then calls ZXing's encoder. A WriterException is rethrown as
 * SdkException, so callers handle one exception type.
 */
package com.obbedex.services.external.hex;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.util.EnumMap;
import java.util.Map;

/**
 * QR encoding, handed on to ZXing's encoder; the SDK's own hint and error-correction enums carry
 * ZXing's names.
 */
public final class QrCodeEncoder {

    private QrCodeEncoder() {
    }

    public static QRCode encode(String contents, ErrorCorrectionLevel ecLevel, Map<QrEncodeHint, ?> hints) throws SdkException {
        Map<EncodeHintType, Object> zxingHints = new EnumMap<>(EncodeHintType.class);
        if (hints != null) {
            for (Map.Entry<QrEncodeHint, ?> hint : hints.entrySet()) {
                // Enum.valueOf throws IllegalArgumentException if a hint name has no ZXing
                // constant of the same name; a null hints map just sends no hints.
                zxingHints.put(EncodeHintType.valueOf(hint.getKey().name()), hint.getValue());
            }
        }
        try {
            return Encoder.encode(contents, com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.valueOf(ecLevel.name()), zxingHints);
        } catch (WriterException e) {
            throw new SdkException(e);
        }
    }
}
