/*
 * Annotation kept at runtime for types and fields, naming a class in value, with nullSafe
 * defaulting to true.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface TypeAdapterRef {
    /**
     * 适配器的类
     */
    Class<?> value();

    boolean nullSafe() default true;
}
