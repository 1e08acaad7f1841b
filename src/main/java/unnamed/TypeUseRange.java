/*
 * A runtime-retained, documented annotation for type uses and type parameters, declared as a
 * qualifier under TypeUseRangeTop.
 */
package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@TypeQualifier(TypeUseRangeTop.class)
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
public @interface TypeUseRange {
  // Reads as 0 when the annotation is written without an argument.
  int value() default 0;
}
