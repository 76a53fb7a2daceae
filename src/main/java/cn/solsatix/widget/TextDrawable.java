/*
 * Draws a single line of text with an anti-aliased paint. setText, setTextSize and setTextColor
 * each change the text or paint and then invalidate, and the intrinsic size is measured from the
 * current text and font.
 */
package cn.solsatix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * Draws one line of text in its bounds. Its intrinsic size is that of the measured text.
 */
public class TextDrawable extends Drawable {
    private final Context mContext;
    private final TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence mText = "";

    public TextDrawable(Context context) {
        mContext = context;
    }

    public void setText(CharSequence text) {
        // Null becomes "", so measuring and drawing never see null.
        mText = text == null ? "" : text;
        invalidateSelf();
    }

    public void setTextSize(int unit, float size) {
        // applyDimension converts to pixels, so 14 sp at a scaled density of 2 gives 28 px.
        mPaint.setTextSize(TypedValue.applyDimension(unit, size,
                mContext.getResources().getDisplayMetrics()));
        invalidateSelf();
    }

    public void setTextColor(int color) {
        mPaint.setColor(color);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) Math.ceil(mPaint.measureText(mText, 0, mText.length()));
    }

    @Override
    public int getIntrinsicHeight() {
        Paint.FontMetricsInt metrics = mPaint.getFontMetricsInt();
        // Ascent is negative, so an ascent of -30 and a descent of 8 give a height of 38 px.
        return metrics.descent - metrics.ascent;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The baseline sits at top minus ascent, so the tops of the glyphs reach bounds.top; with
        // top 10 and ascent -30 the baseline is at 40.
        canvas.drawText(mText, 0, mText.length(), bounds.left,
                bounds.top - mPaint.getFontMetricsInt().ascent, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Only the glyphs are painted and the rest of the bounds stays see-through.
        return PixelFormat.TRANSLUCENT;
    }
}
