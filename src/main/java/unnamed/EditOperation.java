/*
 * Three edit kinds, Insert, Delete and Replace, with no fields or behaviour of their own.
 */
package unnamed;

public enum EditOperation {
	Insert, Delete, Replace;
}
