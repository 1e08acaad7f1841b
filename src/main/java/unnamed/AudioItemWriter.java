package unnamed;

/**
 * An audio file entry: an element of the box's audio list (command 19) and the file of an audio
 * upload chunk (command 12). Same slots as EntryTable, whose accessors and builders it shares.
 */
public final class AudioItemWriter extends EntryTable {
}
