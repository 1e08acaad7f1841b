/*
 * Declares a graph over nodes of type N whose edges are unlabelled node pairs, re-declaring
 * queries inherited from BaseGraph so that they are typed by N and NodePair.
 */
package unnamed;

import java.util.Set;

/** A graph whose edges are anonymous {@link NodePair pairs of nodes}. */
@NonNullElementsByDefault
@Experimental
@NoMocking("Use GraphBuilder to create a real instance")
public interface GraphView<N> extends BaseGraph<N> {

  /**
   * Returns a raw Iterable and takes an Object node, unlike the typed predecessors(N) below.
   */
  @Override
  Iterable predecessorNodes(Object node);

  @Override
  Set<N> predecessors(N node);

  @Override
  Iterable successorNodes(Object node);

  @Override
  Set<N> successors(N node);

  @Override
  Set<NodePair<N>> edges();

  @Override
  boolean hasEdgeConnecting(N nodeU, N nodeV);

  @Override
  boolean isDirected();

  @Override
  boolean equals(@MaybeNull Object object);

  /**
   * Takes both endpoints as one NodePair, whereas hasEdgeConnecting takes them as two nodes.
   */
  @Override
  boolean hasEdge(NodePair<N> endpoints);

  @Override
  int degree(N node);

  @Override
  NodeOrder<N> nodeOrder();

  @Override
  int hashCode();

  @Override
  int inDegree(N node);

  @Override
  boolean allowsSelfLoops();

  @Override
  Set<N> adjacentNodes(N node);

  @Override
  Set<NodePair<N>> incidentEdges(N node);

  @Override
  Set<N> nodes();

  @Override
  int outDegree(N node);

  @Override
  NodeOrder<N> edgeOrdering();
}
