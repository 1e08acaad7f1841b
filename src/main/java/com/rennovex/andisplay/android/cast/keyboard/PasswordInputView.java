/*
 * EditText that paints its own boxed input: a rounded border split into passwordLength cells by
 * vertical lines, with one typed character drawn per cell. Colors and sizes come from the
 * PasswordInputView styled attributes, with defaults, and each setter stores its value, updates
 * the matching paint where one exists, and invalidates. onTextChanged caches the text and its
 * length so onDraw can place the characters.
 */
package com.rennovex.andisplay.android.cast.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.EditText;

import com.rennovex.andisplay.R;

@SuppressWarnings("unused")
public class PasswordInputView extends EditText {

    private int borderColor;
    private float borderWidth;
    private float borderRadius;
    private int passwordLength;
    private int passwordColor;
    private float passwordWidth;
    private float passwordRadius;
    /**
     * Set in onTextChanged; onDraw draws textLength characters from text.
     */
    private int textLength;
    private String text;

    private Paint passwordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);

        getResources();
        // With float defaults, getDimension returns the default itself, so unset sizes are raw
        // pixels: border 3 wide, radius 6, text paint stroke 50; passwordLength defaults to 6.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PasswordInputView, 0, 0);
        try {
            borderColor = a.getColor(R.styleable.PasswordInputView_borderColor, Color.BLACK);
            borderWidth = a.getDimension(R.styleable.PasswordInputView_borderWidth, 3f);
            borderRadius = a.getDimension(R.styleable.PasswordInputView_borderRadius, 6f);
            passwordLength = a.getInt(R.styleable.PasswordInputView_passwordLength, 6);
            passwordColor = a.getColor(R.styleable.PasswordInputView_passwordColor, Color.BLACK);
            passwordWidth = a.getDimension(R.styleable.PasswordInputView_passwordWidth, 50f);
            passwordRadius = a.getDimension(R.styleable.PasswordInputView_passwordRadius, 50f);
        } finally {
            // Recycled in finally so the TypedArray is released even if a read throws.
            a.recycle();
        }
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(borderColor);

        passwordPaint.setStrokeWidth(passwordWidth);
        passwordPaint.setStyle(Paint.Style.FILL);
        passwordPaint.setColor(passwordColor);
        setSingleLine(true);
    }

    public int getBorderColor() {
        return borderColor;
    }

    public float getBorderRadius() {
        return borderRadius;
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public int getPasswordColor() {
        return passwordColor;
    }

    public int getPasswordLength() {
        return passwordLength;
    }

    public float getPasswordRadius() {
        return passwordRadius;
    }

    public float getPasswordWidth() {
        return passwordWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so characters appear only as drawn below.
        int w = getWidth();
        int h = getHeight();
        RectF rectF = new RectF(0, 0, w, h);
        // borderPaint serves both the outline and the 1-pixel dividers, so color, style and width
        // are set again on each draw.
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        canvas.drawRoundRect(rectF, borderRadius, borderRadius, borderPaint);

        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(1);
        // passwordLength cells need passwordLength - 1 dividers; with w = 600 and length 6 they
        // fall at x = 100, 200, 300, 400 and 500, in integer arithmetic.
        for (int i = 1; i < passwordLength; i++) {
            float startX = w * i / passwordLength;
            float starY = 0;
            float stopX = startX;
            float stopY = h;
            canvas.drawLine(startX, starY, stopX, stopY, borderPaint);
        }

        // Baseline at two thirds of the height and x at half a cell, both in integer arithmetic: h
        // = 90 gives y = 60, w = 600 with 6 cells gives x = 50.
        float y = h * 2 / 3;
        float x = w / this.passwordLength / 2;
        for (int i = 0; i < textLength; i++) {
            // Character i starts 10 pixels left of its cell's center: i = 2 with w = 600 and 6
            // cells gives 200 + 50 - 10 = 240.
            float xi = w * i / passwordLength + x - 10f;
            String textChar = "" + text.charAt(i);
            // Text size is fixed at 50 each draw, independent of the attribute values.
            passwordPaint.setTextSize(50);
            canvas.drawText(textChar, xi, y, passwordPaint);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Caching here keeps onDraw from reading the text each frame; invalidate redraws with the
        // new characters.
        textLength = text.toString().length();
        this.text = text.toString();
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        borderPaint.setColor(borderColor);
        invalidate();
    }

    public void setBorderRadius(float borderRadius) {
        this.borderRadius = borderRadius;
        invalidate();
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    public void setPasswordColor(int passwordColor) {
        this.passwordColor = passwordColor;
        passwordPaint.setColor(passwordColor);
        invalidate();
    }

    /**
     * No paint depends on the length; the next onDraw uses it for dividers and character
     * positions.
     */
    public void setPasswordLength(int passwordLength) {
        this.passwordLength = passwordLength;
        invalidate();
    }

    public void setPasswordRadius(float passwordRadius) {
        this.passwordRadius = passwordRadius;
        invalidate();
    }

    public void setPasswordWidth(float passwordWidth) {
        this.passwordWidth = passwordWidth;
        passwordPaint.setStrokeWidth(passwordWidth);
        invalidate();
    }
}
