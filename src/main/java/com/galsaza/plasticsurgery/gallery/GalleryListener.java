package com.galsaza.plasticsurgery.gallery;

import java.io.File;

/**
 *
 * Callbacks from the GalleryAdapter to the GalleryActivity.
 *
 */
interface GalleryListener {

    /**
     * Implemented by GalleryActivity. The adapter calls these from click handlers on the UI
     * thread.
     */
    void openPreview(String image);
    void setTopBarVisible(boolean visible);
    void onItemSelected(int position, final File file, boolean isSelected);

}
