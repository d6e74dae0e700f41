/*
 * Shows one saved image from the file path passed in the "image" extra and lets the user share
 * that file. Sharing sends the image as a FileProvider URI through a chooser, together with text
 * built from the package name, and a banner ad is shown on this screen.
 */
package com.galsaza.plasticsurgery.gallery;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.galsaza.plasticsurgery.R;

import java.io.File;

import base.AdManager;
import base.BaseActivity;

/**
 * Shows a saved image in preview mode
 * and allows the user to share it.
 */
public class GalleryPreviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * File path from the "image" extra, used both for display and for sharing.
     */
    private String imagePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_preview_activity);

        ImageView previewView = findViewById(R.id.previewView);

        ImageButton share = findViewById(R.id.share);
        assert share != null;
        share.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
        }
        assert bundle != null;
        if (!bundle.containsKey("image")) {
           finish();
        }
        this.imagePath = bundle.getString("image");
        assert previewView != null;
        // Decodes the file at full size, without the downsampling the grid uses.
        previewView.setImageBitmap(BitmapFactory.decodeFile(this.imagePath));

        AdManager.getInstance().showBanner(this, this, R.id.bannerLayout);

    }

    private void shareImage() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="
                + this.getPackageName());
        // The authority must match the FileProvider declared for this package, and the file must
        // lie in a folder that provider exposes.
        share.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(this,
                        getPackageName() + ".provider", new File(imagePath)));
        startActivity(Intent.createChooser(share, "Share via"));
    }

    @Override
    public void onClick(View v) {
        // Only the share button is handled; other ids are ignored.
        switch (v.getId()) {
            case R.id.share:
                shareImage();
                break;
            default:
                break;
        }
    }
}
