/*
 * Popup window built through its nested Builder. The Builder inflates a layout, sets size,
 * animation and dim level, and passes the inflated view to a ViewInterface callback so the caller
 * can wire up its children. Showing the popup sets the hosting activity window's alpha to that
 * level, and dismiss puts it back to 1, so the page looks dimmed only while the popup is up. The
 * context is cast to Activity for this, so it must be one.
 */
package com.zalvania.businessmanage.Utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 通用弹窗：显示时调暗页面，关闭时恢复
 */
public class CommonPopupWindow extends PopupWindow {
    private Context context;
    private float level = 1.0f;

    public interface ViewInterface {
        void getChildView(View view, int layoutResId);
    }

    /**
     * Private, so instances come only from Builder.create. Focusable plus outside-touchable lets a
     * touch outside close the popup, and that closing goes through dismiss below, which restores
     * the alpha.
     */
    private CommonPopupWindow(Context context, View view) {
        super(view);
        this.context = context;
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Set after the super call; at level 0.5 the page is drawn at half opacity.
        setWindowAlpha(level);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        setWindowAlpha(1.0f);
    }

    private void setWindowAlpha(float alpha) {
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        window.setAttributes(params);
    }

    /**
     * Fields not set keep Java defaults, so width, height, level and animation style are 0 unless
     * their setters are called.
     */
    public static class Builder {
        private Context context;
        private int layoutResId;
        private int width, height;
        private float level;
        private int animationStyle;
        private ViewInterface listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setView(int layoutResId) {
            this.layoutResId = layoutResId;
            return this;
        }

        public Builder setWidthAndHeight(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * 背景灰度 0~1，1 为不变暗
         */
        public Builder setBackGroundLevel(float level) {
            this.level = level;
            return this;
        }

        public Builder setAnimationStyle(int animationStyle) {
            this.animationStyle = animationStyle;
            return this;
        }

        public Builder setViewOnclickListener(ViewInterface listener) {
            this.listener = listener;
            return this;
        }

        /**
         * setView and setViewOnclickListener must come first. The layout id is inflated with no
         * parent, and the listener is called with the view every time.
         */
        public CommonPopupWindow create() {
            View view = LayoutInflater.from(context).inflate(layoutResId, null);
            CommonPopupWindow popupWindow = new CommonPopupWindow(context, view);
            popupWindow.setWidth(width);
            popupWindow.setHeight(height);
            popupWindow.setAnimationStyle(animationStyle);
            popupWindow.level = level;
            listener.getChildView(view, layoutResId);
            return popupWindow;
        }
    }
}
