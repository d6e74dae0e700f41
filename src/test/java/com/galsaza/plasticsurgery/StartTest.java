/*
 * Checks that the package manager sends the launcher intent to the gallery and an image EDIT
 * intent to the editor.
 */
package com.galsaza.plasticsurgery;

import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.galsaza.plasticsurgery.gallery.GalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.AppStart;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void manifestIntentsOpenGalleryAndEditor() throws Exception {
        assertTrue(AppStart.start(AppStart.launchIntent()) instanceof GalleryActivity);
        // The Uri points to no file, so routing is tested apart from loading.
        assertTrue(AppStart.start(AppStart.editIntent(Uri.parse("file:///missing.png")))
                instanceof FilterActivity);
    }

}
