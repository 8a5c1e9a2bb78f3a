// Stands in for the store backend's image hosts and captcha pictures: small PNGs drawn with BufferedImage.
package com.example.storeserver;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/** PNG bytes: a plain placeholder for any image path and a captcha showing digits. */
final class Images {
    /** 5x7 bitmaps of the digits 0-9, one string of 7 rows of 5 columns per digit. */
    private static final String[] DIGITS = {
        "01110100011001110101110011000101110",
        "00100011000010000100001000010001110",
        "01110100010000100010001000100011111",
        "11111000100010000010000011000101110",
        "00010001100101010010111110001000010",
        "11111100001111000001000011000101110",
        "00110010001000011110100011000101110",
        "11111000010001000100010000100001000",
        "01110100011000101110100011000101110",
        "01110100011000101111000010001001100",
    };
    private static final int SCALE = 3;

    private Images() {
    }

    private static byte[] png(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void fill(BufferedImage image, int x0, int y0, int w, int h, int rgb) {
        for (int y = y0; y < y0 + h && y < image.getHeight(); y++) {
            for (int x = x0; x < x0 + w && x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
    }

    /** A 64x64 light grey square with a darker frame. */
    static byte[] placeholder() {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        fill(image, 0, 0, 64, 64, 0x999999);
        fill(image, 2, 2, 60, 60, 0xE6E6E6);
        return png(image);
    }

    /** The code's digits in dark blue on a pale background, about 100x33 pixels. */
    static byte[] captcha(String code) {
        int cell = 6 * SCALE;
        BufferedImage image = new BufferedImage(8 + cell * code.length(), 7 * SCALE + 12, BufferedImage.TYPE_INT_RGB);
        fill(image, 0, 0, image.getWidth(), image.getHeight(), 0xF2F5FA);
        for (int i = 0; i < code.length(); i++) {
            String bits = DIGITS[code.charAt(i) - '0'];
            int left = 4 + i * cell;
            int top = 6 + (i % 2 == 0 ? -1 : 1);
            for (int row = 0; row < 7; row++) {
                for (int col = 0; col < 5; col++) {
                    if (bits.charAt(row * 5 + col) == '1') {
                        fill(image, left + col * SCALE, top + row * SCALE, SCALE, SCALE, 0x1F3A8A);
                    }
                }
            }
        }
        return png(image);
    }
}
