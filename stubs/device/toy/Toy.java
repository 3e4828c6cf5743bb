/*
 * Stand-in for the toy (a device): it hears the ComAir sounds the app plays, decodes them with the
 * sound link's stand-in codec (stubs/native/comair.c, through JNI, with decoders of its own), and
 * answers through the phone's microphone with its personality code. A code goes over the air as
 * two values, code >> 5 then (code & 31) + 32.
 */
package toy;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import com.eltelor.furby.host.Device;

public class Toy implements Device.Peer {
	public static final int RATE = 44100;
	/** how long the toy waits after a sound ends before it answers, in samples */
	static final int PAUSE = RATE * 2 / 5;

	static {
		// The same library (and class loader) as ComAirWrapper's: loading it again here is a no-op.
		System.loadLibrary("GPLibComAir");
	}

	private static native long newDecoder();
	private static native void freeDecoder(long handle);
	private static native int decode(long handle, short[] samples);
	private static native short[] tones(int[] values, float[] delays);

	private final int personality;
	private final long epoch = System.nanoTime();
	/** what it says: each utterance's samples and the sample (from epoch) they start at */
	private final List<Utterance> speech = new ArrayList<Utterance>();
	private final List<Integer> heard = new ArrayList<Integer>();
	private long spoken;
	/** each reader (a recording thread) has its own place in the microphone's stream */
	private final ThreadLocal<long[]> readAt = new ThreadLocal<long[]>();

	/** personality: the code it answers with (900-911) */
	public Toy(int personality) {
		this.personality = personality;
	}

	public int personality() {
		return personality;
	}

	/** the codes heard so far */
	public synchronized List<Integer> heard() {
		return new ArrayList<Integer>(heard);
	}

	/** hears a sound file the app plays, from now on */
	@Override
	public void hear(File wav) {
		try {
			hear(Files.readAllBytes(wav.toPath()));
		} catch (IOException e) {
			System.out.println("toy could not hear " + wav + ": " + e);
		}
	}

	/**
	 * hears a sound (a 16-bit PCM RIFF/WAV file) that starts playing now: logs each code it holds
	 * and, if there was one, answers with its personality code a short pause after the sound ends.
	 * Other sounds pass unheard.
	 */
	public void hear(byte[] wav) {
		short[] pcm = pcm(wav);
		if (pcm == null)
			return;
		List<Integer> values = new ArrayList<Integer>();
		long d = newDecoder();
		try {
			for (int i = 0; i < pcm.length; i += 4410) {
				short[] block = new short[Math.min(4410, pcm.length - i)];
				System.arraycopy(pcm, i, block, 0, block.length);
				for (int v = decode(d, block); v != -1; v = decode(d, new short[0]))
					values.add(v);
			}
			for (int v = decode(d, new short[RATE / 10]); v != -1; v = decode(d, new short[0]))
				values.add(v);
		} finally {
			freeDecoder(d);
		}
		boolean any = false;
		for (int i = 0; i + 1 < values.size(); i++) {
			int hi = values.get(i), lo = values.get(i + 1);
			if (hi < 32 && lo > 31) {
				int code = hi * 32 + lo - 32;
				System.out.println("toy heard " + code);
				synchronized (this) {
					heard.add(code);
				}
				any = true;
				i++;
			}
		}
		if (any)
			say(personality, now() + pcm.length + PAUSE);
	}

	/** says a code now (after what it is saying already) */
	public void say(int code) {
		say(code, now());
	}

	private synchronized void say(int code, long at) {
		short[] s = tones(new int[] { code >> 5, (code & 31) + 32 }, new float[] { 0.5f, 0f });
		if (s == null) {
			System.out.println("toy cannot say " + code);
			return;
		}
		long start = Math.max(at, spoken);
		speech.add(new Utterance(start, s));
		spoken = start + s.length;
		System.out.println("toy says " + code);
	}

	/**
	 * the microphone: fills buf[off..off+len) with the next samples at 44.1 kHz, waiting until
	 * real time has reached them; silence when the toy says nothing. A reader that fell more than
	 * half a second behind (or reads for the first time) goes on from now, as a real one overruns.
	 */
	@Override
	public int read(short[] buf, int off, int len) {
		long[] at = readAt.get();
		if (at == null) {
			at = new long[1];
			readAt.set(at);
		}
		long now = now();
		if (at[0] < now - RATE / 2 || at[0] > now + RATE)
			at[0] = now - len;
		long end = at[0] + len;
		long wait = (end - now) * 1000 / RATE;
		if (wait > 0) {
			try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		Arrays.fill(buf, off, off + len, (short) 0);
		synchronized (this) {
			for (Iterator<Utterance> it = speech.iterator(); it.hasNext();) {
				Utterance u = it.next();
				long start = u.start;
				short[] s = u.samples;
				if (start + s.length < now - 2 * RATE) {
					it.remove();
					continue;
				}
				long from = Math.max(start, at[0]), to = Math.min(start + s.length, end);
				for (long i = from; i < to; i++)
					buf[off + (int) (i - at[0])] = s[(int) (i - start)];
			}
		}
		at[0] = end;
		return len;
	}

	private static final class Utterance {
		final long start;
		final short[] samples;

		Utterance(long start, short[] samples) {
			this.start = start;
			this.samples = samples;
		}
	}

	private long now() {
		return (System.nanoTime() - epoch) * RATE / 1000000000L;
	}

	/** the samples of a 16-bit PCM RIFF/WAV file, or null */
	static short[] pcm(byte[] b) {
		if (b.length < 12 || !new String(b, 0, 4).equals("RIFF") || !new String(b, 8, 4).equals("WAVE"))
			return null;
		int bits = 0;
		for (int p = 12; p + 8 <= b.length;) {
			String id = new String(b, p, 4);
			int size = le(b, p + 4, 4);
			if (id.equals("fmt "))
				bits = le(b, p + 22, 2);
			else if (id.equals("data") && bits == 16) {
				int n = Math.min(size, b.length - p - 8) / 2;
				short[] s = new short[n];
				for (int i = 0; i < n; i++)
					s[i] = (short) le(b, p + 8 + 2 * i, 2);
				return s;
			}
			p += 8 + size + (size & 1);
		}
		return null;
	}

	private static int le(byte[] b, int p, int n) {
		int v = 0;
		for (int i = n - 1; i >= 0; i--)
			v = (v << 8) | (b[p + i] & 0xff);
		return v;
	}
}
