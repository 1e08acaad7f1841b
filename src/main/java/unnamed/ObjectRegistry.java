package unnamed;

import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.WriteStatus;
import org.jupnp.support.model.container.Container;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The local media server's objects by id, from the root container "0" down to each file.
 */
public class ObjectRegistry {
    private static final Map<String, ContentEntry> ENTRIES = new ConcurrentHashMap<>();

    public static synchronized ContentEntry getRoot() {
        ContentEntry root = ENTRIES.get("0");
        if (root == null) {
            Container container = new Container("0", "-1", "GNaP MediaServer", "GNaP MediaServer", new DIDLObject.Class("object.container"), 0);
            container.setRestricted(true);
            container.setWriteStatus(WriteStatus.NOT_WRITABLE);
            root = new ContentEntry("0", container);
            ENTRIES.put("0", root);
        }
        return root;
    }

    public static void register(String id, ContentEntry entry) {
        ENTRIES.put(id, entry);
    }

    public static ContentEntry get(String id) {
        return ENTRIES.get(id);
    }
}
