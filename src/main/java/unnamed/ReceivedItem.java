/*
 * Immutable record of one received transfer, either a file or a text message, with its size,
 * progress, status, saved path and error. copy and copy$default build a new instance with chosen
 * fields replaced. The mask constructor supplies defaults for the trailing seven arguments.
 * equals, hashCode and toString all cover the same eleven fields in declaration order, so two
 * items are equal only when every field matches.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;
import androidx.compose.runtime.internal.StabilityInferred;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.NotNull;

@StabilityInferred(
   parameters = 1
)
public final class ReceivedItem {
   /**
    * Stability metadata that goes with the annotation above; no method here reads it.
    */
   public static final int STABLE = 0;

   public final long id;
   @NotNull
   public final String name;
   public final long sizeBytes;
   public final long timeMillis;
   @NotNull
   public final TransferState status;
   /**
    * Progress so far. For example, 512 received of a totalBytes of 2048 is a quarter.
    */
   public final long receivedBytes;
   /**
    * The mask constructor defaults this to the given sizeBytes, not to 0.
    */
   public final long totalBytes;
   @androidx.annotation.Nullable
   public final String filePath;
   @androidx.annotation.Nullable
   public final String errorMessage;
   /**
    * Set for a text item, whose content is in text. Both default to false and null.
    */
   public final boolean isText;
   @androidx.annotation.Nullable
   public final String text;

   /**
    * name and status throw if null. Other references may be null, and the counts get no range
    * check.
    */
   public ReceivedItem(long id, @NotNull String name, long sizeBytes, long timeMillis, @NotNull TransferState status, long receivedBytes, long totalBytes, @androidx.annotation.Nullable String filePath, @androidx.annotation.Nullable String errorMessage, boolean isText, @androidx.annotation.Nullable String text) {
      super();
      Intrinsics.checkNotNullParameter(name, "name");
      Intrinsics.checkNotNullParameter(status, "status");
      this.id = id;
      this.name = name;
      this.sizeBytes = sizeBytes;
      this.timeMillis = timeMillis;
      this.status = status;
      this.receivedBytes = receivedBytes;
      this.totalBytes = totalBytes;
      this.filePath = filePath;
      this.errorMessage = errorMessage;
      this.isText = isText;
      this.text = text;
   }

   // Each bit set in mask replaces the matching argument with its default value.
   public ReceivedItem(long id, String name, long sizeBytes, long timeMillis, TransferState status, long receivedBytes, long totalBytes, String filePath, String errorMessage, boolean isText, String text, int mask, DefaultConstructorMarker marker) {
      // Bits 1 to 8 are never tested, so id, name, sizeBytes and timeMillis are always used as
      // given. Example: mask 112 (16+32+64) with sizeBytes 2048 gives status SAVED, receivedBytes
      // 0 and totalBytes 2048. The marker is ignored.
      this(id, name, sizeBytes, timeMillis, (mask & 16) != 0 ? TransferState.SAVED : status, (mask & 32) != 0 ? 0L : receivedBytes, (mask & 64) != 0 ? sizeBytes : totalBytes, (mask & 128) != 0 ? null : filePath, (mask & 256) != 0 ? null : errorMessage, (mask & 512) != 0 ? false : isText, (mask & 1024) != 0 ? null : text);
   }

   /**
    * Here a set bit keeps the item's current value instead of the argument. Example: mask 2031,
    * every bit except 16, returns a copy that differs only in status. Mask 0 takes every argument,
    * and the marker is ignored.
    */
   public static ReceivedItem copy$default(ReceivedItem item, long id, String name, long sizeBytes, long timeMillis, TransferState status, long receivedBytes, long totalBytes, String filePath, String errorMessage, boolean isText, String text, int mask, Object marker) {
      return item.copy((mask & 1) != 0 ? item.id : id, (mask & 2) != 0 ? item.name : name, (mask & 4) != 0 ? item.sizeBytes : sizeBytes, (mask & 8) != 0 ? item.timeMillis : timeMillis, (mask & 16) != 0 ? item.status : status, (mask & 32) != 0 ? item.receivedBytes : receivedBytes, (mask & 64) != 0 ? item.totalBytes : totalBytes, (mask & 128) != 0 ? item.filePath : filePath, (mask & 256) != 0 ? item.errorMessage : errorMessage, (mask & 512) != 0 ? item.isText : isText, (mask & 1024) != 0 ? item.text : text);
   }

   /**
    * component1 to component11 return the fields in constructor order, from id to text, for
    * positional destructuring.
    */
   public final long component1() {
      return this.id;
   }

   public final boolean component10() {
      return this.isText;
   }

   @androidx.annotation.Nullable
   public final String component11() {
      return this.text;
   }

   @NotNull
   public final String component2() {
      return this.name;
   }

   public final long component3() {
      return this.sizeBytes;
   }

   public final long component4() {
      return this.timeMillis;
   }

   @NotNull
   public final TransferState component5() {
      return this.status;
   }

   public final long component6() {
      return this.receivedBytes;
   }

   public final long component7() {
      return this.totalBytes;
   }

   @androidx.annotation.Nullable
   public final String component8() {
      return this.filePath;
   }

   @androidx.annotation.Nullable
   public final String component9() {
      return this.errorMessage;
   }

   public final long getId() {
      return this.id;
   }

   @NotNull
   public final String getName() {
      return this.name;
   }

   public final long getSizeBytes() {
      return this.sizeBytes;
   }

   public final long getTimeMillis() {
      return this.timeMillis;
   }

   @NotNull
   public final TransferState getStatus() {
      return this.status;
   }

   public final long getReceivedBytes() {
      return this.receivedBytes;
   }

   public final long getTotalBytes() {
      return this.totalBytes;
   }

   @androidx.annotation.Nullable
   public final String getFilePath() {
      return this.filePath;
   }

   @androidx.annotation.Nullable
   public final String getErrorMessage() {
      return this.errorMessage;
   }

   public final boolean isText() {
      return this.isText;
   }

   @androidx.annotation.Nullable
   public final String getText() {
      return this.text;
   }

   /**
    * Returns a new item and leaves the receiver unchanged, with the same null checks as the
    * constructor.
    */
   @NotNull
   public final ReceivedItem copy(long id, @NotNull String name, long sizeBytes, long timeMillis, @NotNull TransferState status, long receivedBytes, long totalBytes, @androidx.annotation.Nullable String filePath, @androidx.annotation.Nullable String errorMessage, boolean isText, @androidx.annotation.Nullable String text) {
      Intrinsics.checkNotNullParameter(name, "name");
      Intrinsics.checkNotNullParameter(status, "status");
      return new ReceivedItem(id, name, sizeBytes, timeMillis, status, receivedBytes, totalBytes, filePath, errorMessage, isText, text);
   }

   @Override
   @NotNull
   public String toString() {
      // Each field is read into a local, then joined as name=value pairs in declaration order.
      long id = this.id;
      String name = this.name;
      long sizeBytes = this.sizeBytes;
      long timeMillis = this.timeMillis;
      TransferState status = this.status;
      long receivedBytes = this.receivedBytes;
      long totalBytes = this.totalBytes;
      String filePath = this.filePath;
      String errorMessage = this.errorMessage;
      boolean isText = this.isText;
      String text = this.text;
      return "ReceivedItem(id=" + id + ", name=" + name + ", sizeBytes=" + sizeBytes + ", timeMillis=" + timeMillis + ", status=" + status + ", receivedBytes=" + receivedBytes + ", totalBytes=" + totalBytes + ", filePath=" + filePath + ", errorMessage=" + errorMessage + ", isText=" + isText + ", text=" + text + ")";
   }

   @Override
   public int hashCode() {
      // Folds each field in declaration order with a multiply-by-31 step. A null string adds 0.
      int result = ((((((Long.hashCode(this.id) * 31 + this.name.hashCode()) * 31 + Long.hashCode(this.sizeBytes)) * 31 + Long.hashCode(this.timeMillis)) * 31 + this.status.hashCode()) * 31 + Long.hashCode(this.receivedBytes)) * 31 + Long.hashCode(this.totalBytes)) * 31;
      String filePath = this.filePath;
      result = (result + (filePath == null ? 0 : filePath.hashCode())) * 31;
      String errorMessage = this.errorMessage;
      result = ((result + (errorMessage == null ? 0 : errorMessage.hashCode())) * 31 + Boolean.hashCode(this.isText)) * 31;
      String text = this.text;
      return result + (text != null ? text.hashCode() : 0);
   }

   @Override
   public boolean equals(@androidx.annotation.Nullable Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ReceivedItem)) {
         return false;
      } else {
         ReceivedItem item = (ReceivedItem)other;
         // Fields are checked in declaration order, and the first mismatch returns false. status
         // is compared by reference, and the strings by null-aware equality.
         if (this.id != item.id) {
            return false;
         } else if (!Intrinsics.areEqual(this.name, item.name)) {
            return false;
         } else if (this.sizeBytes != item.sizeBytes) {
            return false;
         } else if (this.timeMillis != item.timeMillis) {
            return false;
         } else if (this.status != item.status) {
            return false;
         } else if (this.receivedBytes != item.receivedBytes) {
            return false;
         } else if (this.totalBytes != item.totalBytes) {
            return false;
         } else if (!Intrinsics.areEqual(this.filePath, item.filePath)) {
            return false;
         } else if (!Intrinsics.areEqual(this.errorMessage, item.errorMessage)) {
            return false;
         } else if (this.isText != item.isText) {
            return false;
         } else {
            // text is checked last, and two nulls count as equal.
            return Intrinsics.areEqual(this.text, item.text);
         }
      }
   }
}
