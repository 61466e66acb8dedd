/*
 * Turns the first plane of an image with 4-byte R, G, B, A pixels into an ARGB_8888 Bitmap,
 * stepping over each row's padding, and writes a Bitmap to a JPEG file at quality 90. The two
 * methods don't depend on each other.
 */
package com.telnevia.android.camera.picture;

import android.graphics.Bitmap;
import android.media.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class ImageUtils {

    /**
     * 解码
     *
     * @param image
     * @return Bitmap
     */
    public static Bitmap decodeImage(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer buffer = planes[0].getBuffer();
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);
        int pixelStride = planes[0].getPixelStride();
        int rowStride = planes[0].getRowStride();
        // Extra bytes at the end of each row beyond the pixel data. For example, width 720,
        // pixelStride 4 and rowStride 2944 give 2944 - 2880 = 64 bytes to skip per row.
        int rowPadding = rowStride - pixelStride * width;
        int offset = 0;
        int[] pixels = new int[width * height];
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                // Reads bytes in R, G, B, A order from the current pixel, so each pixel needs at
                // least 4 bytes.
                int R = data[offset] & 0xff;
                int G = data[offset + 1] & 0xff;
                int B = data[offset + 2] & 0xff;
                int A = data[offset + 3] & 0xff;
                // Packs the four bytes into one ARGB int: alpha in the top byte, then red, green,
                // blue.
                pixels[i * width + j] = 0 | (R << 16) | (G << 8) | B | (A << 24);
                offset += pixelStride;
            }
            // Skips the row padding so the next row starts at a multiple of rowStride.
            offset += rowPadding;
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        return bitmap;
    }

    /**
     * 保存Bitmap to JPEG file
     *
     * @param bitmap
     * @param file
     */
    public static void saveBitmapToFile(Bitmap bitmap, File file) {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
