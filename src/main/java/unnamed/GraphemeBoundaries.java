/*
 * Finds the next or previous character boundary in a string. It first asks the instance returned
 * by getEmojiCompatInstance, using its e or h method. When that instance is absent or answers -1,
 * it falls back to a fresh java.text.BreakIterator character instance. Both directions share the
 * same gate, and a new iterator is built on every fallback call.
 */
package unnamed;

import kotlin.jvm.internal.SourceDebugExtension;
import org.jetbrains.annotations.NotNull;
import androidx.emoji2.text.c;

import java.text.BreakIterator;

@SourceDebugExtension("SMAP\nStringHelpers.android.kt\nKotlin\n*S Kotlin\n*F\n+ 1 StringHelpers.android.kt\nandroidx/compose/foundation/text/StringHelpers_androidKt\n+ 2 fake.kt\nkotlin/jvm/internal/FakeKt\n*L\n1#1,45:1\n1#2:46\n*E\n")
public final class GraphemeBoundaries {

	public static final int nextBoundary(@NotNull final String text, final int index) {
		final c emojiCompat = getEmojiCompatInstance();
		Integer boundary;
		if (emojiCompat != null) {
			final int it = emojiCompat.e(text, index);
			// -1 from e is treated as no answer, so control falls through to BreakIterator.
			boundary = it == -1 ? null : Integer.valueOf(it);
		} else {
			boundary = null;
		}

		if (boundary != null) {
			return boundary;
		} else {
			final BreakIterator breakIterator = BreakIterator.getCharacterInstance();
			breakIterator.setText(text);
			// following returns BreakIterator.DONE when no boundary lies after index.
			return breakIterator.following(index);
		}
	}

	public static final int previousBoundary(@NotNull final String text, final int index) {
		final c emojiCompat = getEmojiCompatInstance();
		Integer boundary;
		if (emojiCompat != null) {
			// The offset is one before index, clamped to 0, so an index of 0 still asks from
			// position 0.
			final int it = emojiCompat.h(text, Math.max(0, index - 1));
			boundary = it == -1 ? null : Integer.valueOf(it);
		} else {
			boundary = null;
		}

		if (boundary != null) {
			return boundary;
		} else {
			final BreakIterator breakIterator = BreakIterator.getCharacterInstance();
			breakIterator.setText(text);
			// preceding returns BreakIterator.DONE when no boundary lies before index.
			return breakIterator.preceding(index);
		}
	}

	// Returns the instance only when it is configured and its load state is 1.
	public static final c getEmojiCompatInstance() {
		c instance;
		if (c.q()) {
			final c loaded = c.c();
			instance = loaded.i() == 1 ? loaded : null;
		} else {
			instance = null;
		}

		return instance;
	}
}
