/*
 * Blurs a bitmap by shrinking it first, which makes the blur cheaper and wider per source pixel,
 * then running two rounds of separable box blur over an int pixel array before writing it back.
 * blurBitmap owns the array, and blur works on it in place, one row or column at a time.
 */
package com.melvora.audioplayer.util;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap into a new one: scaled by scale, then a box blur of the given radius run twice
 * over rows and columns, which comes close to a gaussian.
 */
public class StackBlur {

    public static Bitmap blurBitmap(Bitmap source, float scale, int radius) {
        // Math.max keeps a small scale from giving a zero size; 400 by 300 at scale 0.25 gives 100
        // by 75.
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        // copy gives a mutable ARGB_8888 bitmap, which setPixels needs, and leaves the caller's
        // bitmap unchanged.
        Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The radius is held between 1 and the longer side, so a radius of 0 or below still blurs
        // by 1.
        int r = Math.max(1, Math.min(radius, Math.max(width, height)));
        for (int pass = 0; pass < 2; pass++) {
            blur(pixels, width, height, r, true);
            blur(pixels, width, height, r, false);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * One box blur pass along rows (horizontal) or columns, with the edges clamped.
     */
    private static void blur(int[] pixels, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        // Each line is copied first because the output overwrites pixels that later window steps
        // still have to read.
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                line[i] = pixels[horizontal ? l * width + i : i * width + l];
            }
            long a = 0, red = 0, green = 0, blue = 0;
            int window = 2 * radius + 1;
            // Indices below 0 clamp to the first pixel, so the edge colour is counted once for
            // each missing neighbour.
            for (int i = -radius; i <= radius; i++) {
                int c = line[Math.max(0, Math.min(length - 1, i))];
                // Alpha is read with >>> so the top byte comes out between 0 and 255 instead of
                // negative.
                a += c >>> 24; red += (c >> 16) & 0xff; green += (c >> 8) & 0xff; blue += c & 0xff;
            }
            for (int i = 0; i < length; i++) {
                int index = horizontal ? l * width + i : i * width + l;
                // Each channel is averaged by integer division over 2 * radius + 1 pixels. With
                // radius 1 and one channel reading 0, 30, 60, the starting sum 0+0+30 gives 10,
                // then 90 gives 30 and 150 gives 50.
                pixels[index] = (int) (a / window) << 24 | (int) (red / window) << 16
                        | (int) (green / window) << 8 | (int) (blue / window);
                // Slides the window one step: the pixel leaving at i - radius is subtracted and
                // the one entering at i + radius + 1 is added, both clamped to the line.
                int out = line[Math.max(0, i - radius)];
                int in = line[Math.min(length - 1, i + radius + 1)];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                green += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                blue += (in & 0xff) - (out & 0xff);
            }
        }
    }
}
