package unnamed;

import java.nio.file.Path;
import java.util.Iterator;

/**
 * Only children can change after construction. It stays null until setChildren runs, and as an
 * Iterator it can be walked just once.
 */
public final class PathNode {

   @zp7
   public final Path path;
   @gs7
   public final Object payload;
   @gs7
   public final PathNode parent;
   @gs7
   public Iterator<PathNode> children;


   public PathNode(@zp7 Path path, @gs7 Object payload, @gs7 PathNode parent) {
      super();
      bg5.p(path, "path");
      this.path = path;
      this.payload = payload;
      this.parent = parent;
   }

   @gs7
   public final Iterator<PathNode> getChildren() {
      return this.children;
   }

   @gs7
   public final Object getPayload() {
      return this.payload;
   }

   @gs7
   public final PathNode getParent() {
      return this.parent;
   }

   @zp7
   public final Path getPath() {
      return this.path;
   }

   public final void setChildren(@gs7 Iterator<PathNode> children) {
      this.children = children;
   }
}
