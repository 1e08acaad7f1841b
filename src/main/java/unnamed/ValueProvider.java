package unnamed;

import androidx.annotation.Nullable;
import androidx.annotation.NonNull;

/**
 * Interface representing something that is able to provide values of
 * arbitrary type in response to explicit requests.
 */
public interface ValueProvider
{
    /**
     * Method that is to return a value this provider has for specified
     * type; may return null.
     */
    @Nullable
    public <T> T provide(@NonNull TypeKey<T> type);
}
