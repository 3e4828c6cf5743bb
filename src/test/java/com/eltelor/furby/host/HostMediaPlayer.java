package com.eltelor.furby.host;

import android.media.MediaPlayer;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.file.Files;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's media player: gives each player the real length of the file it plays (read from the
 * file's WAV header) and tells the Device when a player starts on a file.
 */
@Implements(MediaPlayer.class)
public class HostMediaPlayer extends ShadowMediaPlayer {

	private File file;

	@Implementation
	protected void setDataSource(String path) throws IOException {
		file = new File(path);
		addMediaInfo(DataSource.toDataSource(path), new MediaInfo(lengthOf(Files.readAllBytes(file.toPath())), 0));
		super.setDataSource(path);
	}

	@Implementation
	protected void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
		byte[] head = new byte[(int) Math.min(length, 4096)];
		try (FileChannel channel = new FileInputStream(fd).getChannel()) {
			channel.read(ByteBuffer.wrap(head), offset);
		}
		int duration = lengthOf(head);
		addMediaInfo(DataSource.toDataSource(fd, offset, length), new MediaInfo(duration, 0));
		super.setDataSource(fd, offset, length);
	}

	/**
	 * A looping player plays on without ending in a run: Robolectric's media player posts a second
	 * chain of events at each loop, so a short looping sound soon filled the main looper.
	 */
	@Override
	@Implementation
	protected void setLooping(boolean looping) {
		super.setLooping(looping);
		if (looping && getDataSource() != null) {
			addMediaInfo(getDataSource(), new MediaInfo(Integer.MAX_VALUE / 2, 0));
			doSetDataSource(getDataSource());
		}
	}

	@Implementation
	protected void start() {
		super.start();
		if (file != null && Device.current != null) {
			Device.current.played(file);
		}
	}

	/** Milliseconds of sound in a RIFF/WAV file (its data chunk over its byte rate); 0 if not WAV. */
	static int lengthOf(byte[] wav) {
		ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
		if (wav.length < 44 || b.getInt(0) != 0x46464952) {
			return 0;
		}
		int byteRate = 0;
		int pos = 12;
		while (pos + 8 <= wav.length) {
			int id = b.getInt(pos);
			int size = b.getInt(pos + 4);
			if (id == 0x20746d66) {
				byteRate = b.getInt(pos + 16);
			} else if (id == 0x61746164) {
				return byteRate == 0 ? 0 : (int) (size * 1000L / byteRate);
			}
			pos += 8 + size + (size & 1);
		}
		return 0;
	}
}
