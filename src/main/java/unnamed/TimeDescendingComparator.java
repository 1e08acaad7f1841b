/*
 * Orders ReceivedItem values by timestamp, latest first.
 */
package unnamed;

import kotlin.jvm.internal.SourceDebugExtension;
import java.util.Comparator;
import kotlin.comparisons.ComparisonsKt;

@SourceDebugExtension("SMAP\nComparisons.kt\nKotlin\n*S Kotlin\n*F\n+ 1 Comparisons.kt\nkotlin/comparisons/ComparisonsKt__ComparisonsKt$compareByDescending$1\n+ 2 ReceivedHistoryUi.kt\ncom/rennovex/quickshare/phone/p2p/ReceivedHistoryUi\n*L\n1#1,328:1\n56#2:329\n*E\n")
public final class TimeDescendingComparator<T> implements Comparator {
	@Override
	public final int compare(Object a, Object b) {
		// Comparing b before a reverses the natural order. Elements that are not ReceivedItem fail
		// the cast with ClassCastException.
		return ComparisonsKt.compareValues(((ReceivedItem)b).getTimeMillis(), ((ReceivedItem)a).getTimeMillis());
	}
}
