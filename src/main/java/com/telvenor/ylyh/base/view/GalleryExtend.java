/*
 * A Gallery whose horizontal flings are damped, so one swipe carries the strip less far.
 */
package com.telvenor.ylyh.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class GalleryExtend extends Gallery {

    public GalleryExtend(Context context) {
        super(context);
    }

    public GalleryExtend(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GalleryExtend(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only horizontal velocity is divided by 4, e.g. 2000 px/s is passed on as 500. Vertical
        // velocity is unchanged.
        return super.onFling(e1, e2, velocityX /4, velocityY);
    }

}
