/*
 * Shows the files of the app's picture folder in a three-column grid, opens a preview on tap, and
 * deletes a multi-selection in the background. GalleryAdapter reports taps, selection-mode changes
 * and checkbox toggles back through GalleryListener, while the activity keeps the selected File
 * list and a count against the total. After deletion the file list is read again and the adapter
 * leaves selection mode.
 */
package com.galsaza.plasticsurgery.gallery;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.plasticsurgery.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import base.BaseActivity;

public class GalleryActivity extends BaseActivity implements GalleryListener {

    private RelativeLayout topBar;
    private TextView countText, emptyHint;
    private GalleryAdapter galleryAdapter;
    private File[] imageFiles;
    /**
     * Files in selection order; deselecting removes the first matching entry.
     */
    private List<File> selectedFiles = new ArrayList<>();
    private boolean paused;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity);
        setTitle(getString(R.string.your_edits));
        final RecyclerView gallery = findViewById(R.id.gallery);
        topBar = findViewById(R.id.top_bar);
        countText = findViewById(R.id.choosenView);
        emptyHint = findViewById(R.id.noImagesCreatedHint);
        findViewById(R.id.massDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this same list; it is cleared only in onPostExecute, after the deletions
                // finish.
                new DeleteTask(GalleryActivity.this).execute(selectedFiles);
            }
        });
        assert gallery != null;
        imageFiles = GalleryFiles.listFiles(this);
        // With an empty folder the hint is shown, and the adapter still gets the empty array.
        if (imageFiles.length == 0) {
            emptyHint.setVisibility(View.VISIBLE);
        }
        galleryAdapter = new GalleryAdapter(this, imageFiles);
        gallery.setLayoutManager(new GridLayoutManager(this, 3));
        gallery.setAdapter(galleryAdapter);
        galleryAdapter.setListener(this);
    }

    @Override
    public void openPreview(String image) {
        Intent intent = new Intent(this, GalleryPreviewActivity.class);
        intent.putExtra("image", image);
        startActivity(intent);
    }

    @Override
    public void setTopBarVisible(boolean visible) {
        topBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemSelected(int position, File file, boolean selected) {
        if (selected) {
            selectedFiles.add(file);
        } else {
            selectedFiles.remove(file);
        }
        // For example two of seven files selected shows "2 / 7".
        countText.setText(selectedFiles.size() + " / " + imageFiles.length);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }


    /**
     * Shows a blocking spinner on the main thread, deletes the files on a background thread, then
     * refreshes the grid back on the main thread.
     */
    private class DeleteTask extends AsyncTask<List<File>, Void, Void> {

        private ProgressDialog progressDialog;

        public DeleteTask(Context context) {
            progressDialog = new ProgressDialog(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Deleting...");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so the user cannot dismiss the dialog while files are being deleted.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @SafeVarargs
        @Override
        protected final Void doInBackground(List<File>... params) {
            // Only the first list is used; an empty or null list deletes nothing.
            List<File> files = params[0];
            if (files != null && files.size() > 0) {
                for (File file : files) {
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            selectedFiles.clear();
            countText.setText("0 / " + imageFiles.length);
            topBar.setVisibility(View.GONE);
            // Re-read after deletion so the grid and count reflect what is left on disk.
            imageFiles = GalleryFiles.listFiles(getApplicationContext());
            galleryAdapter.setFiles(imageFiles);
            // setFiles does not notify the RecyclerView; this call clears the adapter's selection
            // and calls notifyDataSetChanged, which redraws the grid with the new array.
            galleryAdapter.setSelectionMode(false);
            if (imageFiles.length == 0) {
                emptyHint.setVisibility(View.VISIBLE);
            }
        }
    }

}
