package unnamed;

import java.util.Collections;
import java.util.List;

/** An immutable {@link CueSource} of {@link TextCue cues}. */
public final class CueTimeline implements CueSource {

  public final TextCue[] cues;
  public final long[] timesUs;

  /**
   * @param cues The cues in the timeline.
   * @param timesUs The time of each cue, in microseconds.
   */
  public CueTimeline(TextCue[] cues, long[] timesUs) {
    // Both arrays are stored as passed, without copying. They are parallel by index, and timesUs
    // must be sorted for the binary searches.
    this.cues = cues;
    this.timesUs = timesUs;
  }

  // CueSource implementation.

  @Override
  public int indexOfTimeUs(long timeUs) {
    int index = FileUtils.binarySearchCeil(timesUs, timeUs, false, false);
    // The result is -1 when the search lands past the last time.
    return index < timesUs.length ? index : -1;
  }

  @Override
  public List<TextCue> getCuesAt(long timeUs) {
    int index = FileUtils.binarySearchFloor(timesUs, timeUs, true, false);
    // Yields an empty list when no index is found or the cue there is the TextCue.EMPTY sentinel.
    return index == -1 || cues[index] == TextCue.EMPTY
        ? Collections.emptyList()
        : Collections.singletonList(cues[index]);
  }

  @Override
  public long getTimeUs(int index) {
    Checks.checkArgument(index >= 0);
    Checks.checkArgument(index < timesUs.length);
    return timesUs[index];
  }

  @Override
  public int size() {
    return timesUs.length;
  }
}
