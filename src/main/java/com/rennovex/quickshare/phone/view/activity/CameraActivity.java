/*
 * Portrait camera screen built on the Camera2Helper taken from its CameraTextureView. It shows a
 * preview and lets the user switch cameras, take photos, open the album, pick a resolution from a
 * popup, and toggle between a recording session and projection through ScreenShareController2.
 * EventBus events, delivered on the main thread, drive the same transitions from outside:
 * resolution fallback, authentication dialogs, button appearance and closing. The recording flag,
 * selectedClearId, the static runningActivity, FunctionActivity.cameraLaunched and the
 * DisplayApplication tuning fields make up the state that clicks and events share.
 */
package com.rennovex.quickshare.phone.view.activity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.view.ContextThemeWrapper;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Size;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.utils.App;
import com.rennovex.quickshare.phone.utils.DisplayApplication;
import com.rennovex.quickshare.phone.view.customView.CameraTextureView;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.Camera2Helper;
import unnamed.BusEvent;
import unnamed.ScreenShareController2;
import unnamed.CastDialog;
import unnamed.ViewUtils;

public class CameraActivity extends BaseActivity implements View.OnClickListener {
    private CameraTextureView cameraView;
    private ImageButton closeButton, switchButton, takePhotoButton, photoAlbumButton, takeVideoButton;
    private TextView clearLabel;

    private RelativeLayout returnLayout;
    private Camera2Helper cameraProxy;
    /**
     * Chooses which branch the take-video button runs. It is set true when a session starts and
     * false whenever the code falls back to projection.
     */
    private boolean recording = false;
    private ScreenShareController2 cameraPresenter;
    private CastDialog waitAuthDialog;
    /**
     * Set to the newest instance in onCreate, and cleared in onDestroy only if it still points at
     * the instance being destroyed.
     */
    public static Activity runningActivity;
    public static final int WIDTH_720P = 1280;
    public static final int HEIGHT_720P = 720;
    public static final int WIDTH_1080P = 1920;
    public static final int HEIGHT_1080P = 1080;
    private CastDialog authDialog;
    public static final int ORIENTATION_PORTRAIT   = 1;
    public static final int DEFAULT_MODE 			= ORIENTATION_PORTRAIT;
    private Size size720p = new Size(WIDTH_720P,HEIGHT_720P);
    private Size size1080p = new Size(WIDTH_1080P,HEIGHT_1080P);

    private CameraActivity activity;
    /**
     * Menu item checked when the resolution popup opens. The popup updates it, and bus event 703
     * sets it back to 720p.
     */
    private int selectedClearId = R.id.camera_clear_720p;

    /**
     * Must run after setContentView because every view is looked up in that layout. cameraProxy
     * comes from the texture view, so all camera calls here go through the view's own helper.
     */
    private void initViews() {
        activity = this;
        cameraPresenter = ScreenShareController2.getInstance(this);
        App.setAppContext(this);
        returnLayout = (RelativeLayout) findViewById(R.id.rl_camera_return);
        returnLayout.setOnClickListener(this);
        closeButton = (ImageButton) findViewById(R.id.toolbar_ib_camera_close);
        closeButton.setOnClickListener(this);
        switchButton = (ImageButton) findViewById(R.id.toolbar_ib_camera_switch);
        switchButton.setOnClickListener(this);
        takePhotoButton = (ImageButton) findViewById(R.id.ib_camera_take_photo);
        takePhotoButton.setOnClickListener(this);
        photoAlbumButton = (ImageButton) findViewById(R.id.ib_camera_photo_album);
        photoAlbumButton.setOnClickListener(this);
        takeVideoButton = (ImageButton) findViewById(R.id.ib_camera_take_video);
        takeVideoButton.setOnClickListener(this);
        clearLabel = findViewById(R.id.tv_camera_clear);
        clearLabel.setOnClickListener(this);
        cameraView = (CameraTextureView) findViewById(R.id.camera_view);
        cameraProxy = cameraView.getCameraProxy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        runningActivity = this;
        // Portrait is forced here, which is why the preview's height and width are swapped
        // whenever the view's aspect ratio is set below.
        setRequestedOrientation(DEFAULT_MODE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_camera);
        ViewUtils.adaptContentView(findViewById(android.R.id.content));
        // Registered here and unregistered at the start of onDestroy, so bus events reach this
        // instance only while it is alive.
        EventBus.getDefault().register(this);
        initViews();
    }

    @SuppressLint("RestrictedApi")
    public final void showClearMenu(View view) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        if("huawei".equalsIgnoreCase(Build.MANUFACTURER)){
            new ContextThemeWrapper(activity, R.style.NoPopupAnimation);
        }
        // The popup is rebuilt on each call, so the checked item is restored from selectedClearId
        // every time it opens.
        PopupMenu popup = new PopupMenu(this,view);
        popup.getMenuInflater().inflate(R.menu.menu_camera_clear,popup.getMenu());

        Menu menu = popup.getMenu();
        MenuItem item = menu.findItem(selectedClearId);
        item.setChecked(true);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String info = "清晰度选项：";
                info+=item.getTitle();
                if (item.getItemId() == R.id.camera_clear_1080p) {
                    selectedClearId = R.id.camera_clear_1080p;
                    //选择1080p
                    Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();

                    // Each resolution choice uses the same order. Close the camera, reopen it,
                    // read the preview size that openCamera settled on, size the view, then attach
                    // the surface. The preview size must be read after openCamera so it reflects
                    // the new configuration.
                    cameraProxy.closeCamera();
                    // The short side goes first and the long side second, while the Size keeps
                    // landscape order. For 1080p that is openCamera(1080, 1920, Size(1920, 1080)).
                    cameraProxy.openCamera(HEIGHT_1080P,WIDTH_1080P,size1080p);
                    int pWidth = cameraProxy.getPreviewSize().getWidth();
                    int pHeight = cameraProxy.getPreviewSize().getHeight();

                    // A 1920x1080 preview is passed as (1080, 1920) to match the portrait layout.
                    cameraView.setAspectRatio(pHeight, pWidth);
                    cameraProxy.setPreviewSurface(cameraView.getSurfaceTexture());
                    return true;
                } else if (item.getItemId() == R.id.camera_clear_720p) {
                    selectedClearId = R.id.camera_clear_720p;
                    //选择720p
                    Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();

                    cameraProxy.closeCamera();
                    cameraProxy.openCamera(HEIGHT_720P,WIDTH_720P,size720p);
                    int pWidth = cameraProxy.getPreviewSize().getWidth();
                    int pHeight = cameraProxy.getPreviewSize().getHeight();
                    cameraView.setAspectRatio(pHeight, pWidth);
                    cameraProxy.setPreviewSurface(cameraView.getSurfaceTexture());
                    return true;
                }else if (item.getItemId() == R.id.camera_clear_auto) {
                    selectedClearId = R.id.camera_clear_auto;
                    //选择自动
                    int width = getWindowManager().getDefaultDisplay().getWidth();
                    int height = getWindowManager().getDefaultDisplay().getHeight();
                    Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();

                    cameraProxy.closeCamera();
                    cameraProxy.openCamera(width,height,null);
                    int pWidth = cameraProxy.getPreviewSize().getWidth();
                    int pHeight = cameraProxy.getPreviewSize().getHeight();
                    cameraView.setAspectRatio(pHeight, pWidth);
                    cameraProxy.setPreviewSurface(cameraView.getSurfaceTexture());
                    return true;
                }

                // Any other item is not handled here, and false reports that to the popup.
                return false;
            }
        });
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {

            @Override
            public void onDismiss(PopupMenu menu) {
            }
        });
        popup.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_camera_return||v.getId()==R.id.toolbar_ib_camera_close) {
            finish();
        } else if (v.getId() == R.id.toolbar_ib_camera_switch) {
            // These dimensions are read after switchCamera, so the aspect ratio set below comes
            // from the camera in use after the switch.
            cameraProxy.switchCamera(cameraView.getWidth(),cameraView.getHeight());
            int width = cameraProxy.getPreviewSize().getWidth();
            int height = cameraProxy.getPreviewSize().getHeight();
            // Swapped the same way as in the resolution menu, so a 1280x720 preview becomes (720,
            // 1280).
            cameraView.setAspectRatio(height, width);
            cameraProxy.setPreviewSurface(cameraView.getSurfaceTexture());
            // updatePreview runs after the new surface is attached, so the preview restarts on the
            // switched camera.
            cameraProxy.updatePreview();
        } else if (v.getId() == R.id.ib_camera_take_photo) {
            cameraProxy.takePicture();
        } else if (v.getId() == R.id.ib_camera_photo_album) {
            cameraProxy.openPhotoActivity();
        } else if (v.getId() == R.id.ib_camera_take_video) {
            // When recording, the button drops back to projection and resets the frame limit to
            // 25, the thread count to 4 and the buffer size to 4000000. When not recording, it
            // restarts the encoder, flags the helper as recording and starts a session.
            if (recording) {
                FunctionActivity.cameraLaunched = true;
                cameraPresenter.startProjection();
                DisplayApplication.fpsLimit =  25;
                DisplayApplication.threadCount = 4;
                DisplayApplication.bufferSize = 4000000;
                recording = false;
                cameraProxy.setRecording(false);
                DisplayApplication.fpsLimit =  25;
                DisplayApplication.threadCount = 4;
                DisplayApplication.bufferSize = 4000000;
            } else {
                FunctionActivity.cameraLaunched = true;
                cameraProxy.restartEncoder();
                recording = true;
                cameraProxy.setRecording(true);
                cameraPresenter.startSession();
                cameraProxy.updatePreview();
            }
        }else if (v.getId() == R.id.tv_camera_clear){

            // showClearMenu declares checked exceptions, so they must be caught here. On any of
            // them the trace is printed and no menu appears.
            try {
                showClearMenu(clearLabel);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(BusEvent busEvent) {
        switch (busEvent.getCode()) {
            // Code 703 forces the camera back to 720p through the same close, reopen and resize
            // sequence as the menu, and marks 720p as the checked item.
            case 703: {
                selectedClearId = R.id.camera_clear_720p;
                Log.e(CameraActivity.class.getSimpleName(), "摄像头自动调整编码参数");
                cameraProxy.closeCamera();
                cameraProxy.openCamera(HEIGHT_720P,WIDTH_720P,size720p);
                int pWidth = cameraProxy.getPreviewSize().getWidth();
                int pHeight = cameraProxy.getPreviewSize().getHeight();
                cameraView.setAspectRatio(pHeight, pWidth);
                cameraProxy.setPreviewSurface(cameraView.getSurfaceTexture());
            }
            break;
            // Code 1101 stops recording and returns to projection, then shows an input dialog.
            // Confirm sends the typed text through sendCommand and empties the field, and cancel
            // only dismisses. Touching outside does not cancel the dialog.
            case 1101:{
                FunctionActivity.cameraLaunched = true;
                cameraPresenter.startProjection();
                DisplayApplication.fpsLimit =  25;
                DisplayApplication.threadCount = 4;
                DisplayApplication.bufferSize = 4000000;
                recording = false;
                cameraProxy.setRecording(false);
                DisplayApplication.fpsLimit =  25;
                DisplayApplication.threadCount = 4;
                DisplayApplication.bufferSize = 4000000;
                authDialog = new CastDialog(1, this,
                        getString(R.string.input_authentication_title),
                        getString(R.string.input_authentication_title), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText editText = (EditText) authDialog.findViewById(R.id.authentication_input_edit);
                        String input = editText.getText().toString();
                        authDialog.dismiss();
                        cameraPresenter.sendCommand(editText.getText().toString());
                        editText.setText("");
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        authDialog.dismiss();
                    }
                }, getString(R.string.confirm_btn_title),
                        getString(R.string.cancel_btn_title), false);
                authDialog.consumeBackKey();
                authDialog.setCanceledOnTouchOutside(false);
                authDialog.show();
            }
            break;
            case 1001: {
                // Unboxing cast, so the event data must be an Integer. 0 closes any wait dialog
                // and shows a failure toast. -1 returns to projection and shows a wait dialog. Any
                // other value, such as 1, closes the wait dialog and starts a session like the
                // take-video button.
                int authResult = (int) busEvent.getData();
                switch (authResult) {
                    default:
                        if (null != waitAuthDialog) {
                            waitAuthDialog.dismiss();
                            waitAuthDialog = null;
                        }

                        FunctionActivity.cameraLaunched = true;
                        cameraProxy.restartEncoder();
                        recording = true;
                        cameraProxy.setRecording(true);
                        cameraPresenter.startSession();
                        cameraProxy.updatePreview();
                        break;
                    case 0:
                        if (null != waitAuthDialog) {
                            waitAuthDialog.dismiss();
                            waitAuthDialog = null;
                        }
                        Toast.makeText(this, getString(R.string.wait_authorize_failed_label_text), Toast.LENGTH_SHORT).show();
                        break;
                    case -1:
                        FunctionActivity.cameraLaunched = true;
                        cameraPresenter.startProjection();
                        DisplayApplication.fpsLimit =  25;
                        DisplayApplication.threadCount = 4;
                        DisplayApplication.bufferSize = 4000000;
                        recording = false;
                        cameraProxy.setRecording(false);
                        DisplayApplication.fpsLimit =  25;
                        DisplayApplication.threadCount = 4;
                        DisplayApplication.bufferSize = 4000000;
                        waitAuthDialog = new CastDialog(this,
                                getString(R.string.custom_dialog_title_wait_authorize_tips_label_text),
                                1,
                                getString(R.string.custom_dialog_content_wait_authorize_tips_label_text),
                                getString(R.string.custom_dialog_cancel_button_wait_authorize_tips_label_text),
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        waitAuthDialog.dismiss();
                                        waitAuthDialog = null;
                                        // Leaving the wait dialog also asks the presenter for a
                                        // key frame. waitAuthDialog is nulled so the other
                                        // branches see that no dialog is showing.
                                        cameraPresenter.requestKeyFrame();
                                    }
                                },
                                false
                        );
                        waitAuthDialog.consumeBackKey();
                        waitAuthDialog.setCanceledOnTouchOutside(false);
                        waitAuthDialog.show();
                        break;

                }

            }
            break;
            // Code 708 shows the recording state: the video button switches to the camera_yes
            // background and the photo and album buttons are hidden. Code 709 restores them. Code
            // 701 closes the screen.
            case 708:
            {
                takeVideoButton.setBackgroundResource(R.drawable.camera_yes);
                takePhotoButton.setVisibility(View.GONE);
                photoAlbumButton.setVisibility(View.GONE);
            }
            break;
            case 709:
            {
                takeVideoButton.setBackgroundResource(R.drawable.camera_no);
                takePhotoButton.setVisibility(View.VISIBLE);
                photoAlbumButton.setVisibility(View.VISIBLE);
            }
            break;
            case 701: {
                finish();
            }
            break;
        }

    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // The identity check stops an older instance being destroyed late from clearing a newer
        // instance's reference.
        if (runningActivity == this) {
            runningActivity = null;
        }
        // Leaving the screen always clears cameraLaunched and returns the presenter to projection
        // with the default frame, thread and buffer settings, whatever state recording was in.
        FunctionActivity.cameraLaunched = false;
        cameraPresenter.startProjection();
        DisplayApplication.fpsLimit =  25;
        DisplayApplication.threadCount = 4;
        DisplayApplication.bufferSize = 4000000;
    }
}
