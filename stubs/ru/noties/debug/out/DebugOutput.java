/*
 * Stand-in for ru.noties:debug (not served by a registry): the one type of its output API that the
 * app calls. Where a message goes is up to the implementation.
 */
package ru.noties.debug.out;

public interface DebugOutput {

    void log(int priority, String tag, String message, Throwable throwable);
}
