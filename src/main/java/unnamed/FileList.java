package unnamed;

/**
 * The box's storage figures in bytes, as posted under event 309 (from StorageInfo).
 */
public class FileList {
    private long total;
    private long used;
    private long free;
    private long other;
    private long availableSize;

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getUsed() {
        return used;
    }

    public void setUsed(long used) {
        this.used = used;
    }

    public long getFree() {
        return free;
    }

    public void setFree(long free) {
        this.free = free;
    }

    public long getOther() {
        return other;
    }

    public void setOther(long other) {
        this.other = other;
    }

    /**
     * Works out the space left on the box from its last figures; the screens call it before they
     * read getAvailableSize.
     */
    public void refresh() {
        availableSize = total - used;
    }

    public long getAvailableSize() {
        return availableSize;
    }
}
