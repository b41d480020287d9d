/*
 * Shows one image full screen in a zoomable view, loading it with Glide from the "VEDIO_URL"
 * extra, and closes on the close button or back.
 */
package com.telvero.ml.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.comviva.palmleaf.R;
import com.telvero.ml.view.TouchImageView;

public final class AttachmentImageDetailsActivity extends BaseActivity {

private ImageView closeButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attachment_details_view);

        if (getIntent().hasExtra("VEDIO_URL")) {
            TouchImageView attachmentImageView = (TouchImageView) findViewById(R.id.iv_detail_img);
            // Glide shows image_icon while loading and again if the load fails; without the extra
            // the view stays empty.
            Glide.with(this)
                    .load(getIntent().getStringExtra("VEDIO_URL"))
                    .placeholder(R.drawable.image_icon)
                    .error(R.drawable.image_icon).into(attachmentImageView);
        }
        closeButton=(ImageView)findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
           finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back only finishes this screen.
        this.finish();
    }

}
