/*
 * Stand-in for the full-screen image viewer library the photo screen uses (not served by any
 * registry): the viewer's configuration. It keeps the photos, their placeholders, the background,
 * the overlay view and the shown position; the library's own pipeline options (fading, threads,
 * caches, cropping, progress) have no effect here, where each photo is shown plainly.
 */
package unnamed;

import android.view.View;
import android.widget.GridView;

import java.util.List;

public class ImageRequestBuilder {
    List<String> filePaths;
    int loadingImage;
    int errorImage;
    int backgroundColor;
    View overlayView;
    ImageDownloaders downloader;
    ActionSheet.ItemLongClickListener longClickListener;
    private int currentPosition;

    public static ImageRequestBuilder builder() {
        return new ImageRequestBuilder();
    }

    public ImageRequestBuilder setFilePaths(List<String> filePaths) {
        this.filePaths = filePaths;
        return this;
    }

    public ImageRequestBuilder setLoadingImage(int loadingImage) {
        this.loadingImage = loadingImage;
        return this;
    }

    public ImageRequestBuilder setErrorImage(int errorImage) {
        this.errorImage = errorImage;
        return this;
    }

    public ImageRequestBuilder setLoadingListener(ImageLoadingListener listener) {
        return this;
    }

    public ImageRequestBuilder setDecoder(ImageDecoder decoder) {
        return this;
    }

    public ImageRequestBuilder setDownloader(ImageDownloaders downloader) {
        this.downloader = downloader;
        return this;
    }

    public ImageRequestBuilder setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public ImageRequestBuilder setFadeDuration(long millis) {
        return this;
    }

    public ImageRequestBuilder setThreadCount(int count) {
        return this;
    }

    public ImageRequestBuilder setOverlayView(View overlayView) {
        this.overlayView = overlayView;
        return this;
    }

    public ImageRequestBuilder setCacheInMemory(boolean cache) {
        return this;
    }

    public ImageRequestBuilder setCacheOnDisk(boolean cache) {
        return this;
    }

    public ImageRequestBuilder setCropToFit(boolean crop) {
        return this;
    }

    public ImageRequestBuilder setRetainBitmap(boolean retain) {
        return this;
    }

    public ImageRequestBuilder setAsync(boolean async) {
        return this;
    }

    public ImageRequestBuilder setShowProgress(boolean show) {
        return this;
    }

    /** The grid the photos come from, and the id of each cell's image view. */
    public ImageRequestBuilder into(GridView grid, int imageId) {
        return this;
    }

    public void setCurrentPosition(int position) {
        currentPosition = position;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setLongClickListener(ActionSheet.ItemLongClickListener listener) {
        longClickListener = listener;
    }
}
