package unnamed;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.utils.DisplayApplication;
import com.rennovex.quickshare.phone.view.activity.PhotoActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.jupnp.model.ValidationException;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.item.ImageItem;
import org.jupnp.util.MimeType;

/**
 * Camera tab of PhotoActivity: the camera's preview, a button that takes a photo and a button to
 * the album tab. A photo taken is saved in DCIM/Camera and shown on the box like an album photo:
 * the local media server serves it and the box's renderer is given its URL.
 */
public class CameraFragment extends Fragment implements View.OnClickListener, SurfaceHolder.Callback {
    public static CameraFragment instance;
    public Camera camera;
    public SurfaceHolder holder;
    public DlnaPlayController castTask;
    private boolean cameraAsked;

    public static CameraFragment getInstance() {
        if (instance == null) {
            instance = new CameraFragment();
        }
        return instance;
    }

    public static File cameraFolder() {
        return new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_first_photo, container, false);
        ((SurfaceView) view.findViewById(R.id.camera_view)).getHolder().addCallback(this);
        view.findViewById(R.id.ib_camera_take_photo).setOnClickListener(this);
        view.findViewById(R.id.ib_camera_photo_album).setOnClickListener(this);
        cameraAsked = false;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Asked once each time the tab is shown: the screen resumes when the request closes,
            // and a refusal is then said.
            if (cameraAsked) {
                Toast.makeText(requireContext(), R.string.permission_purpose_camera_message, Toast.LENGTH_SHORT).show();
            } else {
                cameraAsked = true;
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            }
            return;
        }
        camera = Camera.open();
        startPreview();
    }

    @Override
    public void onPause() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_camera_take_photo && camera != null) {
            camera.takePicture(null, null, (data, taken) -> {
                savePhoto(data);
                startPreview();
            });
        } else if (v.getId() == R.id.ib_camera_photo_album) {
            PhotoActivity activity = (PhotoActivity) getActivity();
            activity.setCameraPath(cameraFolder().getAbsolutePath());
            activity.changeFragment(activity.albumFragment);
            PhotoActivity.fragmentState = 2;
        }
    }

    /** Saves the JPEG in DCIM/Camera, asks the media scanner to list it and shows it on the box. */
    private void savePhoto(byte[] jpeg) {
        File file = new File(cameraFolder(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), jpeg);
            requireContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            String url = "http://" + HostAddressProvider.getInstance(requireContext()).getHostAddress() + "/" + file.getAbsolutePath();
            ImageItem item = new ImageItem(file.getName(), MediaContentDao.IMAGE_PARENT_ID, file.getName(), "unknown",
                    new Res(new MimeType("image", "jpeg"), file.length(), url));
            castTask = new DlnaPlayController(getActivity(), 1, DisplayApplication.selectedDevice, DisplayApplication.upnpService, url, DidlMetadata.build(item));
            castTask.start("image/jpeg");
        } catch (IOException | ValidationException e) {
            Log.e("CameraFragment", "photo not saved: " + file, e);
        }
    }

    private void startPreview() {
        if (camera == null || holder == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e("CameraFragment", "no camera preview", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.holder = null;
    }
}
