/*
 * Paints the search bar background with one anti-aliased Paint. The radius is worked out on every
 * draw from the current bounds, so the shape follows any resize.
 */
package com.torrovex.launcher.setting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * The search bar's background: its bounds filled in the colour, with square corners for shape
 * 0, 8dp corners for shape 1 and round ends for the other shapes. The logo is shown by the bar's
 * own views, not by this drawable.
 */
public class SearchDrawable extends Drawable {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mShape;
    private final float mCornerRadius;

    public SearchDrawable(Context context, int shape, int color, int logo) {
        mShape = shape;
        // 8dp in pixels; for example, density 3.0 gives 24px.
        mCornerRadius = 8 * context.getResources().getDisplayMetrics().density;
        mPaint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        RectF bounds = new RectF(getBounds());
        // For example, a bar 150px tall with shape 3 gets radius 75, which gives fully round ends.
        // Shapes 2 to 5 and any other value take this branch.
        float radius = mShape == 0 ? 0 : mShape == 1 ? mCornerRadius : bounds.height() / 2;
        canvas.drawRoundRect(bounds, radius, radius, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, whatever the alpha or color.
        return PixelFormat.TRANSLUCENT;
    }
}
