/*
 * Keeps the renderer's width and height equal to the view's and calls the renderer on every
 * onDraw; until renderer is set, the view draws nothing.
 */
package com.pelmetec.muvizedge.view.outline;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import app.dialog.screen.OutlineRenderer;

/**
 * Preview of the screen outline in DefineScreenActivity; draws its renderer at the view's size.
 */
public class OutlineView extends View {
    public OutlineRenderer renderer;

    public OutlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (renderer != null) {
            renderer.width = w;
            renderer.height = h;
            // invalidate redraws at the new size; a renderer set after layout keeps the size it
            // was built with until the next size change.
            invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (renderer != null) renderer.draw(canvas);
    }
}
