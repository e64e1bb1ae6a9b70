package com.dorrimex.intelliplay.paid;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * Test stand-ins for parts of a phone that Robolectric's own answer less fully: its Equalizer has
 * no level range, no presets and no readable band levels, its Visualizer no capture size range,
 * and its MediaStore.Images.Media.getBitmap returns a blank picture without reading the provider.
 * Use with {@code @Config(shadows = {PhoneStandIns.PhoneEqualizer.class, ...})}.
 */
public class PhoneStandIns {
	/** Range of every band, in millibels. */
	static final short MIN_LEVEL = -1500, MAX_LEVEL = 1500;
	/** Two presets, each with one level for each of the five bands. */
	static final String[] PRESETS = { "Flat", "Rock" };
	static final short[][] PRESET_LEVELS = { { 0, 0, 0, 0, 0 }, { 500, 300, -100, 300, 500 } };

	/** A five-band equalizer (Robolectric's band count) with a -15..15 dB range and the presets above. */
	@Implements(Equalizer.class)
	public static class PhoneEqualizer extends ShadowEqualizer {
		@Override
		protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
			ByteBuffer p = parameter.duplicate().order(ByteOrder.nativeOrder());
			switch (p.getInt(0)) {
			case Equalizer.PARAM_LEVEL_RANGE:
				return Optional.of(shorts(MIN_LEVEL, MAX_LEVEL));
			case Equalizer.PARAM_BAND_LEVEL:
				return Optional.of(shorts((short) 0));
			case Equalizer.PARAM_GET_NUM_OF_PRESETS:
				return Optional.of(shorts((short) PRESETS.length));
			case Equalizer.PARAM_GET_PRESET_NAME:
				byte[] name = new byte[Equalizer.PARAM_STRING_SIZE_MAX];
				byte[] text = PRESETS[p.getInt(4)].getBytes();
				System.arraycopy(text, 0, name, 0, text.length);
				return Optional.of(ByteBuffer.wrap(name));
			}
			return super.getDefaultParameter(parameter);
		}

		/** As on a phone, using a preset sets the band levels to the preset's. */
		@Implementation
		@Override
		protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
			int result = super.native_setParameter(psize, param, vsize, value);
			if (ByteBuffer.wrap(param).order(ByteOrder.nativeOrder()).getInt(0) == Equalizer.PARAM_CURRENT_PRESET) {
				short[] levels = PRESET_LEVELS[ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort(0)];
				for (int band = 0; band < levels.length; band++) {
					byte[] key = ByteBuffer.allocate(8).order(ByteOrder.nativeOrder()).putInt(Equalizer.PARAM_BAND_LEVEL)
							.putInt(band).array();
					super.native_setParameter(8, key, 2, shorts(levels[band]).array());
				}
			}
			return result;
		}

		private static ByteBuffer shorts(short... values) {
			ByteBuffer b = ByteBuffer.allocate(values.length * 2).order(ByteOrder.nativeOrder());
			for (short v : values)
				b.putShort(v);
			b.rewind();
			return b;
		}
	}

	/** A visualizer with a phone's capture sizes (128..1024) and rate; the last one given a listener is kept. */
	@Implements(Visualizer.class)
	public static class PhoneVisualizer extends ShadowVisualizer {
		static PhoneVisualizer latest;

		@Implementation
		@Override
		protected int setDataCaptureListener(Visualizer.OnDataCaptureListener listener, int rate, boolean waveform,
				boolean fft) {
			latest = this;
			return super.setDataCaptureListener(listener, rate, waveform, fft);
		}

		@Implementation
		protected static int[] getCaptureSizeRange() {
			return new int[] { 128, 1024 };
		}

		@Implementation
		protected static int getMaxCaptureRate() {
			return 20000;
		}
	}

	/**
	 * Decodes the picture the content provider serves, as Android's getBitmap does. The stream is
	 * left open: closing a provider's file under Robolectric needs java.io opened to it on this JDK.
	 */
	@Implements(MediaStore.Images.Media.class)
	public static class PhoneImages {
		@Implementation
		protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
			return BitmapFactory.decodeStream(cr.openInputStream(url));
		}
	}
}
