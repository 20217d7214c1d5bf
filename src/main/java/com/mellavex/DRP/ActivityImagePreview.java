/*
 * Shows one image full screen with an optional title. The image comes from the "url" intent extra
 * and is loaded by Picasso into a TouchImageView; the screen closes with an error toast when the
 * url is missing or blank.
 */
package com.mellavex.DRP;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.mellavex.tools.BaseActivity;
import com.squareup.picasso.Picasso;

public class ActivityImagePreview extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is set before super.onCreate and before content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);

        TouchImageView imageView = (TouchImageView) findViewById(R.id.image);
        TextView title = (TextView) findViewById(R.id.title);

        if (getIntent().hasExtra("title")) {
            title.setText(getIntent().getStringExtra("title"));
        }

        // The blank check trims the url, but the untrimmed value is what gets loaded.
        if (getIntent().hasExtra("url") && getIntent().getStringExtra("url").trim().length() > 0) {
            Picasso.get().load(getIntent().getStringExtra("url")).into(imageView);
        } else {
            Toast.makeText(this, R.string.error_happened, Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
