/*
 * A callback for an active transfer that ignores it and does nothing.
 */
package unnamed

internal object NoOpTransferRecordConsumer : (ActiveTransfer) -> Unit {
    override fun invoke(record: ActiveTransfer) = Unit
}
