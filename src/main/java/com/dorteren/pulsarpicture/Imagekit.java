package com.dorteren.pulsarpicture;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Turns the screen data read from the device into a picture.
 */
public class Imagekit {

    /**
     * Makes a picture of width * scale by height * scale pixels. Each screen pixel takes
     * data.length / (width * height) bytes, row by row; a pixel with any non-zero byte is drawn in
     * the foreground color, any other in the background color. No data gives a background picture.
     */
    public static Image convertToImage(byte[] data, int width, int height,
            Color foreground, Color background, int scale) {

        BufferedImage image = new BufferedImage(width * scale, height * scale,
                BufferedImage.TYPE_INT_RGB);
        // Integer division: 153600 bytes for 320 x 240 give 2 bytes a pixel. Fewer bytes than
        // pixels give 0, so every pixel is background; leftover bytes are ignored.
        int bytesPerPixel = (data == null) ? 0 : data.length / (width * height);

        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                boolean set = false;
                int offset = (y * width + x) * bytesPerPixel;
                for (int k = 0; k < bytesPerPixel; ++k)
                    if (data[offset + k] != 0)
                        set = true;
                int rgb = (set ? foreground : background).getRGB();
                // Each pixel fills a scale x scale block; at scale 2, pixel (1,0) covers x 2-3 and
                // y 0-1.
                for (int i = 0; i < scale; ++i)
                    for (int j = 0; j < scale; ++j)
                        image.setRGB(x * scale + j, y * scale + i, rgb);
            }
        }

        return image;

    }

}
