/*
 * Describes how images should be decoded. The size is given either as a scale fraction or as a
 * fixed width and height, and the pixel format wraps an Android Bitmap.Config. getInstance lazily
 * builds one shared default with THIRD scale and RGB_565.
 */
package app.config;

import android.graphics.Bitmap;

public class ImageConfig {
    public static ImageConfig instance;
    public SizeSpec size = SizeSpec.THIRD;
    /**
     * Field initializers run before either constructor body, so the width/height constructor keeps
     * RGB565 as its pixel format.
     */
    public PixelFormat pixelFormat = PixelFormat.RGB565;

    public ImageConfig(SizeSpec size, PixelFormat pixelFormat) {
        this.size = size;
        this.pixelFormat = pixelFormat;
    }

    /**
     *  this constructor will ignore the scale attribute
     */
    public ImageConfig(int width, int height) {
        this.size = new SizeSpec(width, height);
    }

    public static synchronized ImageConfig getInstance() {
        if (instance == null) {
            instance = new ImageConfig(SizeSpec.THIRD, PixelFormat.RGB565);
        }
        return instance;
    }


    public static class SizeSpec {
        public static final SizeSpec FULL = new SizeSpec(1.0f);
        public static final SizeSpec HALF = new SizeSpec(0.5f);
        public static final SizeSpec THIRD = new SizeSpec(0.3f);
        public static final SizeSpec TENTH = new SizeSpec(0.1f);

        public float scale;
        public int width;
        public int height;

        public SizeSpec(float scale) {
            this.scale = scale;
        }

        /**
         * the following two attributes will ignore the scale attribute
         */
        public SizeSpec(int width, int height) {
            // For a spec built this way, scale stays 0; for a spec built from a scale, width and
            // height stay 0.
            this.width = width;
            this.height = height;
        }
    }

    public static class PixelFormat {
        public Bitmap.Config config;
        public static final PixelFormat RGB565 = new PixelFormat(Bitmap.Config.RGB_565);
        public static final PixelFormat ARGB8888 = new PixelFormat(Bitmap.Config.ARGB_8888);

        public PixelFormat(Bitmap.Config config) {
            this.config = config;
        }
    }
}
