/*
 * A callback for a received item that ignores it and does nothing.
 */
package unnamed

internal object NoOpReceivedItemConsumer : (ReceivedItem) -> Unit {
    override fun invoke(item: ReceivedItem) = Unit
}
