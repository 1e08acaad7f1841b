/*
 * Drives the enter and exit transitions for video pages in a transfer layout by stacking images
 * over the player. On entry, the origin image fades out as child 1, and a cached frame, if one
 * exists, is added as child 2. bindVideo starts the page's ExoVideoView and handles its state
 * callbacks. These report play events to the listener, save or reuse the cached frame, and dismiss
 * the overlays at those same child indexes. On exit, the origin image fades back in while a
 * snapshot of the current video fades out, and getCacheFile gives every step the same frame path
 * for a URL.
 */
package unnamed;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.hitomi.tilibrary.view.image.TransferImage;
import com.hitomi.tilibrary.view.video.ExoVideoView;

import java.io.File;
import java.util.List;

public class ExoTransferAdapter extends TransferAdapter {

    public static final String FRAME_DIR = "frame";

    public ExoTransferAdapter(TransferLayout transferLayout) {
        super(transferLayout);
    }

    @Override
    public void onTransferReady(TransferImage transImage, int position) {

    }

    @Override
    public TransferImage createEnterTransfer(int position) {
        ImageRequestBuilder requestBuilder = transferLayout.getRequestBuilder();
        List<ImageView> views = requestBuilder.getOriginImageList();
        // An empty list or an out-of-range position gives a null view, which leads to the
        // displayWithoutTransfer branch and a null return.
        ImageView view = views.isEmpty() || position >= views.size() ? null : views.get(position);
        TransferImage transImage = null;
        String url = requestBuilder.getSourceUrlList().get(position);


        if (view != null && view.getDrawable() != null) {
            transImage = createTransferImage(view, true);
            transImage.setImageDrawable(view.getDrawable());
            transImage.setAlpha(1);
            transImage.animate().alpha(0).setDuration(requestBuilder.getDuration());
            transImage.k1();

            // Indexes 1 and 2 are the slots that callback c later reads with getChildAt to dismiss
            // these overlays, so they must not change independently.
            transferLayout.addView(transImage, 1);

            // A frame saved from an earlier playback fades in over the origin image.
            File imageFile = getCacheFile(url);
            if (imageFile.exists()) {
                TransferImage frameImage = createTransferImage(view, false);
                frameImage.setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
                frameImage.setAlpha(0);
                frameImage.animate().alpha(1).setDuration(requestBuilder.getDuration());
                frameImage.k1();

                transferLayout.addView(frameImage, 2);
            }
        } else {
            // With no origin drawable there is nothing to animate, so control passes to
            // displayWithoutTransfer and null is returned.
            transferLayout.displayWithoutTransfer();
        }

        return transImage;
    }

    /**
     * The path is cacheDir/TransExo/frame/<lower-case URL hash>.jpg, and the leading slash in the
     * format string is still resolved under exoDir. For example, a hash of AB12 gives
     * .../TransExo/frame/ab12.jpg, and the same URL always maps to the same file.
     */
    public final File getCacheFile(String rawUrl) {
        File cacheDir = transferLayout.getContext().getCacheDir();
        File exoDir = new File(cacheDir, "TransExo");
        return new File(exoDir, String.format("/%s/%s.jpg", FRAME_DIR, UrlHasher.hash(rawUrl).toLowerCase()));
    }

    @Override
    public void bindVideo(final int position) {
        final VideoHolder holder = transferLayout.videoHolder;
        final ImageRequestBuilder requestBuilder = transferLayout.getRequestBuilder();
        final String cacheKey = requestBuilder.getSourceUrlList().get(position);

        final ExoVideoView videoView = holder.getVideoView(position);
        videoView.setVideoStateChangeListener(new ExoVideoView.d() {

            // Both fields belong to this one binding, so the first-play guard resets each time
            // bindVideo runs for a page.
            private VideoPlayListener listener = requestBuilder.getVideoPlayListener();
            private boolean videoStarted = false;

            @Override
            public void a() {
                if (videoStarted == true) {
                    return;
                }

                videoStarted = true;

                listener.onFirstPlay(position, transferLayout.videoHolder.getPageView(position));

                listener.onPlayStarted(position);
            }

            @Override
            public void b() {
                // Forwarded on every call, with no first-play guard.
                listener.onPlayStateChanged(position);
            }

            @Override
            public void c() {
                final File cacheFile = getCacheFile(cacheKey);
                if (cacheFile.exists()) {
                    View imageFrame = transferLayout.getChildAt(2);
                    if (imageFrame instanceof TransferImage) {
                        transferLayout.dismissView(imageFrame);
                    }
                } else {
                    // getBitmap is called inside the new thread, so the saved frame is the one
                    // current when the thread runs, not when c was called.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ImageFileUtils.saveBitmap(videoView.getBitmap(), cacheFile);
                        }
                    }).start();
                }
                View source = transferLayout.getChildAt(1);
                if (source instanceof TransferImage) {
                    transferLayout.dismissView(source);
                }
            }
        });
        videoView.j(requestBuilder.getSourceUrlList().get(position), false);
    }

    @Override
    public TransferImage createExitTransfer(int position) {
        ImageRequestBuilder requestBuilder = transferLayout.getRequestBuilder();

        List<ImageView> views = requestBuilder.getOriginImageList();
        TransferImage transImage = null;

        // With no origin view for this position no exit overlays are built and null is returned,
        // but f is still called on the page's video view below.
        if (position > views.size() - 1 || views.get(position) == null) {
        } else {
            ImageView view = views.get(position);
            transImage = createTransferImage(view, true);
            transImage.setImageDrawable(view.getDrawable());
            transImage.setAlpha(0);
            transImage.animate().alpha(1).setDuration(requestBuilder.getDuration());
            transImage.m1();

            TransferImage frameImage = createTransferImage(view, false);
            // The snapshot is taken from the layout's current video, not looked up by position.
            frameImage.setImageBitmap(transferLayout.getCurrentVideo().getBitmap());
            frameImage.setAlpha(1);
            frameImage.animate().alpha(0).setDuration(requestBuilder.getDuration());
            frameImage.m1();

            // Same stacking as on entry: origin image at 1, video frame above it at 2.
            transferLayout.addView(transImage, 1);
            transferLayout.addView(frameImage, 2);
        }

        transferLayout.videoHolder.getVideoView(position).f();

        return transImage;
    }

}
