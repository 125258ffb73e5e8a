/*
 * Measures a view before it is laid out so its measured size can be read.
 */
package com.zalvania.businessmanage.Utils;

import android.view.View;

public class CommonUtil {

    /**
     * 测量 View 的宽高，之后可读 getMeasuredWidth / getMeasuredHeight
     */
    public static void measureWidthAndHeight(View view) {
        // With UNSPECIFIED the size 0 is ignored, and the view reports the size it wants without
        // any bound.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthMeasureSpec, heightMeasureSpec);
    }
}
