/*
 * Renders text as a QR code bitmap. QrCodeWriter builds a BitMatrix using a UTF-8 character-set
 * hint, and each set module becomes a black pixel and each clear one a white pixel in an ARGB_8888
 * bitmap. Any exception during encoding or drawing is logged and turned into a null return, so
 * callers must handle null.
 */
package com.obbedex.services.external.hex;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

public class QrCodeBitmapEncoder {

    /**
     * 生成二维码图片
     */
    public static Bitmap encode(String contents, int width, int height) {
        Bitmap tempBitmap = null;
        try {
            //配置参数
            Hashtable<QrEncodeHint, Object> hashMap = new Hashtable<>();
            hashMap.put(QrEncodeHint.CHARACTER_SET, "utf-8");


            //生成矩阵
            QrCodeWriter writer = new QrCodeWriter();
            BitMatrix bitMatrix = writer.encode(contents, BarcodeFormat.QR_CODE, width, height, hashMap);

            tempBitmap = Bitmap.createBitmap(bitMatrix.getWidth(), bitMatrix.getHeight(), Bitmap.Config.ARGB_8888);
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    tempBitmap.setPixel(i, j, bitMatrix.get(i, j)
                        ? Color.BLACK : Color.WHITE);
                }
            }
        } catch (Exception e) {
            SdkLog.info("生成二维码失败:" + e.getMessage());
            return null;
        }

        return tempBitmap;
    }

}
