/*
 * Robolectric tests that open the editor with an image EDIT intent on a picture written to
 * external storage, then read its private state by reflection: the shown bitmap and BulgeFilter
 * inside gpuImage, and the history list. Clicks and dialog answers idle the main looper so posted
 * work is done before the asserts. Static premium state and the FileProvider cache are reset after
 * each test, and two helpers are public static for the gallery tests.
 */
package com.galsaza.plasticsurgery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galsaza.plasticsurgery.gallery.GalleryFiles;
import com.galsaza.plasticsurgery.swissknife.iap.PurchaseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import premium.PremiumStatus;
import start.AppStart;

@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private FilterActivity activity;

    /**
     * PremiumStatus keeps its flag in a static field, so a test that sets premium would otherwise
     * carry it into later tests.
     */
    @After
    public void reset() {
        PremiumStatus.setPremium(false);
        forgetFileProviderRoots();
    }

    /** Each test has its own external storage, but FileProvider keeps the first one it saw. */
    public static void forgetFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Writes a width x height PNG at path and returns its file. */
    public static File writePicture(String path, int width, int height) throws Exception {
        // The path is relative to the external storage root; parent folders are made first because
        // FileOutputStream does not create them.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private void open(Uri picture) throws Exception {
        // Goes through the package manager, so each test also checks that the manifest sends an
        // image EDIT intent to FilterActivity; the cast fails otherwise.
        activity = (FilterActivity) AppStart.start(AppStart.editIntent(picture));
    }

    private void openPicture() throws Exception {
        open(Uri.fromFile(writePicture("Pictures/face.png", 800, 600)));
    }

    /**
     * Reads private fields by name, so renaming gpuImage, currentBitmap, filter or history breaks
     * these tests at run time, not at compile time.
     */
    private <T> T field(Object owner, String name) {
        return ReflectionHelpers.getField(owner, name);
    }

    private Bitmap shown() {
        return field(field(activity, "gpuImage"), "currentBitmap");
    }

    private BulgeFilter filter() {
        return field(field(activity, "gpuImage"), "filter");
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs whatever the click handler posted before the test looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends only ACTION_DOWN, in the surface view's pixels; one down event is enough to place the
     * bulge.
     */
    private void touch(float x, float y) {
        activity.findViewById(R.id.surfaceView)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private List<Bitmap> history() {
        return field(activity, "history");
    }

    private String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int gallerySize() {
        return GalleryFiles.getGalleryDir(context).list().length;
    }

    @Test
    public void opensPictureScaledFromFileOrContentUri() throws Exception {
        File picture = writePicture("Pictures/face.png", 800, 600);
        for (Uri uri : new Uri[]{Uri.fromFile(picture), FileProvider.getUriForFile(
                context, context.getPackageName() + ".provider", picture)}) {
            open(uri);
            assertEquals(400, shown().getWidth());
            assertEquals(300, shown().getHeight());
        }
        // Before any touch the filter holds radius and scale 0 while the labels already show 20,
        // so the seek bar values reach the filter only after a touch.
        assertEquals(0f, (float) field(filter(), "radius"), 0f);
        assertEquals(0f, (float) field(filter(), "scale"), 0f);
        assertEquals("Radius: 20", text(R.id.radiusTV));
        assertEquals("Scale: 20", text(R.id.scaleTV));

        open(Uri.fromFile(new File(picture.getParent(), "missing.png")));
        assertEquals("could not open picture", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void touchAndSeekBarsPreviewTheBulge() throws Exception {
        openPicture();
        View view = activity.findViewById(R.id.surfaceView);
        // A touch a quarter across and halfway down gives center (0.25, 0.5), the touch point
        // divided by the view's size; the same touch copies the labels' starting 20 into radius
        // and scale as 0.2.
        touch(view.getWidth() / 4f, view.getHeight() / 2f);
        PointF center = field(filter(), "center");
        assertEquals(0.25f, center.x, 1e-4);
        assertEquals(0.5f, center.y, 1e-4);
        assertEquals(0.2f, (float) field(filter(), "radius"), 1e-4);
        assertEquals(0.2f, (float) field(filter(), "scale"), 1e-4);

        ((SeekBar) activity.findViewById(R.id.seekBarRadius)).setProgress(50);
        ((SeekBar) activity.findViewById(R.id.seekBarScale)).setProgress(10);
        // Radius progress 50 shows 50 and sets 0.5, while scale progress 10 shows -80 and sets
        // -0.8: the filter gets the shown value divided by 100.
        assertEquals("Radius: 50", text(R.id.radiusTV));
        assertEquals("Scale: -80", text(R.id.scaleTV));
        assertEquals(0.5f, (float) field(filter(), "radius"), 1e-4);
        assertEquals(-0.8f, (float) field(filter(), "scale"), 1e-4);
    }

    @Test
    public void applyBakesOnlyAfterATouchAndKeepsFive() throws Exception {
        openPicture();
        // Apply before any touch bakes nothing.
        click(R.id.applyBtn);
        assertTrue(history().isEmpty());

        touch(10, 10);
        click(R.id.applyBtn);
        Bitmap first = history().get(0);
        assertEquals(400, first.getWidth());
        assertEquals(300, first.getHeight());
        assertSame(first, shown());
        // Six applies in all: the sixth pushes history past five, so the oldest entry is dropped
        // and its bitmap recycled.
        for (int i = 0; i < 5; i++) {
            click(R.id.applyBtn);
        }
        assertEquals(5, history().size());
        assertTrue(first.isRecycled());
        assertFalse(history().contains(first));
    }

    @Test
    public void undoAndRedoStepThroughHistory() throws Exception {
        openPicture();
        Bitmap original = shown();
        touch(10, 10);
        click(R.id.applyBtn);
        click(R.id.applyBtn);
        // After two applies history is [A, B]; each undo steps back one entry, and stepping back
        // from A reaches the loaded picture.
        click(R.id.undoBtn);
        assertSame(history().get(0), shown());
        click(R.id.undoBtn);
        assertSame(original, shown());
        // Undo at the loaded picture stays there, and redo then walks forward through the same
        // entries.
        click(R.id.undoBtn);
        assertSame(original, shown());
        click(R.id.redoBtn);
        assertSame(history().get(0), shown());
        click(R.id.redoBtn);
        assertSame(history().get(1), shown());

        // Apply after Undo drops what could have been redone.
        click(R.id.undoBtn);
        click(R.id.applyBtn);
        Bitmap latest = shown();
        click(R.id.undoBtn);
        assertSame(history().get(0), shown());
        click(R.id.redoBtn);
        assertSame(latest, shown());
        // From [A, B] at A, apply replaced B with C, leaving [A, C] and no way back to B.
        assertEquals(2, history().size());
    }

    @Test
    public void saveWritesScansAndPromptsWhoIsNotPremium() throws Exception {
        openPicture();
        // Save writes one file to the gallery folder, passes its absolute path to the media
        // scanner and shows a toast; without premium the after-save prompt follows, and its
        // Continue leads to the share prompt.
        click(R.id.saveBtn);
        assertEquals(1, gallerySize());
        File saved = GalleryFiles.getGalleryDir(context).listFiles()[0];
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
        assertEquals("saved to gallery!", ShadowToast.getTextOfLatestToast());
        assertEquals(context.getString(R.string.after_save_prompt), dialogMessage());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(context.getString(R.string.share_prompt), dialogMessage());

        // A second save answered with Cancel opens no further dialog and starts no activity.
        click(R.id.saveBtn);
        AlertDialog afterSave = ShadowAlertDialog.getLatestAlertDialog();
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertSame(afterSave, ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With premium set, save skips the after-save prompt and goes straight to the share
        // prompt.
        PremiumStatus.setPremium(true);
        click(R.id.saveBtn);
        assertEquals(context.getString(R.string.share_prompt), dialogMessage());
    }

    @Test
    public void shareSavesAFreshCopyAndSendsItsContentUri() throws Exception {
        openPicture();
        // Cancel on the share prompt writes nothing and starts nothing; only Continue saves a new
        // file and sends it.
        click(R.id.shareBtn);
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, gallerySize());

        click(R.id.shareBtn);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, gallerySize());
        File saved = GalleryFiles.getGalleryDir(context).listFiles()[0];
        assertSharesFile(shadowOf(activity).getNextStartedActivity(), saved);
    }

    /** Checks for a "Share via" chooser that sends the file's content Uri and the store link. */
    public static void assertSharesFile(Intent chooser, File file) {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The expected Uri uses the authority package name plus .provider, so the app must share
        // through that same provider.
        assertEquals(FileProvider.getUriForFile(context, context.getPackageName() + ".provider",
                file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("https://play.google.com/store/apps/details?id=" + context.getPackageName(),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backClosesTheEditor() throws Exception {
        openPicture();
        click(R.id.backBtn);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void premiumButtonOpensPurchaseScreen() throws Exception {
        openPicture();
        click(R.id.iapButton);
        Intent purchase = shadowOf(activity).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        // Setting up the purchase screen must leave premium off.
        Robolectric.buildActivity(PurchaseActivity.class, purchase).setup();
        assertFalse(PremiumStatus.isPremium(context));
    }

    @Test
    public void bannerContainerHoldsTheAd() throws Exception {
        openPicture();
        // The banner must be bannerLayout's only child, so a layout that already holds a view
        // there fails.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.bannerLayout)).getChildCount());
    }

}
