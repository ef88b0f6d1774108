/*
 * Builds a Paint that draws a bitmap with chosen edges faded to transparent. createShadowPaint
 * wraps a BitmapShader in a chain of ComposeShaders. Each link uses DST_OUT with a
 * black-to-transparent LinearGradient, which erases the bitmap's alpha near one edge.
 */
package com.renneria.wallpaper.fancylivewall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

public class ShadowPainter {

    private static final String TAG = ShadowPainter.class.getSimpleName();

    private Context context;
    private Bitmap bitmap;
    private float halfWidth, halfHeight;

    public ShadowPainter(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
        this.context = context;

        // These are the caps on fade length per axis: half the bitmap's width or height, halved
        // with integer division and then passed through DisplayUtil.dpToPx.
        halfWidth = DisplayUtil.dpToPx(this.context, bitmap.getWidth() / 2 );
        halfHeight = DisplayUtil.dpToPx(this.context, bitmap.getHeight() / 2 );
    }

    /**
     * Builds a paint whose shader fades the bitmap out towards each edge with a positive size.
     * The paint's shader draws the bitmap, so the bitmap is left for the paint to use.
     */
    public final Paint createShadowPaint(float left, float top, float right, float bottom) {
        Paint paint = new Paint();
        
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // DST_OUT keeps the destination wherever the source alpha is zero, so this all-transparent
        // gradient leaves composedShader as the plain bitmap. Each later link multiplies alpha by
        // one minus the gradient's alpha.
        Shader linearShader = new LinearGradient(0, 0, 0, 0, Color.TRANSPARENT, Color.TRANSPARENT, Shader.TileMode.CLAMP);
        Shader composedShader = new ComposeShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP), linearShader, new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        
        if (left > 0) {
            // A fade longer than the cap is cut to the cap, and a zero or negative size skips that
            // edge. Past the fade, CLAMP extends the transparent end color, so the rest of the
            // bitmap stays intact.
            float leftShadowSize = (left > halfWidth ? halfWidth : left);
            linearShader = new LinearGradient(0, 0, leftShadowSize, 0, Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP);
            composedShader = new ComposeShader(composedShader, linearShader, new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));                        
        }
        if (top > 0) {
            float topShadowSize = top > halfHeight ? halfHeight : top;
            linearShader = new LinearGradient(0, 0, 0, topShadowSize, Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP);
            composedShader = new ComposeShader(composedShader, linearShader, new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        }
        if (right > 0) {
            float rightShadowSize = right > halfWidth ? halfWidth : right;
            // The right and bottom gradients start black at width or height and run inward, which
            // mirrors the left and top fades.
            linearShader = new LinearGradient(width, 0, width - rightShadowSize, 0, Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP);
            composedShader = new ComposeShader(composedShader, linearShader, new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        }
        if (bottom > 0) {
            float bottomShadowSize = bottom > halfHeight ? halfHeight : bottom;
            linearShader = new LinearGradient(0, height, 0, height - bottomShadowSize, Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP);
            composedShader = new ComposeShader(composedShader, linearShader, new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        }
        // Every shader lies in coordinates from (0,0) to the bitmap's size, so the fades line up
        // only where the bitmap's top-left maps to the drawing origin.
        paint.setShader(composedShader);

        return paint;
        
    }
}
