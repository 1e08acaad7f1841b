/*
 * Draws its image clipped to a circle with an optional coloured ring. The constructor reads the
 * ring colour and width from XML attributes. onDraw turns a bitmap drawable into a circular bitmap
 * via createCircleBitmap and stretches it over the view, while other drawables are drawn unclipped
 * by the base class. One Paint is shared, and onDraw resets it after createCircleBitmap leaves a
 * transfer mode set on it.
 */
package com.rennovex.quickshare.phone.view.customView;

import androidx.annotation.Nullable;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.appcompat.widget.AppCompatImageView;

import com.rennovex.quickshare.phone.R;


public class CircleImageView extends AppCompatImageView {
    //外环的颜色
    public int borderColor;
    //外环的宽度
    public int borderWidth;
    public Paint paint;
    //默认外环颜色
    public static final int DEFAULT_BORDER_COLOR = 0xFF000000;
    //默认外环宽度
    public static final int DEFAULT_BORDER_WIDTH = 0;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //获取自定义属性
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
        //获取外环颜色
        borderColor = a.getColor(R.styleable.CircleImageView_border_color, DEFAULT_BORDER_COLOR);
        //获取外环宽度
        borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, DEFAULT_BORDER_WIDTH);
        //初始化画笔
        paint = new Paint();

        a.recycle();
    }

    //将dp转化为px
    public int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Adds 0.5 before truncating in order to round: 10 dp at density 2.75 gives 27.5 + 0.5 =
        // 28 px.
        return (int) (dp * displayMetrics.density + 0.5);
    }

    public final Bitmap createCircleBitmap(Bitmap bitmap) {
        //创建一个空白的bitmap，拿它作为画布进行操作
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        //使用抗锯齿
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 255, 255, 255);
        //画笔颜色为外环颜色
        paint.setColor(borderColor);
        //获取图片较短的边作为直径
        int diameter = bitmap.getWidth() < bitmap.getHeight() ? bitmap.getWidth() : bitmap.getHeight();
        // The circle sits at (radius, radius) and uses the shorter side, so a 200 by 100 bitmap
        // gets a circle of radius 50 in its left part and transparent pixels elsewhere.
        int radius = diameter / 2;
        //画圆
        canvas.drawCircle(radius, radius, radius - borderWidth, paint);
        //设置相交模式
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // With SRC_IN the bitmap keeps only the pixels where the inner circle, shrunk by
        // borderWidth, was drawn. The later DST_OVER circle goes behind that result, so only the
        // band between the two radii shows borderColor; with the default width 0 no ring appears.
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        //画原始bitmap
        canvas.drawBitmap(bitmap, rect, rect, paint);
        //设置合并模式
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        //画圆
        canvas.drawCircle(radius, radius, radius, paint);
        return output;
    }

    //重写onDraw()，把图片画成圆形
    @Override
    public void onDraw(Canvas canvas) {
        //得到我们设置的图片
        Drawable drawable = getDrawable();
        //将图片画在自己的画布上，其实就是把图片转为bitmap
        if (drawable != null && drawable instanceof BitmapDrawable) {
            Bitmap bp = ((BitmapDrawable) drawable).getBitmap();
            //创建圆形bitmap
            Bitmap circleBitmap = createCircleBitmap(bp);
            Rect src = new Rect(0, 0, circleBitmap.getWidth(), circleBitmap.getHeight());
            // The whole circular bitmap is scaled into the view bounds regardless of the scale
            // type, and a new bitmap is built on every draw.
            Rect dst = new Rect(0, 0, getWidth(), getHeight());
            //重置画笔
            paint.reset();
            //画圆形bitmap
            canvas.drawBitmap(circleBitmap, src, dst, paint);
        } else {
            // A missing drawable, or any drawable that is not a BitmapDrawable, falls back to
            // normal ImageView drawing without clipping.
            super.onDraw(canvas);
        }
    }
}
