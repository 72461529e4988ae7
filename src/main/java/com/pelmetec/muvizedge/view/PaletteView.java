/*
 * Draws the colours of a palette as a row of overlapping dots centred in the view, with a
 * transparent ring cut around each dot so neighbours stay distinct. The size comes from two styled
 * attributes read once in the constructor, and setColors swaps the colours and redraws.
 */
package com.pelmetec.muvizedge.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import app.ui.attrs.ToggleAttrs;
import app.model.anim.ColorPalette;

public class PaletteView extends View {
    public float dotDiameter;
    public int dotCount;
    public int[] colors;
    public Paint fillPaint;
    public Paint strokePaint;

    public PaletteView(Context context, AttributeSet attrs) {
        super(context, attrs,0);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        TypedArray attrValues = context.obtainStyledAttributes(attrs, ToggleAttrs.attrs);
        // The diameter is twice the dimension at attribute index 1; dotCount (index 0, default 3)
        // is used only for measuring.
        dotDiameter = 2 * attrValues.getDimension(1, 0.0f);
        dotCount = attrValues.getInt(0, 3);
        attrValues.recycle();
        fillPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The CLEAR mode makes the outline erase pixels instead of painting them.
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        colors = new ColorPalette().palette;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Dot size is capped by the view height. Example: diameter 40, height 60, width 200 and
        // three colours give stroke 2, radius 20 and spacing 32; startX = (200 + 32 - 96) / 2 =
        // 68, so the centres fall at 68, 100 and 132, symmetric about the middle.
        float dotDia = Math.min(dotDiameter, getHeight());
        strokePaint.setStrokeWidth(dotDia * 0.05f);
        float radius = dotDia / 2.0f;
        float centerSpacing = 0.8f * dotDia;
        float widthPlusSpacing = (getWidth() + centerSpacing);
        float startX = (widthPlusSpacing - colors.length * centerSpacing) / 2;
        for(int color : colors) {
            fillPaint.setColor(color);
            canvas.drawCircle(startX, (getHeight() / 2.0f), radius, fillPaint);
            // Each later dot overlaps the previous one by a fifth of the diameter, and its cleared
            // ring cuts into that earlier dot.
            canvas.drawCircle(startX, (getHeight() / 2.0f), radius, strokePaint);
            startX += centerSpacing;
        }
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Example: 3 dots of diameter 40 need ceil(102) = 102 px plus horizontal padding, and a
        // height of 40 plus vertical padding.
        final int requiredWidth = (int) (Math.ceil((dotCount * 0.85f * dotDiameter)) + getPaddingStart() + getPaddingEnd());
        final int requiredHeight = (int) (dotDiameter + getPaddingTop() + getPaddingBottom());
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(requiredWidth, widthSize);
        } else {
            width = requiredWidth;
        }
        // measure height --------------
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(requiredHeight, heightSize);
        } else {
            height = requiredHeight;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        invalidate();
    }

    public void setColors(int[] colourPalette)
    {
        // A null palette keeps the current colours.
        if(colourPalette != null)
            colors = colourPalette;
        invalidate();
    }

}
