/*
 * Snapshot mutation policy that treats no two values as equivalent, so every write counts as a
 * change even when the same value is stored again.
 */
package unnamed;

import androidx.annotation.Nullable;
import androidx.annotation.NonNull;
import androidx.compose.runtime.SnapshotMutationPolicy;

public final class NeverEqualPolicy implements SnapshotMutationPolicy<Object> {
    @NonNull
    public static final NeverEqualPolicy INSTANCE = new NeverEqualPolicy();

    @Override // androidx.compose.runtime.SnapshotMutationPolicy
    public Object merge(Object previous, Object current, Object invalid) {
        // Merging is left to the interface's default implementation.
        return SnapshotMutationPolicy.DefaultImpls.merge(this, previous, current, invalid);
    }

    @Override // androidx.compose.runtime.SnapshotMutationPolicy
    public boolean equivalent(@Nullable Object a, @Nullable Object b) {
        return false;
    }

    @Override
    @NonNull
    public String toString() {
        return "NeverEqualPolicy";
    }
}
