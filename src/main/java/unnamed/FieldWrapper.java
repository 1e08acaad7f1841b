/*
 * A thin wrapper over a reflected Field that exposes its value, annotations, type, declaring
 * class, name and modifiers. Each method forwards to the matching call on the wrapped field, which
 * the constructor checks for null once.
 */
package unnamed;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

/** Wraps a {@link Field}. */
public final class FieldWrapper {

  /** The wrapped field. */
  public final Field field;

  public FieldWrapper(Field field) {
    Objects.requireNonNull(field);
    this.field = field;
  }

  /** Retrieve the value stored into its field. */
  public Object readValue(Object instance) throws IllegalAccessException {
    return field.get(instance);
  }

  public <T extends Annotation> T getAnnotation(Class<T> annotationClass) {
    return field.getAnnotation(annotationClass);
  }

  public Collection<Annotation> getAnnotations() {
    return Arrays.asList(field.getAnnotations());
  }

  public Class<?> getType() {
    return field.getType();
  }

  public Type getGenericType() {
    return field.getGenericType();
  }

  public Class<?> getDeclaringClass() {
    return field.getDeclaringClass();
  }

  public String getName() {
    return field.getName();
  }

  /**
   * True if any bit of the given Modifier mask is set on the field; a mask of PUBLIC | STATIC
   * matches a field that has either modifier.
   */
  public boolean hasModifier(int modifier) {
    return (field.getModifiers() & modifier) != 0;
  }

  public boolean isSynthetic() {
    return field.isSynthetic();
  }
}
