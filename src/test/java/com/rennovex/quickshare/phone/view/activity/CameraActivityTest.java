package com.rennovex.quickshare.phone.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Looper;
import android.util.Size;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;

import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.controller.service.FunctionShareScreenService;
import com.rennovex.quickshare.phone.testing.Loopback;
import com.rennovex.quickshare.phone.view.customView.CameraTextureView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import unnamed.Camera2Helper;
import unnamed.EventMessage;

/**
 * The camera shared to the box stand-in, from FunctionActivity's camera button. The phone's
 * cameras are Robolectric's camera2 shadows: they open and run a capture session but deliver no
 * pictures, and Robolectric's TextureView gets no surface, so the test hands the view its surface
 * as the system would.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    private Loopback net;
    private ServiceController<FunctionShareScreenService> service;
    private ActivityController<FunctionActivity> function;
    private ActivityController<CameraActivity> camera;

    /** A camera as the phone reports it: preview sizes up to 1080p and a JPEG size. */
    private void addCamera(String id, int sensorOrientation) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, sensorOrientation);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(new Size(1920, 1080)).addOutputSize(new Size(1280, 720))
                .addOutputSize(0x21 /* JPEG, as the camera HAL names it */, new Size(1920, 1080)).build());
        shadowOf(app.getSystemService(CameraManager.class)).addCamera(id, characteristics);
    }

    /** The box screen, then its camera button, then the preview's surface. */
    private CameraActivity openCamera(String... box) throws Exception {
        addCamera("0", 90);
        addCamera("1", 270);
        net = Loopback.box(box);
        Loopback.wifi(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        service = Robolectric.buildService(FunctionShareScreenService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FunctionShareScreenService.class), service.get().onBind(null));
        function = Robolectric.buildActivity(FunctionActivity.class, new Intent(app, FunctionActivity.class)
                .putExtra("deviceIp", "127.0.0.1").putExtra("deviceName", "Box").putExtra("devicePassword", "4711")).setup();
        net.awaitOnMain("control: received authentication type");
        function.get().findViewById(R.id.btn_function_camera).performClick();
        camera = Robolectric.buildActivity(CameraActivity.class, shadowOf(function.get()).getNextStartedActivity()).setup();
        CameraTextureView view = camera.get().findViewById(R.id.camera_view);
        SurfaceTexture surface = new SurfaceTexture(0);
        view.setSurfaceTexture(surface);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 1080, 1920);
        return camera.get();
    }

    private Camera2Helper helper() {
        return ((CameraTextureView) camera.get().findViewById(R.id.camera_view)).getCameraProxy();
    }

    @After
    public void close() {
        if (camera != null) camera.destroy();
        if (function != null) function.destroy();
        if (service != null) service.destroy();
        if (net != null) net.box.close();
    }

    /**
     * The preview runs on camera 0 at 720p; sharing asks the box, which accepts, and a frame of
     * the camera goes through the app's encoder to the box's stream port. The camera shadows give
     * no frames, so the test hands one to the encoder as the preview reader's listener does, and
     * Robolectric's codec shadow stands for the phone's H.264 encoder (it passes the bytes on).
     */
    @Test
    public void previewIsSharedToTheBox() throws Exception {
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720))
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build())
                .build());
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(1280 * 720 * 3 / 2, 1280 * 720 * 3 / 2, (in, out) -> out.put(in)));
        CameraActivity screen = openCamera("--name", "Box", "--id", "b1");
        Loopback.until(() -> helper().captureSession != null);
        assertEquals("0", helper().cameraDevice.getId());
        assertEquals(new Size(1280, 720), helper().getPreviewSize());

        screen.findViewById(R.id.ib_camera_take_video).performClick();
        net.awaitOnMain("control: received share request: accepted");
        byte[] frame = new byte[1280 * 720 * 3 / 2];
        // an encoder's first answer is its output format; the frame comes out on the next call
        for (int i = 0; i < 2; i++) {
            Camera2Helper.getEncoder(helper()).encode(Camera2Helper.rotateData(helper(), 0, frame));
        }
        net.awaitOnMain("screen: frame 1 (" + (frame.length + 24) + " bytes)");
        Loopback.until(() -> screen.findViewById(R.id.ib_camera_photo_album).getVisibility() == View.GONE);
    }

    @Test
    public void switchAndResolutionReopenTheCamera() throws Exception {
        CameraActivity screen = openCamera("--name", "Box", "--id", "b1");
        Loopback.until(() -> helper().captureSession != null);

        screen.findViewById(R.id.toolbar_ib_camera_switch).performClick();
        Loopback.until(() -> helper().cameraDevice != null && helper().cameraDevice.getId().equals("1"));

        screen.findViewById(R.id.tv_camera_clear).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        items.performItemClick(null, 2, 0);
        assertEquals("1080P", ShadowToast.getTextOfLatestToast());
        assertEquals(1080, helper().viewWidth);
        assertEquals(1920, helper().viewHeight);
        Loopback.until(() -> helper().captureSession != null && helper().cameraDevice.getId().equals("1"));
    }

    /**
     * The camera shadows take no picture, so the test hands the helper's saver the JPEG still as
     * its reader's listener does.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoIsSavedAndOpensThePhotos() throws Exception {
        CameraActivity screen = openCamera("--name", "Box", "--id", "b1");
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        assertTrue(folder.mkdirs());
        Loopback.until(() -> helper().captureSession != null);
        screen.findViewById(R.id.ib_camera_take_photo).performClick();

        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, picture);
        byte[] jpeg = picture.toByteArray();
        helper().new ImageSaver(screen, still(jpeg)).run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(jpeg, Files.readAllBytes(saved[0].toPath()));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(saved[0].getPath()));

        ShadowDialog.getLatestDialog().findViewById(R.id.show_cut_screen_img).performClick();
        Intent photos = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.rennovex.quickshare.phone.view.activity.PhotoActivity", photos.getComponent().getClassName());
        assertEquals(2, photos.getIntExtra("photoActionFlag", 0));
    }

    @Test
    public void leavingTheScreenStopsTheShare() throws Exception {
        CameraActivity screen = openCamera("--name", "Box", "--id", "b1");
        Loopback.until(() -> helper().captureSession != null);
        screen.findViewById(R.id.ib_camera_take_video).performClick();
        net.awaitOnMain("control: received share request: accepted");

        screen.findViewById(R.id.toolbar_ib_camera_close).performClick();
        assertTrue(screen.isFinishing());
        camera.pause().stop().destroy();
        camera = null;
        net.awaitOnMain("control: received stop sharing");
    }

    /** While the camera is shared the box asks for its code: the camera screen asks the user. */
    @Test
    public void boxCodeIsAskedOnTheCameraScreen() throws Exception {
        CameraActivity screen = openCamera("--name", "Box", "--id", "b1", "--password", "4711");
        net.awaitOnMain("control: received authentication with \"4711\": accepted");
        Loopback.until(() -> helper().captureSession != null);
        screen.findViewById(R.id.ib_camera_take_video).performClick();
        net.awaitOnMain("control: received share request: accepted");

        EventMessage askForCode = new EventMessage();
        askForCode.type = 4;
        EventBus.getDefault().post(askForCode);
        shadowOf(Looper.getMainLooper()).idle();
        net.awaitOnMain("control: received stop sharing");
        EditText code = ShadowDialog.getLatestDialog().findViewById(R.id.authentication_input_edit);
        code.setText("4711");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        net.awaitOnMain("control: received authentication with \"4711\": accepted");
    }

    /** A JPEG still as the camera's reader hands it out: one plane holding the file's bytes. */
    private static Image still(byte[] jpeg) {
        Image.Plane plane = new Image.Plane() {
            @Override public int getRowStride() { return 0; }
            @Override public int getPixelStride() { return 0; }
            @Override public ByteBuffer getBuffer() { return ByteBuffer.wrap(jpeg); }
        };
        return new Image() {
            @Override public int getFormat() { return ImageFormat.JPEG; }
            @Override public int getWidth() { return 1280; }
            @Override public int getHeight() { return 720; }
            @Override public long getTimestamp() { return 0; }
            @Override public int getTransform() { return 0; }
            @Override public int getScalingMode() { return 0; }
            @Override public Plane[] getPlanes() { return new Plane[]{plane}; }
            @Override public void close() { }
        };
    }
}
