/*
 * Node in a tree of filesystem paths that links each node to its parent and carries an optional
 * payload. After construction only children can change.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.NotNull;
import java.nio.file.Path;
import java.util.Iterator;

public final class PathNode {

   @NotNull
   public final Path path;
   @androidx.annotation.Nullable
   public final Object payload;
   @androidx.annotation.Nullable
   public final PathNode parent;
   /**
    * This is an Iterator, not a collection, so walking it advances it for everyone holding this
    * node. It stays null until setChildren is called.
    */
   @androidx.annotation.Nullable
   public Iterator<PathNode> children;


   public PathNode(@NotNull Path path, @androidx.annotation.Nullable Object payload, @androidx.annotation.Nullable PathNode parent) {
      super();
      // A null path throws here, while payload and parent may be null.
      Intrinsics.checkNotNullParameter(path, "path");
      this.path = path;
      this.payload = payload;
      this.parent = parent;
   }

   @androidx.annotation.Nullable
   public final Iterator<PathNode> getChildren() {
      return this.children;
   }

   @androidx.annotation.Nullable
   public final Object getPayload() {
      return this.payload;
   }

   @androidx.annotation.Nullable
   public final PathNode getParent() {
      return this.parent;
   }

   @NotNull
   public final Path getPath() {
      return this.path;
   }

   public final void setChildren(@androidx.annotation.Nullable Iterator<PathNode> children) {
      this.children = children;
   }
}
