/*
 * Draws a count as white bold text centred in a filled circle with a white outline. Sizes are set
 * in density-independent units, so the badge keeps the same physical size on any screen. Text,
 * paints and size are fixed at construction, and draw combines them with the current bounds.
 */
package app.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public final class CountBadgeDrawable extends Drawable {
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final String text;
    public final int size;

    public CountBadgeDrawable(Context context, int count) {
        float density = context.getResources().getDisplayMetrics().density;
        this.text = String.valueOf(count);
        // The badge is a 48 dp square; at density 2.0 that is 96 px, reported as both intrinsic
        // width and height.
        this.size = Math.round(48 * density);
        this.fillPaint.setColor(Color.parseColor("#14B8A6"));
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(3 * density);
        this.strokePaint.setColor(Color.WHITE);
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setTextSize(24 * density);
    }

    @Override
    public final int getIntrinsicWidth() {
        return this.size;
    }

    @Override
    public final int getIntrinsicHeight() {
        return this.size;
    }

    @Override
    public final void draw(Canvas canvas) {
        float centerX = getBounds().exactCenterX();
        float centerY = getBounds().exactCenterY();
        float min = Math.min(getBounds().width(), getBounds().height()) / 2.0F;
        // The radius is half the shorter side minus the full stroke width, so the outline, which
        // straddles the circle's edge, stays inside the bounds. A 96 px square at density 2 gives
        // 48 − 6 = 42 px.
        float strokeWidth = min - this.strokePaint.getStrokeWidth();
        canvas.drawCircle(centerX, centerY, strokeWidth, this.fillPaint);
        canvas.drawCircle(centerX, centerY, strokeWidth, this.strokePaint);
        float descent = this.textPaint.descent();
        // Ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // until the glyphs sit vertically centred on the circle's centre.
        canvas.drawText(this.text, centerX, centerY - ((this.textPaint.ascent() + descent) / 2.0F), this.textPaint);
    }

    @Override
    public final void setAlpha(int alpha) {
        this.fillPaint.setAlpha(alpha);
        this.strokePaint.setAlpha(alpha);
        this.textPaint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
