package com.rennovex.andisplay.events;

/**
 * Asks the screen that shows the help dialog to close it; carries nothing.
 */
public class CancelDialogEvent {
}
