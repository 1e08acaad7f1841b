/*
 * A zero-argument callback that does nothing when it is invoked.
 */
package unnamed

internal object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
