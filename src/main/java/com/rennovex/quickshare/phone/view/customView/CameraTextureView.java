package com.rennovex.quickshare.phone.view.customView;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Size;
import android.view.TextureView;

import com.rennovex.quickshare.phone.view.activity.CameraActivity;

import unnamed.Camera2Helper;

/**
 * CameraActivity's preview: a TextureView that holds the activity's Camera2Helper. Once its
 * surface is there it opens the camera at 720p, CameraActivity's first resolution, and shows the
 * preview on it; when the surface goes the camera is closed. It keeps the preview's proportions.
 */
public class CameraTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    private final Camera2Helper cameraProxy;
    private int ratioWidth;
    private int ratioHeight;

    public CameraTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cameraProxy = new Camera2Helper((Activity) context);
        setSurfaceTextureListener(this);
    }

    public Camera2Helper getCameraProxy() {
        return cameraProxy;
    }

    /** Sizes the view to width:height within the room it is given. */
    public void setAspectRatio(int width, int height) {
        ratioWidth = width;
        ratioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (ratioWidth == 0 || ratioHeight == 0) {
            setMeasuredDimension(width, height);
        } else if (width < height * ratioWidth / ratioHeight) {
            setMeasuredDimension(width, width * ratioHeight / ratioWidth);
        } else {
            setMeasuredDimension(height * ratioWidth / ratioHeight, height);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        cameraProxy.openCamera(width, height, new Size(CameraActivity.WIDTH_720P, CameraActivity.HEIGHT_720P));
        setAspectRatio(cameraProxy.getPreviewSize().getHeight(), cameraProxy.getPreviewSize().getWidth());
        cameraProxy.setPreviewSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        cameraProxy.closeCamera();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
