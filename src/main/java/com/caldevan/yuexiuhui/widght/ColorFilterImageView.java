/*
 * An image view that darkens itself while a finger is down and restores its colours when the touch
 * ends. The constructors chain to the three-argument one, which installs the touch listener. The
 * listener applies the filter built by changeLight on press, keeps it during moves, and clears it
 * on release, cancel or any other action.
 */
package com.caldevan.yuexiuhui.widght;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class ColorFilterImageView extends AppCompatImageView {
    public ColorFilterImageView(Context context) {
        this(context, null);
    }

    public ColorFilterImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorFilterImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnTouchListener(onTouchListener);        // 设置这个图片的触摸监听事件
    }

    private OnTouchListener onTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {    // 判断触摸的动作
                case MotionEvent.ACTION_DOWN:
                    changeLight();  // 按下了 - 调暗
                    break;
                case MotionEvent.ACTION_UP:
                    setColorFilter(null);   // 手指松开，去掉调暗效果
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_CANCEL:
                    setColorFilter(null);
                    break;
                default:
                    setColorFilter(null);
                    break;
            }

            // Returning false leaves the event unconsumed, so the view's own click and long-click
            // handling still runs after the filter change.
            return false;
        }
    };

    public void changeLight() {   // 设置调暗的效果
        ColorMatrix cMatrix = new ColorMatrix();    // 创建一个颜色矩阵
        // This offset is added to red, green and blue after the identity part of the matrix, and
        // results are clamped to 0..255. A channel at 200 becomes 140, one at 40 becomes 0, and
        // alpha is unchanged.
        int brightness = -60;
        float[] src = new float[]{      // 4x5 颜色矩阵，按行排列
                1, 0, 0, 0, brightness,
                0, 1, 0, 0, brightness,
                0, 0, 1, 0, brightness,
                0, 0, 0, 1, 0
        };
        cMatrix.set(src);   // 设置颜色矩阵的值
        setColorFilter(new ColorMatrixColorFilter(cMatrix));    // 设置颜色矩阵颜色过滤
    }
}
