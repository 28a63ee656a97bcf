// Stand-in for NiceVideoPlayer (not served on Maven Central): the members the app calls.
// Plays the given address through android.media.MediaPlayer on a SurfaceView; full screen moves the
// player into the activity's content view.
package com.xiao.nicevideoplayer;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.Map;

public class NiceVideoPlayer extends FrameLayout implements SurfaceHolder.Callback {
    private final FrameLayout container;
    private final SurfaceView surface;
    private MediaPlayer mediaPlayer;
    private String url;
    private Map<String, String> headers;
    private TxVideoPlayerController controller;
    private boolean fullScreen;
    private boolean continueFromLastPosition = true;
    private int lastPosition;

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new FrameLayout(context);
        surface = new SurfaceView(context);
        surface.getHolder().addCallback(this);
        container.addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Only the MediaPlayer kind exists here. */
    public void setPlayerType(int playerType) {
    }

    public void setUp(String url, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }

    public void continueFromLastPosition(boolean continueFromLastPosition) {
        this.continueFromLastPosition = continueFromLastPosition;
    }

    public void setController(TxVideoPlayerController controller) {
        if (this.controller != null) {
            container.removeView(this.controller);
        }
        this.controller = controller;
        container.addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            return;
        }
        NiceVideoPlayerManager.instance().setCurrentNiceVideoPlayer(this);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (continueFromLastPosition && lastPosition > 0) {
                    mp.seekTo(lastPosition);
                }
                mp.start();
                if (controller != null) {
                    controller.onPlaying();
                }
            }
        });
        if (surface.getHolder().getSurface() != null && surface.getHolder().getSurface().isValid()) {
            mediaPlayer.setDisplay(surface.getHolder());
        }
        try {
            mediaPlayer.setDataSource(getContext(), android.net.Uri.parse(url), headers);
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            release();
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            lastPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        exitFullScreen();
    }

    public boolean isNormal() {
        return !fullScreen;
    }

    /**
     * In this stub this is always false, because it has no tiny-window mode. In NiceVideoPlayer it
     * is true while the player is shown in its small floating window.
     */
    public boolean isTinyWindow() {
        return false;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * Here this only moves the container into the activity's content frame. NiceVideoPlayer also
     * hides the action bar and turns the screen to landscape, which this stub doesn't do.
     */
    public void enterFullScreen() {
        if (fullScreen || !(getContext() instanceof Activity)) {
            return;
        }
        ViewGroup content = ((Activity) getContext()).findViewById(android.R.id.content);
        removeView(container);
        content.addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fullScreen = true;
    }

    public boolean exitFullScreen() {
        if (!fullScreen) {
            return false;
        }
        ((ViewGroup) container.getParent()).removeView(container);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fullScreen = false;
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }
}
