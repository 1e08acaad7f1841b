/*
 * Type-use annotation marking a type or type parameter as nullable. It is kept at runtime and
 * declared as a NullnessQualifier qualifier.
 */
package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@Documented
@Retention(RetentionPolicy.RUNTIME)
@QualifierFor(NullnessQualifier.class)
public @interface NullableType {
}
