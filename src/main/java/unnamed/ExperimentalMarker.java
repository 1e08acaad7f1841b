/*
 * Documented marker annotation kept only in source; its empty target list leaves no declaration
 * kind it can annotate directly.
 */
package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.SOURCE)
@Target({})
@uib({})
@wg5
public @interface ExperimentalMarker {
}
