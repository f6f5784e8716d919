/*
 * Exists only to give the privacy views a shared window-group name.
 */
package com.lorlabex.privacy;

/**
 * The privacy module. Its class name is the window group of the privacy views, so that they can
 * be closed together.
 */
public final class KGPrivacy {

    private KGPrivacy() {
    }
}
