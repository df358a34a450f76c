/*
 * Turns a string into a black-and-white QR code Bitmap using ZXing's QRCodeWriter.
 */
package com.netease.ntunisdk.matrixsdk.base.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.netease.ntunisdk.matrixsdk.base.SdkLog;

import java.util.HashMap;
import java.util.Map;

public class ImageUtils {

    /**
     * 把文本编码成 width x height 的黑白二维码图片，失败返回 null
     */
    public static Bitmap createQRBitmapFromStr(String content, int width, int height) {
        // Empty or null content and non-positive sizes return null before encoding, the same
        // result as an encoding failure, so callers need only one null check.
        if (TextUtils.isEmpty(content) || width <= 0 || height <= 0) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // A one-module quiet zone, smaller than ZXing's default of four, so the code fills
            // more of the image.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // Row-major ARGB buffer: pixel (x, y) is at index y * width + x. For example, x 3 and
            // y 2 in an image 200 wide is index 403.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            SdkLog.e("createQRBitmapFromStr fail:" + e.getMessage());
            return null;
        }
    }
}
