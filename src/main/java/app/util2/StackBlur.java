/*
 * Blurs a bitmap by passing radius and recycle straight on to utilcodex ImageUtils.stackBlur.
 */
package app.util2;

import android.graphics.Bitmap;

import com.blankj.utilcode.util.ImageUtils;

/**
 * Stack blur of a bitmap (utilcodex ImageUtils.stackBlur); recycle reuses the source bitmap.
 */
public class StackBlur {

    public static Bitmap blur(Bitmap src, int radius, boolean recycle) {
        return ImageUtils.stackBlur(src, radius, recycle);
    }
}
