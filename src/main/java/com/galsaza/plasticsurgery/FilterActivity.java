/*
 * Loads a picture from the launching intent's data URI, shows it through GPUImage on a
 * GLSurfaceView, and lets the user drag a bulge filter across it. Each touch is turned into 0..1
 * surface coordinates and builds a fresh BulgeFilter from the two seek bars. The apply button
 * bakes the filtered frame into a history list of at most five bitmaps, and undo and redo move
 * historyIndex through that list above originalBitmap. Save writes the currently filtered frame to
 * storage and media-scans it, and share sends the saved file through a FileProvider URI, always
 * after at least one PromptHelper prompt.
 */
package com.galsaza.plasticsurgery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galsaza.plasticsurgery.swissknife.iap.PurchaseActivity;

import java.io.File;
import java.util.LinkedList;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import base.AdManager;
import base.BaseActivity;

import premium.PremiumStatus;

import prompt.PromptCallback;
import prompt.PromptHelper;

import utils.BitmapLoader;
import utils.BitmapSaver;
import utils.MediaScanHelper;

public class FilterActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Path returned by the last save; shareBitmap builds its share URI from it.
     */
    String savedPath;
    private Button applyBtn, redoBtn, undoBtn;
    private ImageButton backBtn, shareBtn, saveBtn, iapBtn;
    private TextView radiusText, scaleText;
    private SeekBar radiusSeekBar, scaleSeekBar;
    private GLSurfaceView glSurfaceView;
    private GPUImage gpuImage;
    /**
     * Bulge centre in surface-relative 0..1 coordinates, starting at (0.5, 0.5).
     */
    private PointF touchPoint;
    private Bitmap originalBitmap;
    /**
     * Baked results of apply, oldest first, capped at five by applyBulge; originalBitmap is kept
     * outside the list as the undo floor.
     */
    private LinkedList<Bitmap> history = new LinkedList<>();
    /**
     * The shown image is history.get(historyIndex - 1), or the original at 0. Undo steps it down
     * and redo steps it up.
     */
    private int historyIndex = 0;
    /**
     * Raw seek bar progress, converted only when a filter is built.
     */
    private float radius, scale;
    /**
     * Set by the first touch on the surface and cleared by nothing here, so apply and live
     * seek-bar refreshes stay disabled until the user has touched the image.
     */
    private boolean touching = false;
    private int applyCount = 1;
    private int unusedCounter = 0;

    Uri imageUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        Intent i = getIntent();
        if (i.getData() != null) {
            imageUri = i.getData();
            try {
                // This must run before initGlView, which hands originalBitmap to GPUImage. If
                // loading throws, the editor closes.
                originalBitmap = BitmapLoader.load(this, imageUri, 400);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "could not open picture", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }
        // initGlView hands originalBitmap to GPUImage and sets the starting filter; initViews then
        // wires the seek bars, whose callbacks read the touching flag that is still false at this
        // point.
        initGlView();
        initViews();

        AppState.filterOpened = true;
        AdManager.getInstance().showBanner(this, this, R.id.bannerLayout);

    }


    private void initViews() {
        scaleText = findViewById(R.id.scaleTV);
        radiusText = findViewById(R.id.radiusTV);

        scaleText.setText(Integer.toString(10));
        radiusText.setText(Integer.toString(20));

        radiusSeekBar = findViewById(R.id.seekBarRadius);
        scaleSeekBar = findViewById(R.id.seekBarScale);

        radiusSeekBar.setOnSeekBarChangeListener(this);
        scaleSeekBar.setOnSeekBarChangeListener(this);
        // Listeners are registered and both bar fields assigned first, so any change made here
        // reaches onProgressChanged, which fills radius, scale and the labels; scale 60 is shown
        // as 20.
        radiusSeekBar.setProgress(20);
        scaleSeekBar.setProgress(60);

        applyBtn = findViewById(R.id.applyBtn);
        redoBtn = findViewById(R.id.redoBtn);
        undoBtn = findViewById(R.id.undoBtn);
        saveBtn = findViewById(R.id.saveBtn);
        shareBtn = findViewById(R.id.shareBtn);
        backBtn = findViewById(R.id.backBtn);
        iapBtn = findViewById(R.id.iapButton);

        applyBtn.setOnClickListener(this);
        redoBtn.setOnClickListener(this);
        undoBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        iapBtn.setOnClickListener(this);
    }

    private void initGlView() {
        glSurfaceView = findViewById(R.id.surfaceView);
        gpuImage = new GPUImage(this);
        // CENTER_INSIDE fits the whole picture inside the surface without cropping.
        gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        gpuImage.setImage(originalBitmap);
        gpuImage.setGLSurfaceView(glSurfaceView);
        // Installs the zero-radius, zero-scale filter centred on the picture before any touch
        // arrives.
        initState();

        glSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event, UP included, updates touchPoint; for example a touch at (540, 960)
                // on a 1080 by 1920 surface becomes (0.5, 0.5).
                touchPoint = toNormalized(new PointF(event.getX(), event.getY()));
                switch (event.getAction()) {
                    // Returning true for DOWN is what makes the view keep delivering the MOVE
                    // events of the same gesture.
                    case MotionEvent.ACTION_DOWN:
                        applyFilter(true);
                        touching = true;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        applyFilter(true);
                        touching = true;
                        return true;
                    // UP falls through to default and reports the event as not consumed; the last
                    // bulge stays on screen until apply or a reset.
                    case MotionEvent.ACTION_UP:
                        onTouchEnded();
                    default:
                        return false;
                }
            }
        });
    }

    private void onTouchEnded() {
    }

    private void initState() {

        // Starts centred so the filters built before the first touch have a valid point.
        touchPoint = new PointF(0.5f, 0.5f);

        applyFilter(false);
    }

    /**
     * Replaces GPUImage's filter with a new BulgeFilter on every call. With paintProcess false it
     * passes radius 0 and scale 0 at the current touch point, which apply, undo and redo use to
     * drop the live bulge. With true it uses the bars: radius 20 gives 0.2, and scale 60 gives
     * (120 - 100) / 100 = 0.2.
     */
    private void applyFilter(boolean paintProcess) {
        BulgeFilter filter;
        if (paintProcess) {
            filter = new BulgeFilter(
                    toUnitRange(radius), toSignedRange(scale), touchPoint);

        } else {
            filter = new BulgeFilter(0f, 0f, touchPoint);
        }
        gpuImage.setFilter(filter);
    }

    /**
     * Bakes the live bulge into a new bitmap and makes it the image that later bulges are drawn
     * on.
     */
    private void applyBulge() {
        Toast.makeText(this, "applying...", Toast.LENGTH_LONG).show();
        // Entries past the shown one can no longer be redone, so they are recycled and dropped.
        while (history.size() > historyIndex) {
            history.removeLast().recycle();
        }
        // At five entries the oldest is recycled and dropped to keep the cap, and historyIndex
        // stays put because the new entry takes the last slot; for example index 5 and size 5 give
        // five entries again, with the new last one shown at index 5.
        if (history.size() >= 5) {
            history.getFirst().recycle();
            history.removeFirst();
            history.addLast(gpuImage.getBitmapWithFilterApplied());
        } else {
            history.addLast(gpuImage.getBitmapWithFilterApplied());
            historyIndex++;
        }
        // The baked bitmap replaces the image in GPUImage, so the next bulge builds on it rather
        // than on the earlier picture.
        gpuImage.deleteImage();
        gpuImage.setImage(history.getLast());
        Toast.makeText(this, "bulge applied!", Toast.LENGTH_SHORT).show();
    }


    // Id, View interface

    @Override
    public void onClick(View view) {

        final int id = view.getId();
        if (id == undoBtn.getId()) {

            // Steps back to the entry shown before, which is the unedited bitmap at index 0.
            // Index 0, or an index out of range, falls back to the unedited bitmap.
            if (historyIndex > 0 && historyIndex <= history.size()) {
                historyIndex -= 1;
                gpuImage.setImage(historyIndex > 0 ? history.get(historyIndex - 1) : originalBitmap);
            } else {
                gpuImage.setImage(originalBitmap);
            }
            // Clears any live bulge so only the stored entry is shown.
            applyFilter(false);

        } else if (id == applyBtn.getId()) {

            // Without a touch there is no bulge to bake, but applyCount still counts the press.
            if (touching) {
                applyBulge();
                // The live filter is reset because its effect is now part of the image; keeping it
                // would bulge the same spot a second time.
                applyFilter(false);
            }
            applyCount++;

        } else if (id == redoBtn.getId()) {

            // Redo needs an entry above the shown one; for example index 2 with four entries shows
            // history.get(2), the third entry, and moves the index to 3. The limit of 5 matches
            // the history cap.
            if (historyIndex <= 5 && historyIndex < history.size()) {
                gpuImage.setImage(history.get(historyIndex));
                historyIndex += 1;
                applyFilter(false);
            }

        } else if (id == saveBtn.getId()) {
            // Both flags are true: non-premium users get a prompt after saving, and the flow
            // continues on to sharing.
            saveImage(true, true);

        } else if (id == shareBtn.getId()) {
            // true makes the share step save the current frame first, so savedPath is fresh.
            requestShare(true);
        } else if (id == backBtn.getId()) {
            onBackPressed();
        } else if (id == iapBtn.getId()) {
            startActivity(new Intent(this, PurchaseActivity.class));
        }
    }

    /**
     * Shows the share prompt; only Continue leads to shareBitmap, and cancelling does nothing.
     */
    private void requestShare(final boolean saveFirst) {
        PromptHelper.show(this, new PromptCallback() {
            @Override
            public void onContinue() {
                shareBitmap(saveFirst);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    // Image Processing Util

    private PointF toNormalized(final PointF p) {
        // Coordinates are relative to the whole surface, including any margins CENTER_INSIDE
        // leaves around the picture.
        final float w = glSurfaceView.getWidth(), h = glSurfaceView.getHeight();
        return new PointF(p.x / w, p.y / h);
    }

    // Maps 0..100 to -1..1
    private float toSignedRange(float val) {
        // For example 0 gives -1, 50 gives 0 and 60 gives 0.2; progress below 50 gives a negative
        // scale.
        return (2 * val - 100) / 100;
    }

    // Maps 0..100 to 0..1
    private float toUnitRange(float val) {
        // For example a radius of 20 gives 0.2.
        return val / 100;
    }

    // Seek Bar

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Stores the raw value and updates the label; the scale label uses progress * 2 - 100, so
        // 60 reads as 20, matching toSignedRange times 100.
        if (seekBar.equals(radiusSeekBar)) {
            radius = progress;
            radiusText.setText("Radius: " + Integer.toString(progress));
        } else if (seekBar.equals(scaleSeekBar)) {
            scale = progress;
            scaleText.setText("Scale: " + Integer.toString(progress * 2 - 100));
        }
        // The live bulge follows the bars only after the first touch; otherwise the new values
        // wait for the next touch.
        if (touching) {
            applyFilter(true);
        }
        onTouchEnded();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    // Utils

    private void saveImage(boolean askBeforeShare, final boolean shareAfterSave) {
        // Saves the frame with whatever filter is live, not only the last applied entry, then
        // media-scans the path so gallery apps list it.
        savedPath = BitmapSaver.save(gpuImage.getBitmapWithFilterApplied(), this);
        new MediaScanHelper(this).scan(savedPath);
        Toast.makeText(this, "saved to gallery!", Toast.LENGTH_SHORT).show();
        // Non-premium users get a prompt before sharing. Premium users go straight to sharing when
        // shareAfterSave is set.
        if (askBeforeShare && !PremiumStatus.isPremium(this)) {
            // On Continue the after-save prompt hands off to requestShare, which shows the share
            // prompt, so this path asks twice before the chooser.
            PromptHelper.showAfterSave(this, new PromptHelper.Listener() {
                @Override
                public void onContinue() {
                    requestShare(false);
                }

                @Override
                public void onCancel() {

                }
            });
        } else if (shareAfterSave) {
            // This branch also goes through requestShare, so the share prompt is still shown
            // before the chooser.
            requestShare(false);
        }
    }

    private void shareBitmap(boolean saveFirst) {
        // Called with true from the share button and with false after a save, where savedPath was
        // just set.
        if (saveFirst) {
            saveImage(false, false);
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        // The text extra carries a store page address built from this package name.
        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="
                + getPackageName());
        // The authority must match the FileProvider declared for this package. With saveFirst
        // false, savedPath must come from an earlier save.
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                this, getPackageName() + ".provider", new File(savedPath)));
        // The chooser lets the user pick the target app each time.
        startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

}
