package unnamed;

/**
 * Interface without members, restricted to library scope by its annotation.
 */
@RestrictedScope(RestrictedScope.Scope.LIBRARY)
public interface LibraryMarker {}
