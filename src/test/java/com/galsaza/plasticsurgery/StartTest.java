package com.galsaza.plasticsurgery;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.galsaza.plasticsurgery.gallery.GalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.AppStart;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void manifestIntentsOpenGalleryAndEditor() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(AppStart.start(context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName())) instanceof GalleryActivity);
        assertTrue(AppStart.start(AppStart.editIntent(Uri.parse("file:///missing.png")))
                instanceof FilterActivity);
    }

}
