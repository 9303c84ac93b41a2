package com.obbedex.services.external.hex;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;

import java.util.Map;

/**
 * SDK 标记接口
 * A barcode writer: renders contents as a matrix of the requested size.
 */
public interface SdkMarker {
    BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<QrEncodeHint, ?> hints) throws SdkException;
}
