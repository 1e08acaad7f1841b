package unnamed;

import androidx.annotation.Nullable;
import androidx.annotation.NonNull;

/**
 * Reports no two values as equivalent, so every write counts as a change, even when the same
 * instance is written again.
 */
public final class NeverEqualPolicy implements SnapshotMutationPolicy<Object> {
    @NonNull
    public static final NeverEqualPolicy INSTANCE = new NeverEqualPolicy();

    @Override // unnamed.SnapshotMutationPolicy
    public Object invoke(Object previous, Object current, Object invalid) {
        return PolicyDefaults.invoke(this, previous, current, invalid);
    }

    @Override // unnamed.SnapshotMutationPolicy
    public boolean equivalent(@Nullable Object a, @Nullable Object b) {
        return false;
    }

    @Override
    @NonNull
    public String toString() {
        return "NeverEqualPolicy";
    }
}
