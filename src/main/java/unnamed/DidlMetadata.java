package unnamed;

import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.item.Item;

/**
 * The DIDL-Lite metadata a renderer is given with a media URL.
 */
public class DidlMetadata {
    /** null when the item cannot be written. */
    public static String build(Item item) {
        try {
            DIDLContent content = new DIDLContent();
            content.addItem(item);
            return new DIDLParser().generate(content);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
