/*
 * An empty interface that carries only MarkerAnnotation and adds no methods.
 */
package unnamed;

@MarkerAnnotation
public interface MarkerInterface2 {}
