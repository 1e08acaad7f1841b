/*
 * ViewPager whose swipe paging is off until setPagingEnabled(true); while off, touch events are
 * neither intercepted nor consumed, so they reach child views and pages change only from code.
 */
package com.rennovex.andisplay.android.fragments;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoSlideViewPager extends ViewPager {

    private boolean pagingEnabled = false;

    public NoSlideViewPager(Context context) {
        super(context);
    }

    public NoSlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so while paging is off the parent's touch handling never runs and
        // its drag state stays untouched.
        return this.pagingEnabled && super.onInterceptTouchEvent(ev);

    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.pagingEnabled && super.onTouchEvent(event);

    }

    //我们获取外界设置的PagingEnabled属性的开关指令
    public void setPagingEnabled(boolean enabled){
        this.pagingEnabled = enabled;

    }

}
