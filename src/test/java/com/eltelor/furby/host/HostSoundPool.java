/*
 * Each loaded asset gets a fresh sample id, and the load-complete callback is queued on the main
 * looper, so load returns the id before the listener runs. load also works out which source file
 * the asset came from by finding the ZIP local header just before the asset's offset in the
 * package file. _play looks that file up by id and reports it to Device.current before the
 * inherited playback.
 */
package com.eltelor.furby.host;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's sound pool: loads a sound from an asset as a phone does (a sample id, then the load
 * listener called on the main thread) and tells the Device which asset file a played sample came from.
 */
@Implements(SoundPool.class)
public class HostSoundPool extends ShadowSoundPool {

	@RealObject
	private SoundPool pool;
	/**
	 * The counter is bumped before each use, so ids start at 1001; 0 is only returned for a null
	 * descriptor.
	 */
	private final AtomicInteger ids = new AtomicInteger(1000);
	private final Map<Integer, File> files = new ConcurrentHashMap<Integer, File>();
	private volatile SoundPool.OnLoadCompleteListener listener;

	@Implementation
	protected int load(AssetFileDescriptor afd, int priority) {
		if (afd == null) {
			return 0;
		}
		final int id = ids.incrementAndGet();
		File file = assetOf(afd);
		if (file != null) {
			// Only assets whose header was found get an entry, and _play reports nothing for the
			// rest.
			files.put(id, file);
		}
		new Handler(Looper.getMainLooper()).post(() -> {
			// The listener is read when the callback runs, so one set after load but before the
			// looper runs still gets called.
			SoundPool.OnLoadCompleteListener l = listener;
			if (l != null) {
				l.onLoadComplete(pool, id, 0);
			}
		});
		return id;
	}

	@Override
	@Implementation
	protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener) {
		super.setOnLoadCompleteListener(listener);
		this.listener = listener;
	}

	@Override
	@Implementation
	protected int _play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate, int playerIId) {
		File file = files.get(soundID);
		if (file != null && Device.current != null) {
			Device.current.played(file);
		}
		return super._play(soundID, leftVolume, rightVolume, priority, loop, rate, playerIId);
	}

	/** The asset an open asset descriptor points into: the entry of the resource package stored at its offset. */
	private static File assetOf(AssetFileDescriptor afd) {
		File apk = ReflectionHelpers.getField(Shadow.extract(afd.getParcelFileDescriptor()), "origFile");
		long offset = afd.getStartOffset();
		// A ZIP local header is 30 bytes long, so no entry's data can start before offset 30.
		if (apk == null || offset < 30) {
			return null;
		}
		try (RandomAccessFile in = new RandomAccessFile(apk, "r")) {
			int span = (int) Math.min(offset, 4096);
			byte[] head = new byte[span];
			in.seek(offset - span);
			in.readFully(head);
			ByteBuffer b = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
			// Scanning backward, a match is a header whose 30 bytes plus name length (at +26) plus
			// extra length (at +28) end exactly at the data, e.g. p=4030 with a name of 40 and
			// extra of 26 gives 4096.
			for (int p = span - 30; p >= 0; p--) {
				if (b.getInt(p) == 0x04034b50 && p + 30 + (b.getShort(p + 26) & 0xffff) + (b.getShort(p + 28) & 0xffff) == span) {
					String name = new String(head, p + 30, b.getShort(p + 26) & 0xffff, StandardCharsets.UTF_8);
					// The name is resolved under src/main, e.g. assets/x.wav becomes
					// src/main/assets/x.wav.
					return new File("src/main", name);
				}
			}
		} catch (java.io.IOException e) {
			return null;
		}
		return null;
	}
}
