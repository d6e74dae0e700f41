package com.galsaza.plasticsurgery;

/**
 * State shared by the app's screens.
 */
public class AppState {

    /**
     * Set once the editor has been opened.
     */
    public static boolean filterOpened;

}
