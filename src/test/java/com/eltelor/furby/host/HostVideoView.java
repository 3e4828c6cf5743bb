package com.eltelor.furby.host;

import android.net.Uri;
import android.widget.VideoView;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's video view: a surface like every SurfaceView here (Robolectric's own video view shadow
 * is not one, and the host's SurfaceView methods then fail on it) that keeps the film it was given
 * and whether it plays it.
 */
@Implements(VideoView.class)
public class HostVideoView extends HostSurfaceView {

	private volatile String path;
	private volatile boolean playing;

	@Implementation
	protected void setVideoPath(String path) {
		this.path = path;
	}

	@Implementation
	protected void setVideoURI(Uri uri) {
		path = String.valueOf(uri);
	}

	@Implementation
	protected void setVideoURI(Uri uri, Map<String, String> headers) {
		path = String.valueOf(uri);
	}

	@Implementation
	protected void start() {
		playing = true;
		System.out.println("[device] plays the film " + path);
	}

	@Implementation
	protected void pause() {
		playing = false;
	}

	@Implementation
	protected void stopPlayback() {
		playing = false;
	}

	@Implementation
	protected boolean isPlaying() {
		return playing;
	}

	/** The film it was given, or null. */
	public String videoPath() {
		return path;
	}
}
