/*
 * Turns a confirmed single tap anywhere on this pager into a call to the current AOD screen
 * fragment's onScreenTap. A GestureDetector is wrapped in a GestureTouchListener and set as this
 * view's touch listener, and it feeds taps to the inner listener. That listener reaches the
 * activity through the registered item click listener.
 */
package com.pelmetec.muvizedge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.pelmetec.muvizedge.activity.AODScreensActivity;

import app.dialog.GestureTouchListener;
import app.listeners.AODScreensPagerListener;
import app.ui.base.BaseBatteryFragment;

public class ClickableViewPager extends ViewPager {
    public OnItemClickListener itemClickListener;

    public ClickableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(new GestureTouchListener(this, new GestureDetector(getContext(), new TapGestureListener())));
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            if (ClickableViewPager.this.itemClickListener != null) {
                // The registered listener must be an AODScreensPagerListener, since any other
                // implementation makes this cast throw.
                AODScreensActivity activity = ((AODScreensPagerListener) ClickableViewPager.this.itemClickListener).activity;
                BaseBatteryFragment fragment = activity.getCurrentFragment();
                if (fragment != null) {
                    fragment.onScreenTap();
                }
            }
            // Reports the tap as handled even when no listener or fragment is present.
            return true;
        }
    }


    public interface OnItemClickListener {
    }


}
