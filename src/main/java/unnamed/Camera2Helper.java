/*
 * Runs a Camera2 camera for screen sharing: it opens a device on a background HandlerThread,
 * streams YUV preview frames into an ImageReader, and, while recording, rotates each frame and
 * feeds it to an H.264 encoder whose output goes through onEncoded to ScreenShareController2. A
 * one-slot JPEG reader serves takePicture, and ImageSaver writes each still to DCIM/Camera, then
 * shows it in a dialog. An OrientationEventListener snaps the device angle to 0/90/180/270, which
 * drives frame rotation, encoder width and height, and JPEG orientation, and it rebuilds the
 * encoder under the instance lock that frame encoding also holds. The call order matters: a
 * preview surface must be set before the device opens, because createCaptureSession reads it, and
 * setPreviewSurface reads previewSize, which openCamera assigns.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.utils.DisplayApplication;
import com.rennovex.quickshare.phone.view.activity.PhotoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 封装Camera2相关代码，用于屏幕分享
 */
@RequiresApi(api = 21)
public class Camera2Helper implements Nv12ToH264Encoder.EncoderListener {

    /**
     * Used as case labels in rotateFrame; the other angles there are written as plain numbers.
     */
    public static final int ROTATION_90 = 90;
    public static final int ROTATION_270 = 270;

    /**
     * Upper bounds for the preview-size checks in openCamera; the MIN pair below gives the lower
     * bounds and the fallback size.
     */
    public static final int MAX_PREVIEW_WIDTH = 1920;
    public static final int MAX_PREVIEW_HEIGHT = 1080;

    public static final int MIN_PREVIEW_WIDTH = 1280;
    public static final int MIN_PREVIEW_HEIGHT = 720;

    public static final int MAX_PICTURE_WIDTH = 1920;
    public static final int MAX_PICTURE_HEIGHT = 1080;

    /**
     * Keyed by index 0 to 3 with degree values; the static block fills it and also builds
     * saveDirectory once, when the class loads.
     */
    public static final SparseIntArray ORIENTATION_MAP = new SparseIntArray();

    /**
     * Started by startBackgroundThread, then quit and nulled by stopBackgroundThread; device
     * callbacks, session callbacks, reader listeners and queued encode tasks all run on its
     * looper.
     */
    public HandlerThread backgroundThread;
    // 保存路径
    public static String saveDirectory;

    static {
        ORIENTATION_MAP.append(0, 90);
        ORIENTATION_MAP.append(1, 0);
        ORIENTATION_MAP.append(2, 270);
        ORIENTATION_MAP.append(3, 180);
        saveDirectory = Environment.getExternalStorageDirectory() + "/AAA";
    }

    /**
     * 本地上下文
     */
    public Activity activity;
    /**
     * 控制分享的模块
     */
    public ScreenShareController2 screenShareController;
    public String savedPath;
    /**
     * 相机管理辅助类
     */
    public CameraManager cameraManager;

    /**
     * 相机对象
     */
    public CameraDevice cameraDevice;

    /**
     * Handler on backgroundThread's looper; it is null before openCamera and after closeCamera,
     * and both are replaced together.
     */
    public Handler backgroundHandler;

    /**
     * 当前相机id
     */
    public int cameraId = 0;

    /**
     * Set in onConfigured; the methods that send requests return early while it is null.
     */
    public CameraCaptureSession captureSession;
    public CameraCharacteristics characteristics;
    /**
     * Shared builder that preview, focus, zoom and still capture all mutate; request below is the
     * snapshot actually repeated.
     */
    public CaptureRequest.Builder requestBuilder;
    /**
     * Built once in onConfigured and rebuilt by setZoom; updatePreview and the post-capture
     * callback both resend this exact object.
     */
    public CaptureRequest request;
    public OrientationEventListener orientationListener;
    /**
     * Cached result of the most recent computeTotalRotation call; focusOnPoint reads it right
     * after refreshing it.
     */
    public int totalRotation = 0;
    /**
     * Snapped device angle in degrees (0, 90, 180 or 270) from the orientation listener, not a
     * Display rotation constant.
     */
    public int displayRotation = 0;

    /**
     * 拍照照片的旋转角度
     */
    public int jpegOrientation = 0;

    /**
     * Target of every request and one of the three session outputs; setPreviewSurface or
     * setPreviewDisplay must assign it before onOpened runs createCaptureSession.
     */
    public Surface previewSurface;

    public MediaRecorder mediaRecorder;

    /**
     * 可以支持的数据源的fps范围
     */
    public static Range<Integer>[] fpsRanges;

    /**
     * 相机输出最大的大小
     */
    public Size largestJpegSize;

    /**
     * 适配的预览界面输出的大小尺寸
     */
    public Size previewSize;

    /**
     * YUV_420_888 reader at previewSize holding up to 30 images; it is a target of the repeating
     * request, so every preview frame reaches previewImageListener.
     */
    public ImageReader imageReader;

    /**
     * Holds a single JPEG image; it is a session output but becomes a request target only during
     * takePicture.
     */
    public ImageReader jpegReader;

    /**
     * viewWidth and viewHeight hold the view size passed to openCamera.
     */
    public int viewWidth;

    public int viewHeight;

    public String lastPath;

    public Integer afStateValue;

    /**
     * Replaced by openCamera, restartEncoder and the orientation listener; the last two swap it
     * while holding the instance lock that encoding tasks also take.
     */
    public Nv12ToH264Encoder encoder;

    // 相机放缩
    public int zoomLevel = 1;
    /**
     * Boolean gate read on the background thread for each frame; frames that arrive while it is
     * false are dropped after conversion.
     */
    public Boolean recording = false;

    //屏幕方向
    public int lastOrientation = 0;

    /**
     * Fallback sizes for openCamera; defaultPreviewSize (1280x720 as built here) is the value
     * openCamera finally assigns to previewSize.
     */
    public Size maxPreviewSize = new Size(MAX_PREVIEW_WIDTH, MAX_PREVIEW_HEIGHT);
    public Size defaultPreviewSize = new Size(MIN_PREVIEW_WIDTH, MIN_PREVIEW_HEIGHT);
    public Size maxPictureSize = new Size(MAX_PICTURE_WIDTH, MAX_PICTURE_HEIGHT);

    /**
     * 监听相机状态的回调
     */
    public CameraDevice.StateCallback deviceStateCallback = new CameraDevice.StateCallback() {

        // Runs on backgroundHandler because openCamera passes it; the field must be set first,
        // since createCaptureSession reads cameraDevice rather than the argument.
        @Override
        public void onOpened(@NonNull CameraDevice device) {
            Log.e("NV12ToH264Encoder", "onOpened");
            cameraDevice = device;
            // 相机开启后，开启一个捕获会话
            createCaptureSession();
        }

        // closeCamera here runs on the background thread itself, which is why stopBackgroundThread
        // checks the current thread before joining.
        @Override
        public void onDisconnected(@NonNull CameraDevice device) {
            Log.e("NV12ToH264Encoder", "onDisconnected");
            closeCamera();
        }

        // The error code is only logged; any error goes through the same full teardown as a
        // disconnect.
        @Override
        public void onError(@NonNull CameraDevice device, int error) {
            Log.e("NV12ToH264Encoder", "onError:" + error);
            closeCamera();
        }
    };

    /**
     * Runs on the background thread for each preview image.
     */
    public ImageReader.OnImageAvailableListener previewImageListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader imageReader) {
            // acquireNextImage returns null when no new image is queued, so there is nothing to
            // close in that case.
            Image image = imageReader.acquireNextImage();
            if (image == null) {
                return;
            }

            // The image is closed below, before the posted task runs, so the task works only with
            // the array returned here.
            byte[] nv21 = Nv21Utils.imageToNv21(image, 2);
            // Encoding is queued as a separate message, so this listener returns quickly and the
            // reader's slots keep moving.
            if (isRecording(Camera2Helper.this)) {
                // Each frame is rotated and encoded in order on the camera background thread,
                // after the callback returns to the reader.
                getBackgroundHandler(Camera2Helper.this).post(new Runnable() {
                    @Override
                    public void run() {
                        int rotation = getActivity(Camera2Helper.this).getWindowManager().getDefaultDisplay().getRotation();
                        // 按照角度，对相机预览的数据进行调整
                        synchronized (Camera2Helper.this) {
                            // The lock keeps the orientation listener or restartEncoder from
                            // releasing and replacing the encoder in the middle of an encode; the
                            // angle is read when the task runs, not when the frame arrived.
                            byte[] rotated = rotateData(Camera2Helper.this, getDisplayRotation(Camera2Helper.this), nv21);
                            getEncoder(Camera2Helper.this).encode(rotated);
                        }
                    }
                });
            }
            // Closed on every non-null path, recording or not; the reader holds at most 30 images,
            // and unclosed ones would stop new frames from being acquired.
            image.close();
        }
    };

    /**
     * Hands each JPEG image to a new thread so file I/O stays off the camera thread; ImageSaver
     * owns the image and closes it.
     */
    public ImageReader.OnImageAvailableListener jpegImageListener = new ImageReader.OnImageAvailableListener() {

        @Override
        public void onImageAvailable(ImageReader imageReader) {
            Image image = imageReader.acquireNextImage();
            if (image == null) {
                return;
            }
            // ImageSaver is constructed here on the background thread, so its Handler binds to the
            // background looper.
            new Thread(new ImageSaver(getActivity(Camera2Helper.this), image)).start();
        }
    };

    /**
     * Copies plane 0 of a JPEG Image into a timestamped file under DCIM/Camera, then, after a
     * delay, asks for a preview, a dialog, a toast and a media scan through its own Handler.
     */
    public class ImageSaver implements Runnable {
        public Image image;
        public Context context;

        public ImageSaver(Context context, Image image) {
            this.image = image;
            this.context = context;
        }

        /**
         * Asks the system media scanner to index the single file at path, so the new picture shows
         * up in gallery apps.
         */
        public void scanSavedFile(String path) {
            String scanPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/";
            Intent intentBc = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intentBc.setData(Uri.fromFile(new File(path)));
            context.sendBroadcast(intentBc);
        }

        /**
         * Bound to the looper of the constructing thread; when closeCamera quits that looper with
         * quitSafely before the delay ends, the pending delayed message is dropped.
         */
        public Handler ImageHandler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // Only message code 0 is ever sent, from run below.
                switch (msg.what) {
                    case 0:
                        String bzPath = msg.getData().getString("bzPath");
                        previewMediaPath(Camera2Helper.this, bzPath);
                        onScreenshotSaved(Camera2Helper.this, bzPath);
                        Toast.makeText(getActivity(Camera2Helper.this), getActivity(Camera2Helper.this).getString(R.string.toast_function_activity_sync_desktop_cut_screen_save_label_text) + "\n SavePath: " + bzPath, Toast.LENGTH_LONG).show();
                        scanSavedFile(bzPath);
                        return;
                    default:
                        // Any other what value is treated as a programming error and throws.
                        throw new IllegalStateException("Unexpected value: " + msg.what);
                }
            }
        };

        @Override
        public void run() {
            // A JPEG Image carries the whole compressed file in its single plane, so these bytes
            // are written to disk as they are.
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);

            String bzPath = Environment.getExternalStorageDirectory() + "/DCIM/Camera/BzPicture" + System.currentTimeMillis() + ".jpg";
            File file = new File(bzPath);

            FileOutputStream fileOutputStream = null;
            // Stays false if opening or writing the stream throws, which suppresses the follow-up
            // message.
            boolean written = false;
            try {
                fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(data, 0, data.length);
                written = true;
            } catch (IOException exception) {
                exception.printStackTrace();
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException exception) {
                        exception.printStackTrace();
                    }
                }
                // This is sent from finally, but only when the file was written.
                Message msg = new Message();
                msg.what = 0;
                Bundle bundle = new Bundle();
                bundle.putString("bzPath", bzPath);
                msg.setData(bundle);
                if (written) {
                    // The 1500 ms delay postpones the preview and dialog steps until well after
                    // the file is closed.
                    ImageHandler.sendMessageDelayed(msg, 1500);
                }
                // Closed in finally so the JPEG reader's only slot is freed even after a failed
                // write; otherwise the next still could not be acquired.
                image.close();
            }
        }
    }

    /**
     * Orders sizes by pixel area; the long products stay exact even where int multiplication would
     * overflow, and signum folds the difference to -1, 0 or 1.
     */
    public static class SizeComparator implements Comparator<Size> {

        @Override
        public int compare(Size lhs, Size rhs) {
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
        }
    }

    /**
     * Only gathers the system service and the share controller and builds the orientation
     * listener; the listener stays off until openCamera enables it.
     */
    @TargetApi(23)
    public Camera2Helper(Activity activity) {
        this.activity = activity;
        this.screenShareController = ScreenShareController2.getInstance(activity);
        cameraManager = (CameraManager) this.activity.getSystemService(Context.CAMERA_SERVICE);

        orientationListener = new OrientationEventListener(this.activity) {
            @Override
            public void onOrientationChanged(int i) {
                // Reported when the device lies flat; such readings change nothing.
                if (i == ORIENTATION_UNKNOWN) {
                    return;
                }
                //角度误差范围为10度
                int errr = 10;
                // Snapping: readings from 10 to 350 must lie strictly within 9 degrees of 90, 180
                // or 270, otherwise the reading is ignored, while readings below 10 or above 350
                // count as 0. For example, 95 gives 90, 130 returns early, and 355 gives 0.
                int temp = 0;
                // 将角度归整为0、90、180、270，不在误差范围内的角度忽略
                if (i <= 350 && i >= errr) {
                    if (i > (90 - errr) && i < (90 + errr)) {
                        temp = 90;
                    } else if (i > (180 - errr) && i < (180 + errr)) {
                        temp = 180;
                    } else if (i > (270 - errr) && i < (270 + errr)) {
                        temp = 270;
                    } else {
                        return;
                    }
                }

                // 根据当前相机和屏幕方向设置拍照照片的旋转角度
                if (cameraId == 0) {
                    // Camera 0: 90 gives 180, 180 gives 270, 270 gives 0, near-zero gives 90. The
                    // other camera swaps the 180 and near-zero results to 90 and 270.
                    if (i <= 350 && i >= errr) {
                        if (i > (90 - errr) && i < (90 + errr)) {
                            jpegOrientation = 180;
                        } else if (i > (180 - errr) && i < (180 + errr)) {
                            jpegOrientation = 270;
                        } else if (i > (270 - errr) && i < (270 + errr)) {
                            jpegOrientation = 0;
                        } else {
                            return;
                        }
                    } else {
                        jpegOrientation = 90;
                    }
                } else {
                    if (i <= 350 && i >= errr) {
                        if (i > (90 - errr) && i < (90 + errr)) {
                            jpegOrientation = 180;
                        } else if (i > (180 - errr) && i < (180 + errr)) {
                            jpegOrientation = 90;
                        } else if (i > (270 - errr) && i < (270 + errr)) {
                            jpegOrientation = 0;
                        } else {
                            return;
                        }
                    } else {
                        jpegOrientation = 270;
                    }
                }

                // Updated on every accepted reading, even when the encoder is not rebuilt.
                displayRotation = temp;

                //屏幕方向变化时重新创建H264编码器
                if (temp != getLastOrientation(Camera2Helper.this)) {
                    // The encoder is rebuilt only when the snapped angle differs from the last one
                    // it was built for, because its width and height depend on the angle.
                    synchronized (Camera2Helper.this) {
                        if (encoder != null) {
                            encoder.release();
                        }
                        // The old encoder is released and the new one is sized and given its
                        // listener inside the same lock, so no encode task ever sees an encoder
                        // that is released or half set up.
                        encoder = new Nv12ToH264Encoder();
                        //按当前角度设置编码宽高
                        updateEncoderSize(getDisplayRotation(Camera2Helper.this));
                        encoder.init();
                        encoder.setListener(Camera2Helper.this::onEncoded);
                        // lastOrientation starts at 0, the angle openCamera's first encoder
                        // normally uses, so the first rebuild happens at the first turn away from
                        // 0.
                        setLastOrientation(Camera2Helper.this, temp);
                    }
                }
            }
        };
    }

    /**
     * The static helpers from here to getCaptureSession take the instance explicitly and only
     * forward to a method or read or write one field; the callbacks and inner classes above call
     * them.
     */
    public static byte[] rotateData(Camera2Helper camera2Helper, int rotateOrientation, byte[] nv21) {
        return camera2Helper.rotateFrame(rotateOrientation, nv21);
    }

    public static void configureEncoder(Camera2Helper camera2Helper, int rotateOrientation) {
        camera2Helper.updateEncoderSize(rotateOrientation);
    }

    public static void setEncoder(Camera2Helper camera2Helper, Nv12ToH264Encoder encoder) {
        camera2Helper.encoder = encoder;
    }

    public static void onScreenshotSaved(Camera2Helper camera2Helper, String bzPath) {
        camera2Helper.showCutScreenDialog(bzPath);
    }

    public static void previewMediaPath(Camera2Helper camera2Helper, String bzPath) {
        camera2Helper.loadMediaPreview(bzPath);
    }

    public static void startCaptureSession(Camera2Helper camera2Helper) {
        camera2Helper.createCaptureSession();
    }

    public static void setLastOrientation(Camera2Helper camera2Helper, int temp) {
        camera2Helper.lastOrientation = temp;
    }

    public static Nv12ToH264Encoder getEncoder(Camera2Helper camera2Helper) {
        return camera2Helper.encoder;
    }

    public static int getLastOrientation(Camera2Helper camera2Helper) {
        return camera2Helper.lastOrientation;
    }

    public static Boolean isRecording(Camera2Helper camera2Helper) {
        return camera2Helper.recording;
    }

    public static void setRequest(Camera2Helper camera2Helper, CaptureRequest request) {
        camera2Helper.request = request;
    }

    public static CaptureRequest getRequest(Camera2Helper camera2Helper) {
        return camera2Helper.request;
    }

    public static void setCameraDevice(Camera2Helper camera2Helper, CameraDevice camera) {
        camera2Helper.cameraDevice = camera;
    }

    public static CameraDevice getCameraDevice(Camera2Helper camera2Helper) {
        return camera2Helper.cameraDevice;
    }

    public static CaptureRequest.Builder getRequestBuilder(Camera2Helper camera2Helper) {
        return camera2Helper.requestBuilder;
    }

    public static int getCameraId(Camera2Helper camera2Helper) {
        return camera2Helper.cameraId;
    }

    public static void setDisplayRotation(Camera2Helper camera2Helper, int temp) {
        camera2Helper.displayRotation = temp;
    }

    public static int getDisplayRotation(Camera2Helper camera2Helper) {
        return camera2Helper.displayRotation;
    }

    public static void setJpegOrientation(Camera2Helper camera2Helper, int i) {
        camera2Helper.jpegOrientation = i;
    }

    public static ImageReader getJpegReader(Camera2Helper camera2Helper) {
        return camera2Helper.jpegReader;
    }

    public static Handler getBackgroundHandler(Camera2Helper camera2Helper) {
        return camera2Helper.backgroundHandler;
    }

    public static Activity getActivity(Camera2Helper camera2Helper) {
        return camera2Helper.activity;
    }

    public static void setCaptureSession(Camera2Helper camera2Helper, CameraCaptureSession session) {
        camera2Helper.captureSession = session;
    }

    public static CameraCaptureSession getCaptureSession(Camera2Helper camera2Helper) {
        return camera2Helper.captureSession;
    }

    /**
     * 将NV21数据根据角度进行旋转
     *
     * @param rotation 旋转角度
     * @return 旋转之后的NV21数据
     */
    public final byte[] rotateFrame(int rotation, byte[] nv21) {
        // Case 0 copies the frame for camera 0 and mirrors it for the other camera. 270 is a
        // quarter turn and a half turn, and unlisted angles behave like 0.
        switch (rotation) {
            // previewSize is read at call time, so the frame must have been produced at that same
            // size.
            case 0:
                if (cameraId == 0) {
                    return Nv21Utils.copyNv21(nv21, previewSize.getWidth(), previewSize.getHeight());
                } else {
                    return Nv21Utils.mirrorNv21(nv21, previewSize.getWidth(), previewSize.getHeight());
                }
            // Height and width are passed in swapped order, matching updateEncoderSize, which
            // gives the encoder width = preview height and height = preview width for 90.
            case ROTATION_90:
                return Nv21Utils.rotateNv21(nv21, previewSize.getHeight(), previewSize.getWidth());
            // For 180, camera 0 returns the mirrorNv21 result while the other camera returns
            // copyNv21, the reverse of case 0.
            case 180:
                Nv21Utils.mirrorNv21(nv21, previewSize.getWidth(), previewSize.getHeight());
                if (cameraId == 0) {
                    return Nv21Utils.mirrorNv21(nv21, previewSize.getWidth(), previewSize.getHeight());
                } else {
                    return Nv21Utils.copyNv21(nv21, previewSize.getWidth(), previewSize.getHeight());
                }
            case ROTATION_270:
                return Nv21Utils.mirrorNv21(Nv21Utils.rotateNv21(nv21, previewSize.getHeight(), previewSize.getWidth()),
                        previewSize.getHeight(), previewSize.getWidth());
            // Any angle other than 0, 90, 180 or 270 gets the same treatment as case 0.
            default:
                if (cameraId == 0) {
                    return Nv21Utils.copyNv21(nv21, previewSize.getWidth(), previewSize.getHeight());
                } else {
                    return Nv21Utils.mirrorNv21(nv21, previewSize.getWidth(), previewSize.getHeight());
                }
        }
    }

    //-------------------------------录像数据编码到H264格式------------------------------//

    //按照屏幕旋转角度设置输入到编码H264的NV21大小
    public final void updateEncoderSize(
            int rotateOrientation) {
        // Must run after encoder is assigned and before encoder.init(), as every caller here does.
        // With a 1280x720 preview, 90 or 270 sets width 720 and height 1280, while 0, 180 or any
        // other value keeps 1280x720.
        switch (rotateOrientation) {
            case 0:
                encoder.setHeight(previewSize.getHeight());
                encoder.setWidth(previewSize.getWidth());
                break;
            case 90:
                encoder.setHeight(previewSize.getWidth());
                encoder.setWidth(previewSize.getHeight());
                break;
            case 180:
                encoder.setHeight(previewSize.getHeight());
                encoder.setWidth(previewSize.getWidth());
                break;
            case 270:
                encoder.setHeight(previewSize.getWidth());
                encoder.setWidth(previewSize.getHeight());
                break;
            default:
                encoder.setHeight(previewSize.getHeight());
                encoder.setWidth(previewSize.getWidth());
        }
    }

    /**
     * 创建一个捕获会话
     */
    public final void createCaptureSession() {
        // Every surface used in any later request must be an output of the session, so the JPEG
        // surface is listed here even though only preview and YUV are targeted now.
        List<Surface> surfaces = new ArrayList<>();
        try {
            // 创建捕获请求
            requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);

            // 设置预览界面这个 surface 作为捕获数据的目标
            requestBuilder.addTarget(previewSurface);
            // imageReader 的监听回调在创建的时候已经设置，在这里直接获取它的 surface 使用即可
            requestBuilder.addTarget(imageReader.getSurface());

            // Three outputs are configured: preview, YUV frames and JPEG; takePicture can add the
            // JPEG target later without rebuilding the session.
            surfaces.add(previewSurface);
            surfaces.add(imageReader.getSurface());
            surfaces.add(jpegReader.getSurface());
            // 创建一个捕获会话
            cameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                // Left empty: on failure no session or request is stored, so the preview never
                // starts.
                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                }

                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    // closeCamera may have nulled the device while configuration was pending; the
                    // new session is then not stored or used.
                    if (getCameraDevice(Camera2Helper.this) == null) {
                        return;
                    }
                    setCaptureSession(Camera2Helper.this, session);
                    // 设置自动对焦模式
                    getRequestBuilder(Camera2Helper.this).set(CaptureRequest.CONTROL_AF_MODE,
                            CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                    // 设置自动曝光模式
                    getRequestBuilder(Camera2Helper.this).set(CaptureRequest.CONTROL_AE_MODE,
                            CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                    //设置当前预览帧率
                    int MAX_FPS = 25;
                    Range<Integer> fpsRange = new Range<>(MAX_FPS, MAX_FPS);
                    // The initial 25..25 range is replaced in every branch below, and each branch
                    // writes it into the builder.
                    Range<Integer> finalFpsRange = fpsRange;

                    // 设置相机FPS为帧率上限
                    if (DisplayApplication.shareScreenMode.equals("3")) {
                        // In mode "3", fpsLimit values below 25 are raised to 25; otherwise the
                        // fixed range uses fpsLimit itself, so 15 gives 25..25 and 30 gives
                        // 30..30. Other modes always use 25..25.
                        if (DisplayApplication.fpsLimit < 25) {
                            finalFpsRange = new Range<>(25, 25);
                            Log.e("Camera2Proxy", "cameraFrameRate1:" + 25);
                            getRequestBuilder(Camera2Helper.this).set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE,
                                    finalFpsRange);
                        } else {
                            finalFpsRange = new Range<>(DisplayApplication.fpsLimit, DisplayApplication.fpsLimit);
                            Log.e("Camera2Proxy", "cameraFrameRate2:" + DisplayApplication.fpsLimit);
                            getRequestBuilder(Camera2Helper.this).set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE,
                                    finalFpsRange);
                        }
                    } else {
                        Log.e("Camera2Proxy", "cameraFrameRate4:" + 25);
                        finalFpsRange = new Range<>(25, 25);
                        getRequestBuilder(Camera2Helper.this).set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE,
                                finalFpsRange);
                    }
                    // Later builder edits reach the repeating preview only after request is
                    // rebuilt, as setZoom does.
                    setRequest(Camera2Helper.this, getRequestBuilder(Camera2Helper.this).build());
                    // Starts the repeating request on this session; updatePreview finds both the
                    // session and the builder already set here.
                    updatePreview();
                }

            }, backgroundHandler);

        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens PhotoActivity with the int extra photoActionFlag set to 2; it is reached by tapping
     * the dialog image.
     */
    public void openPhotoActivity() {
        Intent intent = new Intent();
        intent.setClass(activity, PhotoActivity.class);
        intent.putExtra("photoActionFlag", 2);
        activity.startActivity(intent);
    }

    /**
     * 打开相机
     */
    @SuppressLint("MissingPermission")
    public void openCamera(int viewWidth, int viewHeight, Size outputSize) {
        // viewWidth and viewHeight are kept in fields; chooseOptimalSizeForView below receives
        // them as arguments.
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        // Must come first: the readers and openCamera below all deliver callbacks on
        // backgroundHandler.
        startBackgroundThread();
        // From here, orientation changes can rebuild the encoder, even before the device has
        // opened.
        orientationListener.enable();
        try {
            // 获取指定相机的特性
            characteristics = cameraManager.getCameraCharacteristics(Integer.toString(cameraId));
            // Stored in a static field and only logged in this class.
            fpsRanges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
            Log.e("Camera2Proxy", "SYNC_MAX_LATENCY_PER_FRAME_CONTROL:" + Arrays.toString(fpsRanges));
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

            // SurfaceTexture output sizes; element 0 is the reference bound used for a
            // caller-given size.
            Size[] outputSizes = map.getOutputSizes(SurfaceTexture.class);
            //打印相机支持的分辨率
            for (Size str : map.getOutputSizes(SurfaceTexture.class)) {
                Log.e("Camera2Proxy", "supported stream size: " + str.toString());
            }
            // 由于设备的相机支持的尺寸很多，这里选择最大的输出尺寸作为拍摄的尺寸
            largestJpegSize = Collections.max(Arrays.asList(map.getOutputSizes(ImageFormat.JPEG)), new SizeComparator());
            // A caller-given size larger than outputSizes[0] in either dimension is replaced by
            // outputSizes[0]; switchCamera passes the current previewSize here.
            this.previewSize = outputSize;
            if (this.previewSize != null) {
                if (this.previewSize.getWidth() > outputSizes[0].getWidth()
                        || this.previewSize.getHeight() > outputSizes[0].getHeight()) {
                    this.previewSize = outputSizes[0];
                }
            }
            // Reached only with a null outputSize; chooseOptimalSizeForView reads characteristics
            // through computeTotalRotation, which is set above.
            if (this.previewSize == null) {
                Log.e("Camera2Proxy picture size: ", (largestJpegSize.getWidth() + "*" + largestJpegSize.getHeight()));
                // 从相机支持的尺寸列表中选出宽高比和视图最相近的尺寸
                this.previewSize = chooseOptimalSizeForView(
                        outputSizes,//这个是相机支持的分辨率尺寸列表
                        viewWidth,//控件宽
                        viewHeight,//控件高
                        largestJpegSize);//拍照分辨率
            }
            // 判断输出的尺寸与最大尺寸谁大谁小，如果 outputSize 的尺寸比较大，那么就修改为最大的尺寸
            if (this.previewSize.getWidth() > MAX_PREVIEW_WIDTH || this.previewSize.getHeight() > MAX_PREVIEW_HEIGHT) {
                // Range checks against 1920x1080 and 1280x720, applied before the unconditional
                // assignment below.
                this.previewSize = maxPreviewSize;
            }
            if (this.previewSize.getWidth() < MIN_PREVIEW_WIDTH || this.previewSize.getHeight() < MIN_PREVIEW_HEIGHT) {
                this.previewSize = defaultPreviewSize;
            }

            // 最终固定使用默认预览尺寸
            this.previewSize = defaultPreviewSize;
            // From here previewSize is defaultPreviewSize, so both readers, the encoder and any
            // later setPreviewSurface call use that size.
            Log.e("Camera2Proxy", this.previewSize.getWidth() + "*" + this.previewSize.getHeight());

            //加载H264编码类
            encoder = new Nv12ToH264Encoder();
            //获取当前显示角度
            int rotateOrientation = activity.getWindowManager().getDefaultDisplay().getRotation();
            //设置视频编码角度
            updateEncoderSize(displayRotation);
            //初始化H264编码器
            encoder.init();
            // The encoder is sized from displayRotation before init; the listener routes each
            // encoded buffer to onEncoded.
            encoder.setListener(this);


            // ImageReader 中的缓冲区可以同时保留的最大图像数量，
            // 所有的 ImageReader.acquire*() 传递出去的对象 Image 一定要在使用完时通过 image.close() 释放掉，
            // ImagerReader.close() 调用时机就是不再需要重复使用缓冲区了，通常在相机 session 关闭后就可以关掉。
            //画面数量，实时视频的数量
            imageReader = ImageReader.newInstance(
                    this.previewSize.getWidth(),
                    this.previewSize.getHeight(),
                    ImageFormat.YUV_420_888, 30);
            // Frame callbacks share the background thread with device and session callbacks, so
            // they run in order with them.
            imageReader.setOnImageAvailableListener(previewImageListener, backgroundHandler);

            // The still reader uses previewSize, not largestJpegSize, and one slot, so only one
            // still can be pending until ImageSaver closes it.
            jpegReader = ImageReader.newInstance(
                    this.previewSize.getWidth(),
                    this.previewSize.getHeight(),
                    ImageFormat.JPEG, 1);
            // ImageSaver threads are started from this listener, and their Handler binds to this
            // background looper.
            jpegReader.setOnImageAvailableListener(jpegImageListener, backgroundHandler);
            // 打开相机，第一个参数指示打开哪个摄像头，第二个参数 stateCallback 为相机的状态回调接口，
            // 第三个参数用来确定 Callback 在哪个线程执行
            cameraManager.openCamera(Integer.toString(cameraId), deviceStateCallback, backgroundHandler);

        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示截屏大图
     */
    public final void showCutScreenDialog(String bzPath) {
        // Builds a dialog that shows the saved picture and closes itself after a short delay.
        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();

        View view = View.inflate(activity, R.layout.custom_view_show_cut_screen_dialog, null);

        ImageView screenImg = view.findViewById(R.id.show_cut_screen_img);
        // Loaded straight from the saved file path.
        screenImg.setImageURI(Uri.fromFile(new File(bzPath)));

        // Tapping the picture opens PhotoActivity through openPhotoActivity.
        screenImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhotoActivity();
            }
        });

        alertDialog.setView(view);

        Window window = alertDialog.getWindow();
        // A transparent window background leaves only the inflated layout visible.
        window.setBackgroundDrawableResource(android.R.color.transparent);

        Display d = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams wa = window.getAttributes();

        // Height is 80% of the display height; the width keeps the dialog default.
        wa.height = (int) (d.getHeight() * 0.8);
        wa.gravity = Gravity.CENTER;
        window.setAttributes(wa);

        alertDialog.show();

        // The single TimerTask dismisses the dialog 3500 ms after show and then cancels the timer
        // so its thread ends.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                alertDialog.dismiss();
                timer.cancel();
            }
        }, 3500);
    }

    /**
     * Same rebuild sequence as the orientation listener, using the current displayRotation, but
     * lastOrientation is left unchanged.
     */
    public void restartEncoder() {
        synchronized (this) {
            if (encoder != null) {
                encoder.release();
            }
            encoder = new Nv12ToH264Encoder();
            updateEncoderSize(displayRotation);
            encoder.init();
            encoder.setListener(this::onEncoded);
        }
    }

    /**
     * 关闭相机
     */
    public void closeCamera() {
        // Expects an encoder from openCamera; with encoder null, this line throws
        // NullPointerException before anything else is closed.
        encoder.release();
        // Session, then device, then readers: the readers are closed only after nothing can still
        // write into their surfaces.
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }

        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }

        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }

        if (jpegReader != null) {
            jpegReader.close();
            jpegReader = null;
        }

        // Disabled so that a later orientation change cannot rebuild the encoder of a closed
        // camera.
        orientationListener.disable();
        // Last step, because the callbacks above may be running on this thread; switchCamera
        // relies on openCamera to start a fresh one.
        stopBackgroundThread();
    }

    /**
     * 选择录像状态
     *
     * @param state 状态：是否正在录像
     */
    public void setRecording(Boolean state) {
        // Read by previewImageListener for each frame; flipping it starts or stops encoding from
        // the next frame on.
        this.recording = state;
    }

    public final void decodeImageFile(final String bzPath) {
        BitmapFactory.decodeFile(bzPath);
    }

    /**
     * 解码截图图片，或读取视频的第一帧
     */
    public final void loadMediaPreview(final String bzPath) {
        // Null or empty paths do nothing; any path containing ".jpg" is decoded as an image, and
        // everything else goes through MediaMetadataRetriever, reading the frame at 1 microsecond.
        if (bzPath != null && !bzPath.equals("")) {
            if (bzPath.contains(".jpg")) {
                decodeImageFile(bzPath);
            } else {
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                media.setDataSource(bzPath);
                media.getFrameAtTime(1);
            }
        }
    }

    /**
     * 从相机支持的尺寸列表中选取一个与视图宽高比例最接近的尺寸
     *
     * @param sizes        大小尺寸
     * @param viewWidth    视图宽
     * @param viewHeight   视图高
     * @param pictureSizes 拍照的宽高支持
     * @return 截取后的大小
     */
    public final Size chooseOptimalSizeForView(Size[] sizes, int viewWidth, int viewHeight, Size pictureSizes) {
        // 可接受的最小宽高 = 视图宽高
        int minWidth = viewWidth;
        // The view size is the target; getSuitableSize compares only aspect ratios, not minimum
        // dimensions.
        int minHeight = viewHeight;
        // 相机旋转90或270度时，交换宽高
        int totalRotation = computeTotalRotation();
        // Needs characteristics, since computeTotalRotation reads the sensor orientation, so it
        // only works after openCamera has loaded them.
        boolean swappedDimensions = totalRotation == 90 || totalRotation == 270;

        // Example: a 1080x1920 view with total rotation 90 is matched as width 1920, height 1080,
        // in the sensor's landscape frame.
        int width = swappedDimensions ? minHeight : minWidth;
        int height = swappedDimensions ? minWidth : minHeight;
        // 基于设备和图片的显示尺寸，选择最优的预览显示尺寸
        return getSuitableSize(sizes, width, height, pictureSizes);
    }

    /**
     * 设置SurfaceTexture
     */
    public void setPreviewSurface(SurfaceTexture surfaceTexture) {
        // Reads previewSize, so call it after openCamera has chosen it; the buffer size must
        // match, or the preview would be scaled.
        surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
        // 创建相机预览请求的 Surface 对象
        previewSurface = new Surface(surfaceTexture);
    }

    /**
     * 设置 SurfaceHolder
     */
    public void setPreviewDisplay(SurfaceHolder surfaceHolder) {
        // The holder's surface is used unchanged; its buffer size is not set here, unlike
        // setPreviewSurface.
        this.previewSurface = surfaceHolder.getSurface();
    }

    /**
     * 开启后台线程
     */
    public final void startBackgroundThread() {
        // Creates a thread only when one is missing, so repeated calls between stops reuse the
        // running thread.
        if (backgroundThread == null || backgroundHandler == null) {
            backgroundThread = new HandlerThread("CameraBackground");
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());
        }
    }

    /**
     * 更新预览
     */
    public void updatePreview() {
        // Quietly does nothing before onConfigured has stored the session, or after closeCamera.
        if (captureSession == null || requestBuilder == null) {
            return;
        }
        try {
            // 发送相机预览请求
            captureSession.setRepeatingRequest(request, null, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 拍照
     */
    public void takePicture() {
        // Quietly does nothing without an active session, for example before onConfigured or after
        // closeCamera.
        if (captureSession == null || requestBuilder == null) {
            return;
        }
        try {
            // 创建拍照请求
            requestBuilder.addTarget(previewSurface);
            requestBuilder.addTarget(jpegReader.getSurface());
            // The still-capture intent lets the device tune this single frame, and the callback
            // below restores the preview intent.
            requestBuilder.set(CaptureRequest.CONTROL_CAPTURE_INTENT, CaptureRequest.CONTROL_CAPTURE_INTENT_STILL_CAPTURE);
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            requestBuilder.addTarget(imageReader.getSurface());

            // Angle set by the orientation listener, written into the JPEG so the saved file is
            // oriented correctly.
            requestBuilder.set(CaptureRequest.JPEG_ORIENTATION, jpegOrientation);
            // The repeating preview is stopped so the still is the only request in flight; it is
            // restarted in onCaptureCompleted.
            captureSession.stopRepeating();

            // Runs on the background thread once the still has completed, and resumes the preview
            // with the stored request, whose targets do not include the JPEG surface.
            CameraCaptureSession.CaptureCallback SessionCaptureCallback = new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
                    super.onCaptureCompleted(session, request, result);
                    getRequestBuilder(Camera2Helper.this).removeTarget(getJpegReader(Camera2Helper.this).getSurface());
                    getRequestBuilder(Camera2Helper.this).set(CaptureRequest.CONTROL_CAPTURE_INTENT, CaptureRequest.CONTROL_CAPTURE_INTENT_PREVIEW);
                    try {
                        getCaptureSession(Camera2Helper.this).setRepeatingRequest(getRequest(Camera2Helper.this), null, getBackgroundHandler(Camera2Helper.this));
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }
            };

            // The result is delivered on backgroundHandler; the JPEG bytes arrive separately
            // through jpegImageListener.
            captureSession.capture(requestBuilder.build(), SessionCaptureCallback, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止后台线程，释放资源
     */
    public final void stopBackgroundThread() {
        // quitSafely lets messages already due finish, and the join waits for the thread to end;
        // expects a started thread, since backgroundThread is used without a null check.
        backgroundThread.quitSafely();
        // Reached when closeCamera runs from a device callback on this thread; joining itself
        // would block forever, so only the references are cleared.
        if (Thread.currentThread() == backgroundThread) {
            backgroundThread = null;
            backgroundHandler = null;
            return;
        }
        try {
            backgroundThread.join();
            backgroundThread = null;
            backgroundHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止预览
     */
    public void stopPreview() {
        // Stops the repeating request but keeps the session, so updatePreview can resume it.
        if (captureSession == null || requestBuilder == null) {
            return;
        }
        try {
            // 停止预览
            captureSession.stopRepeating();
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 切换摄像头
     */
    public void switchCamera(int width, int height) {
        // XOR with 1 toggles ids 0 and 1; close and reopen rebuild readers, encoder and thread for
        // the new id, keeping the current previewSize.
        cameraId = cameraId ^ 1;
        closeCamera();
        openCamera(width, height, previewSize);
    }

    /**
     * 计算相机的旋转角度
     *
     * @return 旋转角度
     */
    public final int computeTotalRotation() {
        // 获取屏幕的显示方向
        int rotaitonCompensation = displayRotation;
        // Adds 90 to each listed display angle, mod 360; any unlisted value passes through
        // unchanged.
        switch (rotaitonCompensation) {
            case 0:
                rotaitonCompensation = 90;
                break;
            case 90:
                rotaitonCompensation = 180;
                break;
            case 180:
                rotaitonCompensation = 270;
                break;
            case 270:
                rotaitonCompensation = 0;
                break;
        }
        // Unboxed directly, so characteristics must already be loaded by openCamera.
        int sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        // 计算相机当前的旋转角度
        this.totalRotation = (sensorOrientation + rotaitonCompensation + 270) % 360;
        // For the listed angles this reduces to (sensorOrientation + displayRotation) % 360; for
        // example, sensor 90 with display 0 gives (90 + 90 + 270) % 360 = 90.
        return this.totalRotation;
    }

    /**
     * 获取合适的尺寸，基于设备的展示尺寸
     *
     * @param sizes        支持的尺寸列表
     * @param width        要达到的宽
     * @param height       要达到的高
     * @param pictureSizes 图片像素尺寸
     * @return 宽高比最接近的尺寸
     */
    // 这个方法获取的是和设置的宽高比最接近的尺寸
    public final Size getSuitableSize(Size[] sizes, int width, int height, Size pictureSizes) {
        // Ratios are height over width. An exact match returns at once; otherwise the smallest
        // absolute difference wins, and ties keep the earlier size. Example: target 1920x1080
        // gives 0.5625, so 1280x960 (0.75) loses to 1280x720, which is returned as an exact match.
        // An empty array makes sizes[0] throw.
        float aspectRatio = 1f * height / width;//计算出图像最近的宽高比
        // Starting at 10 means the first size with a finite ratio becomes the initial candidate.
        float minAspectDelta = 10f;
        int wideIndex = 0;
        for (int i = 0; i < sizes.length; i++) {
            Size size = sizes[i];

            float curRatio = 1f * size.getHeight() / size.getWidth();
            float deltaRatio = curRatio - aspectRatio;
            if (curRatio == aspectRatio) {
                return sizes[i];
            }
            if (Math.abs(deltaRatio) < minAspectDelta) {
                minAspectDelta = Math.abs(deltaRatio);
                wideIndex = i;
            }
        }
        return sizes[wideIndex];
    }

    /**
     * 设置对焦
     *
     * @param x          x坐标
     * @param y          y坐标
     * @param viewWidth  视图宽
     * @param viewHeight 视图高
     */
    public void focusOnPoint(double x, double y, int viewWidth, int viewHeight) {
        // Needs an opened device and a builder; captureSession is used below without its own
        // check.
        if (cameraDevice == null || requestBuilder == null) {
            return;
        }
        int previewWidth = previewSize.getWidth();
        int previewHeight = previewSize.getHeight();

        // 互换宽高
        if (computeTotalRotation() == 90 || totalRotation == 270) {
            // computeTotalRotation runs first in the condition, so the totalRotation read on its
            // right and later in this method is fresh.
            previewWidth = previewSize.getHeight();
            previewHeight = previewSize.getWidth();
        }
        // 计算需要裁剪的尺寸，使预览尺寸和视图的比例一致，要不然显示会不对称
        double cropWidth = 0;
        double cropHeight = 0;
        double scale;
        // Compares aspect ratios by cross-multiplying. Example: preview 720x1280 against view
        // 1080x1920 gives 1280*1080 = 720*1920, so the else branch sets scale = 1920/1280 = 1.5
        // and cropWidth = 720 - 1080/1.5 = 0.
        if (previewHeight * viewWidth > previewWidth * viewHeight) {
            // 预览比视图更高，按宽度缩放，把上下裁剪掉
            scale = 1.0 * viewWidth / previewWidth;
            cropHeight = previewHeight - viewHeight / scale;
        } else {
            // 预览比视图更宽，按高度缩放，把左右两边裁剪掉
            scale = 1.0 * viewHeight / previewHeight;
            cropWidth = previewWidth - viewWidth / scale;
        }

        // Maps the view coordinate to preview pixels by undoing the scale and adding half the
        // cropped amount; with the numbers above, (540, 960) becomes (360, 640).
        double realX = x / scale + cropWidth / 2f;
        double realY = y / scale + cropHeight / 2f;

        // 按旋转角度换算坐标
        if (90 == totalRotation) {
            // Turns the point back into the sensor's unrotated frame; continuing the example with
            // a 1280x720 preview, (360, 640) becomes (640, 720 - 360) = (640, 360).
            double temp = realX;
            realX = realY;
            realY = previewSize.getHeight() - temp;
        } else if (270 == totalRotation) {
            double temp = realY;
            realY = realX;
            realX = previewSize.getWidth() - temp;
        }

        // The current crop region is preferred so focusing matches the zoom set by setZoom;
        // without one, the full active array is used.
        Rect activeRect = requestBuilder.get(CaptureRequest.SCALER_CROP_REGION);
        if (activeRect == null) {
            activeRect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        }

        int activeWidth = activeRect.width();
        int activeHeight = activeRect.height();

        cropWidth = 0;
        cropHeight = 0;

        // Fits the preview into the crop region. Example: region 4000x3000 with preview 1280x720
        // gives 720*4000 < 1280*3000, so scale = 4000/1280 = 3.125 and cropHeight = (3000 -
        // 2250)/2 = 375; point (640, 360) then maps to (2000, 1500) plus the region's left and
        // top.
        if (previewSize.getHeight() * activeWidth > previewSize.getWidth() * activeHeight) {
            // 预览的宽高比大于裁剪宽高比，说明预览显示的水平方向需要多显示，把左右两边裁剪掉
            scale = 1.0 * activeHeight / previewSize.getHeight();
            cropWidth = (activeWidth - previewSize.getWidth() * scale) / 2f;
        } else {
            // 预览的宽高比小于或等于裁剪宽高比，说明预览显示的垂直方向需要多显示，把上下裁剪掉
            scale = 1.0 * activeWidth / previewSize.getWidth();
            cropHeight = (activeHeight - previewSize.getHeight() * scale) / 2f;
        }

        // 计算相对于成像区域的触摸位置
        double focusCenterX = realX * scale + cropWidth + activeRect.left;
        double focusCenterY = realY * scale + cropHeight + activeRect.top;

        // Each half-size is 5% of the region, so the box spans 10%; for 4000x3000 around (2000,
        // 1500) that is 1800..2200 by 1350..1650 before clamping.
        double halfTouchWidth = activeRect.width() * 0.05;
        double halfTouchHeight = activeRect.height() * 0.05;

        // Each edge is clamped into the region separately, so near a border the box shrinks
        // instead of shifting.
        Rect focusBound = new Rect();

        // 设置点击的区域
        focusBound.left = clamp((int) (focusCenterX - halfTouchWidth), activeRect.left, activeRect.right);
        focusBound.right = clamp((int) (focusCenterX + halfTouchWidth), activeRect.left, activeRect.right);
        focusBound.top = clamp((int) (focusCenterY - halfTouchHeight), activeRect.top, activeRect.bottom);
        focusBound.bottom = clamp((int) (focusCenterY + halfTouchHeight), activeRect.top, activeRect.bottom);

        // One rectangle with maximum weight serves as both the AF and the AE region.
        MeteringRectangle focusAreaTouch = new MeteringRectangle(focusBound, MeteringRectangle.METERING_WEIGHT_MAX);

        requestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{focusAreaTouch});
        requestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{focusAreaTouch});
        // AUTO mode plus a START trigger runs a single focus scan; captureCallback switches back
        // to continuous focus once focus locks.
        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
        requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
        requestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);

        try {
            // Sent as a single capture rather than a repeating one; the START triggers stay in the
            // builder until handleAfState replaces the AF trigger with CANCEL.
            captureSession.capture(requestBuilder.build(),
                    captureCallback, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Watches both partial and final results, so a focus lock is acted on as soon as any result
     * reports it.
     */
    public final CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            handleAfState(result);
        }

        @Override
        public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureResult partialResult) {
            handleAfState(partialResult);
        }

        public final void handleAfState(CaptureResult result) {
            // Results without an AF state are ignored.
            Integer state = result.get(CaptureResult.CONTROL_AF_STATE);
            if (state == null) {
                return;
            }
            // Both locked states count as done, whether focus succeeded or not; the builder then
            // returns to continuous focus and auto-flash exposure, and the preview is resent.
            if (state == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED ||
                    state == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED) {
                getRequestBuilder(Camera2Helper.this).set(
                        CaptureRequest.CONTROL_AF_TRIGGER,
                        CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
                getRequestBuilder(Camera2Helper.this).set(
                        CaptureRequest.CONTROL_AF_MODE,
                        CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                getRequestBuilder(Camera2Helper.this).set(CaptureRequest.CONTROL_AE_MODE,
                        CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                updatePreview();
            }
        }
    };

    /**
     * Null until openCamera assigns it.
     */
    public Size getPreviewSize() {
        return previewSize;
    }

    public void setZoom(boolean zoomIn) {
        // Needs an opened camera, loaded characteristics and a builder; otherwise the call does
        // nothing.
        if (cameraDevice == null || characteristics == null || requestBuilder == null) {
            return;
        }
        // The float maximum is truncated: 4.0 gives 4, and 1.5 gives 1, which makes the crop step
        // 0 so zoom has no effect.
        int maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM).intValue();
        Rect sensorArrayRect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

        // zoomLevel stays within 1..100, one step per call.
        if (zoomIn) {
            if (zoomLevel < 100) {
                zoomLevel++;
            }
        } else if (zoomLevel > 1){
            zoomLevel--;
        }

        // 将可裁剪的宽高分成200份，每级缩放在每一边裁掉一份
        int cropWidth = sensorArrayRect.width() - sensorArrayRect.width() / maxZoom;
        // Example: width 4000 with maxZoom 4 gives 4000 - 1000 = 3000, then 3000/200 = 15 per
        // level; at level 100 each side loses 1500, leaving 1000 = 4000/4, which is the full
        // maximum zoom.
        int cropHeight = sensorArrayRect.height() - sensorArrayRect.height() / maxZoom;
        cropWidth /= 200;
        cropHeight /= 200;

        // 裁剪偏移向下取 4 的整倍数
        int offsetX = cropWidth * zoomLevel;
        int offsetY = cropHeight * zoomLevel;
        // Continuing the example, level 3 gives 45, rounded down to 44.
        offsetX -= offsetX & 3;
        offsetY -= offsetY & 3;
        // The same offset is taken from opposite sides, so the crop stays centred on the active
        // array.
        Rect cropRegion = new Rect(sensorArrayRect.left + offsetX,
                sensorArrayRect.top + offsetY,
                sensorArrayRect.right - offsetX,
                sensorArrayRect.bottom - offsetY);
        requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, cropRegion);
        // Rebuilding request is what makes the new crop reach the repeating preview through
        // updatePreview.
        request = requestBuilder.build();
        updatePreview();
    }

    /**
     * max is checked first, so when min > max the result is max.
     */
    public final int clamp(int x, int min, int max) {
        if (x > max) return max;
        if (x < min) return min;
        return x;
    }

    /**
     * Called through the listener set on each encoder; every encoded buffer is passed unchanged to
     * the share controller.
     */
    @Override
    public void onEncoded(byte[] encData) {
        screenShareController.sendData(encData);
    }

}
