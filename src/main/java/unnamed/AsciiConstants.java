/*
 * Shared byte values for ASCII separators, tab and line endings, small negative int markers, and a
 * CRLF pair built from the carriage-return and line-feed bytes.
 */
package unnamed;

/**
 * Constants for ASCII characters and related markers
 */
public interface AsciiConstants {

    byte COLON = 58;
    byte SPACE = 32;
    byte CARRIAGE_RETURN = 13;
    byte LINE_FEED = 10;
    byte SEMICOLON = 59;
    byte TAB = 9;

    int MINUS_FOUR = -4;
    int MINUS_THREE = -3;
    int MINUS_TWO = -2;
    int MINUS_ONE = -1;
    int ZERO = 0;

    byte[] CRLF = new byte[]{
            CARRIAGE_RETURN, LINE_FEED
    };
}
