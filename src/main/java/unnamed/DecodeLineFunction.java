/*
 * Adapts ReceivedHistoryCodec.decodeLine into a one-argument Kotlin function bound to a codec
 * instance, so decodeAll can hand it to a lazy mapNotNull over the lines of its input.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import androidx.annotation.Nullable;

public final class DecodeLineFunction extends FunctionReferenceImpl implements Function1 {
    public DecodeLineFunction(Object codec) {
        super(1, codec, ReceivedHistoryCodec.class, "decodeLine", "decodeLine(Ljava/lang/String;)Lcom/rennovex/quickshare/phone/p2p/ReceivedItem;", 0);
    }

    @Override
    @Nullable
    public final ReceivedItem invoke(@NotNull Object line) {
        Intrinsics.checkNotNullParameter(line, "p0");
        // Forwards to the bound codec; a null result for a rejected line makes mapNotNull drop
        // that line from the decoded list.
        return ReceivedHistoryCodec.decodeLineOf((ReceivedHistoryCodec) receiver, (String) line);
    }
}
