/*
 * Empty interface whose only content is the Version annotation with value 1.3.
 */
package unnamed;

@Version(version = "1.3")
public interface VersionMarker {
}
