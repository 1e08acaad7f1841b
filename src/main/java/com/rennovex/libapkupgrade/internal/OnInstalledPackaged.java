package com.rennovex.libapkupgrade.internal;

/**
 * Listener that can be given to {@link ApplicationManager#setOnInstalledPackaged}. The manager
 * only keeps it: it hands installs to the system installer and is never told how they end, so
 * there is no callback to declare.
 */
public interface OnInstalledPackaged {
}
