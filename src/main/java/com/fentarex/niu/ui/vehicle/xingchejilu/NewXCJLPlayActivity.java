/*
 * Plays one dashcam video by streaming the URL from the video_url extra in a VideoView with
 * standard controls. The optional playFileName extra replaces the default title. Playback starts
 * in onCreate, pauses in onPause and is released in onDestroy.
 */
package com.fentarex.niu.ui.vehicle.xingchejilu;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.fentarex.niu.R;
import com.fentarex.niu.ui.CommonActivity;

/**
 * 播放行车记录仪上的一段视频：extra video_url 为记录仪上的视频地址，playFileName 为文件名（作标题）。
 */
public class NewXCJLPlayActivity extends CommonActivity {

    private VideoView videoView;

    public NewXCJLPlayActivity() {
        super("NewXCJLPlayActivity", R.string.xcjl_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_xcjl_play_activity);
        String fileName = getIntent().getStringExtra("playFileName");
        if (fileName != null) {
            setTitle(fileName);
        }
        videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        // Uri.parse throws on a null string, so callers must always pass video_url.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("video_url")));
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Nothing resumes playback when the screen returns, so the user restarts it from the
        // controller.
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.stopPlayback();
    }
}
