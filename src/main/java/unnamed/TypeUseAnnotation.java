package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Usable on type uses and type parameters, and readable through reflection at runtime.
 */
@SubtypeQualifier(SupertypeQualifier.class)
@Documented
// @Retention means how long our annotations will be retained
@Retention(RetentionPolicy.RUNTIME)
// @Target decides in which part of the code our annotation will be used(it can be multiple elements)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
public @interface TypeUseAnnotation {
}
