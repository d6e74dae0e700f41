/*
 * Robolectric tests of the gallery screen: each fills the gallery folder with tall pictures,
 * starts the app by its launcher intent and polls the grid until the thumbnails, decoded in the
 * background, are in place. They then check the empty hint, selection by long press, mass delete,
 * and a preview that shares. File order comes from GalleryFiles.listFiles, which the tests take to
 * be the grid's order.
 */
package com.galsaza.plasticsurgery.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.plasticsurgery.FilterActivityTest;
import com.galsaza.plasticsurgery.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import start.AppStart;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private GalleryActivity activity;
    private RecyclerView grid;

    /**
     * Clears the FileProvider root cache so share checks in the next test build Uris against that
     * test's own storage.
     */
    @After
    public void reset() {
        FilterActivityTest.forgetFileProviderRoots();
    }

    /**
     * Puts count pictures of 100 x 1000 into the gallery folder, opens the gallery and returns the
     * files in the grid's order.
     */
    private File[] openWith(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            // Writes straight into Pictures/Nose Editor, which the tests take as the gallery
            // folder; any other folder leaves the grid empty and the wait times out.
            FilterActivityTest.writePicture("Pictures/Nose Editor/" + i + ".png", 100, 1000);
        }
        activity = (GalleryActivity) AppStart.start(AppStart.launchIntent());
        grid = activity.findViewById(R.id.gallery);
        // Also waits for the last thumbnail, since rows can exist before the background decode
        // sets their drawables; with count 0 only the row count matters.
        waitUntil(() -> grid.getChildCount() == count && (count == 0 || thumbnail(count - 1) != null));
        return GalleryFiles.listFiles(context);
    }

    /** Runs the main looper until the condition holds, while background tasks go on. */
    private void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Each round sleeps 10 ms of real time for background threads and moves the main looper's
        // clock 20 ms, for at most 500 rounds, about five seconds of sleep.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Asserting after the loop turns a timeout into a plain test failure.
        assertTrue(condition.getAsBoolean());
    }

    private View item(int position, int id) {
        return grid.getChildAt(position).findViewById(id);
    }

    private Bitmap thumbnail(int position) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) item(position, R.id.previewView))
                .getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String count() {
        return ((TextView) activity.findViewById(R.id.choosenView)).getText().toString();
    }

    @Test
    public void gridShowsDownsampledThumbnailsOrTheHint() throws Exception {
        // An empty folder gives no rows and shows the hint; the same test then opens a second
        // gallery over four pictures.
        openWith(0);
        assertTrue(shown(R.id.noImagesCreatedHint));

        openWith(4);
        assertEquals(context.getString(R.string.your_edits), activity.getTitle());
        assertFalse(shown(R.id.noImagesCreatedHint));
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        for (int i = 0; i < 4; i++) {
            // calculateSampleSize gives 2 for a height of 1000 and a target of 250.
            assertEquals(500, thumbnail(i).getHeight());
        }
    }

    @Test
    public void longPressSelectsAndDeleteRemovesTheSelectedFiles() throws Exception {
        File[] files = openWith(3);
        // A long press starts selection with that item already chosen, and checkboxes appear on
        // the other rows.
        item(0, R.id.previewView).performLongClick();
        waitUntil(() -> item(1, R.id.checkBox).getVisibility() == View.VISIBLE);
        assertTrue(shown(R.id.top_bar));
        assertEquals("1 / 3", count());
        // The counter reads chosen / total; a second click on one checkbox deselects it, so two
        // clicks on item 2 leave the count at 2.
        item(1, R.id.checkBox).performClick();
        assertEquals("2 / 3", count());
        item(2, R.id.checkBox).performClick();
        item(2, R.id.checkBox).performClick();
        assertEquals("2 / 3", count());

        // Mass delete shows a dialog while it works; once it closes, only the unselected file is
        // left, selection ends, and the top bar and checkboxes are hidden.
        activity.findViewById(R.id.massDelete).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing() && grid.getChildCount() == 1);
        assertFalse(files[0].exists() || files[1].exists());
        assertTrue(files[2].exists());
        assertFalse(shown(R.id.top_bar));
        assertEquals(View.INVISIBLE, item(0, R.id.checkBox).getVisibility());
        assertFalse(shown(R.id.noImagesCreatedHint));

        // Delete right after a long press removes the item chosen by that press alone, emptying
        // the folder and bringing the hint back.
        item(0, R.id.previewView).performLongClick();
        activity.findViewById(R.id.massDelete).performClick();
        waitUntil(() -> shown(R.id.noImagesCreatedHint));
        assertFalse(files[2].exists());
    }

    @Test
    public void tapOpensPreviewThatShares() throws Exception {
        File file = openWith(1)[0];
        // A tap outside selection opens the preview, passing the file's absolute path in the image
        // extra.
        item(0, R.id.previewView).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryPreviewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), open.getStringExtra("image"));

        GalleryPreviewActivity preview =
                Robolectric.buildActivity(GalleryPreviewActivity.class, open).setup().get();
        assertNotNull(((ImageView) preview.findViewById(R.id.previewView)).getDrawable());
        preview.findViewById(R.id.share).performClick();
        FilterActivityTest.assertSharesFile(shadowOf(preview).getNextStartedActivity(), file);
    }

}
