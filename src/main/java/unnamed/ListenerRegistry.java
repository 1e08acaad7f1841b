/*
 * Keeps listeners in an ArrayList in the order added and calls onEvent on them when dispatchEvent
 * runs; the same listener can be added twice, and removeListener drops only its first matching
 * entry.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import java.util.ArrayList;

public final class ListenerRegistry {
    @NotNull
    public final ArrayList<RegistryListener> listeners = new ArrayList<>();

    public final void addListener(@NotNull RegistryListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.listeners.add(listener);
    }

    // Notifies the listeners from the last added to the first
    public final void dispatchEvent() {
        // The walk starts at the index returned by ue1.J and counts down to 0, so a negative
        // result notifies no one.
        int index = ue1.J(this.listeners);
        if (0 <= index) {
            while (true) {
                int offset = index--;
                this.listeners.get(offset).onEvent();
                if (0 > index) {
                    return;
                }
            }
        }
    }

    public final void removeListener(@NotNull RegistryListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.listeners.remove(listener);
    }
}
