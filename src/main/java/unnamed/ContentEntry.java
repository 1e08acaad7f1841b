package unnamed;

import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;

/**
 * An object of the local media server: a container, or an item with the file it serves.
 */
public class ContentEntry {
    private final String id;
    private final Container container;
    private final Item item;
    private final String filePath;

    public ContentEntry(String id, Container container) {
        this(id, container, null, null);
    }

    public ContentEntry(String id, Item item, String filePath) {
        this(id, null, item, filePath);
    }

    private ContentEntry(String id, Container container, Item item, String filePath) {
        this.id = id;
        this.container = container;
        this.item = item;
        this.filePath = filePath;
    }

    public String getId() {
        return id;
    }

    public Container getContainer() {
        return container;
    }

    public Item getItem() {
        return item;
    }

    public String getFilePath() {
        return filePath;
    }
}
