/*
 * Plays the video named by the launching intent's "uri" extra full screen and on a loop. Standard
 * media controls are anchored to the video, and a progress bar shows until playback is prepared or
 * fails.
 */
package com.mellavex.DRP;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityVideoPlayer extends AppCompatActivity {

    private VideoView videoView;
    private MediaController controller;
    private ProgressBar waitProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window features must be requested before setContentView; Android throws if that order is
        // reversed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.act_video_player);
        initializeFields();
        waitProgress.setVisibility(View.VISIBLE);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);

        // The launching intent must supply the "uri" extra, since Uri.parse needs a non-null
        // string.
        Uri videoUri=Uri.parse(getIntent().getStringExtra("uri"));
        videoView.setVideoURI(videoUri);
        videoView.setOnPreparedListener(mp -> {
            mp.setLooping(true);
            videoView.start();
            waitProgress.setVisibility(View.INVISIBLE);
        });
        // Returning false marks the error as unhandled, so VideoView's default error handling
        // still runs after the spinner is hidden.
        videoView.setOnErrorListener((mp, what, extra) -> {
            waitProgress.setVisibility(View.INVISIBLE);
            return false;
        });
    }

    private void initializeFields(){
        videoView = findViewById(R.id.videoView);
        controller = new MediaController(this);
        waitProgress=findViewById(R.id.progress_wait);
    }
}
