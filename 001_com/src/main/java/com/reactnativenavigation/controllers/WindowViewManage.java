/*
 * Shows one floating overlay window above other apps, built around a view supplied by the caller,
 * and moves that window as the user drags it. showFloatView wraps the view in a DraggableLayout
 * and adds it to the WindowManager. renderWindow resizes or moves the window, and hideFloatView
 * removes it. All of these share flowView, floatBallParams and isShowing, so renderWindow and
 * hideFloatView do nothing until a showFloatView call has succeeded. During a drag,
 * DraggableLayout rewrites the same floatBallParams, and after a drag it saves the final position
 * to winX/winY and SharedPreferences.
 */
package com.reactnativenavigation.controllers;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.reactnativenavigation.utils.SharedPreferencesUtils;
import com.reactnativenavigation.utils.ViewUtils;

import java.lang.reflect.Field;

public class WindowViewManage {

    /**
     * The single shared instance, created by the first getInstance call; the context passed on
     * later calls is ignored.
     */
    private static WindowViewManage manager;

    /**
     * Describes the current overlay window; drags and renderWindow change it in place and apply it
     * again, and it is null while nothing is shown.
     */
    private WindowManager.LayoutParams floatBallParams;
    private LinearLayout flowView;

    private WindowManager windowManager;
    private Context context;
    /**
     * Set before addView, so a second showFloatView call while shown is ignored rather than adding
     * a second window.
     */
    private boolean isShowing = false;

    //活动画窗X坐标
    public float winX = 0;

    //活动画窗Y坐标
    public float winY = 0;

    /**
     * The WindowManager is taken once from the context given here and used for every later add,
     * update and remove.
     */
    private WindowViewManage(Context context){
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static WindowViewManage getInstance(Context context){
        if (manager == null) {
            manager = new WindowViewManage(context);
        }
        return manager;
    }

    /**
     * Uses a fixed 300 by 300 pixel window at offset 0,0 from the top-left corner;
     * FLAG_NOT_FOCUSABLE keeps key input going to whatever window is behind.
     */
    public void showFloatView(View view){

        if(!isShowing){

            //悬浮球所在的布局
            System.out.println("--------------showFloatView");

            isShowing = true;
            LinearLayout linearLayout = new DraggableLayout(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.addView(view);
            flowView = linearLayout;


            //指定一下悬浮球的高度和宽度
            floatBallParams = new WindowManager.LayoutParams();
            floatBallParams.width = 300;
            floatBallParams.height = 300;
            floatBallParams.gravity = Gravity.LEFT | Gravity.TOP;
            // From API 26 (O), an app overlay must use TYPE_APPLICATION_OVERLAY; older releases
            // get TYPE_TOAST here.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                floatBallParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
            else {
                floatBallParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
            floatBallParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            floatBallParams.format = PixelFormat.RGBA_8888;

            windowManager.addView(flowView,floatBallParams);

        }

    }

    /**
     * The size and position arguments are pixel values, written into the window params unchanged.
     */
    public void showFloatView(View view,final int width, final int height, final int left, final int top,final int gravity){

        if(!isShowing){

            //悬浮球所在的布局
            isShowing = true;
            LinearLayout linearLayout = new DraggableLayout(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.addView(view);
            flowView = linearLayout;


            //指定一下悬浮球的高度和宽度
            floatBallParams = new WindowManager.LayoutParams();
            floatBallParams.width = width;
            floatBallParams.height = height;
            floatBallParams.x = left;
            floatBallParams.y = top;
            // With LEFT|TOP gravity, x and y are measured from the top-left of the screen, and the
            // drag code in DraggableLayout relies on this.
            floatBallParams.gravity = Gravity.LEFT | Gravity.TOP;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                floatBallParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
            else {
                floatBallParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            // FLAG_NOT_TOUCH_MODAL passes touches outside the window to the windows behind it.
            floatBallParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            floatBallParams.format = PixelFormat.RGBA_8888;

            Log.e("TAG", "showFloatView::" + flowView+"----par---"+ floatBallParams);
            windowManager.addView(flowView,floatBallParams);

        }
    }

    /**
     * Clearing floatBallParams and flowView means the next showFloatView builds a new wrapper and
     * new params.
     */
    public void hideFloatView(){
        if(flowView != null && isShowing){
            System.out.println("--------------hideFloatView");

            isShowing = false;
            floatBallParams = null;
            windowManager.removeView(flowView);
            flowView = null;
        }
    }

    //恢复占位view的宽和高
    public void renderWindow(int width, int height, int left, int top) {
        // width and height arrive in dp and become pixels, but left and top are used as pixels.
        if(flowView != null && isShowing){
            width = (int)ViewUtils.convertDpToPixel(width);
            height = (int)ViewUtils.convertDpToPixel(height);

            // If both left and top are negative, x stays as it is and y shifts by half the height
            // change, so the vertical centre holds. For example, growing from 300 to 400 px lowers
            // y by 50.
            if (left < 0
                    && top < 0) {
                floatBallParams.y -= (height - floatBallParams.height) / 2;
            }else{
                floatBallParams.x = left;
                // Otherwise the window moves to left, and y is top minus half the height change,
                // so top marks where the old top edge sat relative to the new centre.
                floatBallParams.y = top -  (height - floatBallParams.height) / 2;
            }

            floatBallParams.width = width;
            floatBallParams.height = height;

            // The new params take effect by removing the same view and adding it back with them.
            windowManager.removeView(flowView);
            windowManager.addView(flowView,floatBallParams);

        }
    }

    //初始化一下Ball控件触摸以及点击事件
    private void init() {

        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            float startX;
            float startY;
            float tempX;
            float tempY;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                System.out.println("--------------onTouch");

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //获取初始位置
                        startX = event.getRawX();
                        startY = event.getRawY();

                        tempX = event.getRawX();
                        tempY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:

                        // The window moves by the distance since the last event, and then the
                        // start point resets, so each delta is applied once.
                        float dx = event.getRawX() - startX;
                        float dy = event.getRawY() - startY;
                        floatBallParams.x += dx;
                        floatBallParams.y += dy;
                        windowManager.updateViewLayout(flowView,floatBallParams);

                        //将初始位置设置为当前位置
                        startX = event.getRawX();
                        startY = event.getRawY();

                        break;
                }
                // Returning false lets the view's click handling still receive the events.
                return false;
            }
        };


        View.OnClickListener clickListener = new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                System.out.println("--------------clickListener");

            }
        };


        //将监听器设置到悬浮球控件上
        flowView.setOnClickListener(clickListener);
    }

    /**
     * 2.获取屏幕的宽度
     */

    public int getScreenWidth(){
        // Reads the pixel size of the default display through getSize.
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size.x;
    }

    /**
     * 3.获取屏幕的高度
     */
    public int getScreenHeight(){
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return  size.y;
    }

    /**
     * 4.获取通知栏的高度
     */
    public int getStatusHeight(){
        // Reads the status_bar_height dimen id through reflection on the internal resource class;
        // any failure along the way returns 0.
        int statusHeight = 0;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object o = clazz.newInstance();
            Field field = clazz.getField("status_bar_height");
            int temp = Integer.parseInt(field.get(o).toString());
            statusHeight = context.getResources().getDimensionPixelSize(temp);

        } catch (Exception e) {
        }
        return  statusHeight;
    }




    /**
     * An inner class, so it changes the outer floatBallParams and flowView directly as the finger
     * moves.
     */
    class DraggableLayout extends android.widget.LinearLayout {
        float downX;
        float downY;

        public DraggableLayout(Context context) {
            super(context);

        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates are used so the window's own movement does not shift
                    // the reference point.
                    downX = event.getRawX();
                    downY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float moveX = event.getRawX();
                    float moveY = event.getRawY();
                    //移动距离
                    float spaceX = Math.abs(moveX - downX);
                    float spaceY = Math.abs(moveY - downY);
                    // Movement of 10 px or less on both axes leaves the position unchanged. Past
                    // that, the window centres on the finger: a raw x of 500 with width 300 gives
                    // x = 350.
                    if (spaceX > 10 || spaceY > 10){

                        floatBallParams.x = (int) event.getRawX()
                                - floatBallParams.width / 2;
                        floatBallParams.y = (int) event.getRawY()
                                - floatBallParams.height / 2;

                    }
                    // The layout update runs on every move, including moves still inside the 10 px
                    // threshold.
                    windowManager.updateViewLayout(flowView,floatBallParams);
                    break;
                case MotionEvent.ACTION_UP:
                    // winX and winY take the final window position on every release, including
                    // plain taps.
                    winX = (float) floatBallParams.x;
                    winY = (float) floatBallParams.y;

                    float upX = event.getRawX();
                    float upY = event.getRawY();
                    float spaceUpX = Math.abs(upX - downX);
                    float spaceUpY = Math.abs(upY - downY);
                    // After a drag, the position is stored and the children get a cancel instead of
                    // the up event, so no click fires and no press stays. A release within 10 px
                    // passes through as a normal tap.
                    if (spaceUpX > 10 || spaceUpY > 10){

                        // Both values are stored as floats under these keys, and only after a real
                        // drag.
                        SharedPreferencesUtils.setParam(context, "VoiceBallLeft", winX);
                        SharedPreferencesUtils.setParam(context, "VoiceBallTop", winY);

                        event.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(event);
                        return true;

                    }

                    break;
            }
            return super.dispatchTouchEvent(event);
        }
    }
}
