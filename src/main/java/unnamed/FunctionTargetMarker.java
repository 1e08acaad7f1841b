package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marker annotation for functions. */
@RetainedAs(RetentionKind.RUNTIME)
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@AllowedTargets(allowedTargets = TargetKind.FUNCTION)
@OptInRequired(level = OptInRequired.Level.WARNING)
public @interface FunctionTargetMarker {}
