/*
 * Plays a data signal as audio. play turns the bytes of a HexDecoder into a frame of 98-sample
 * waveform pieces, one piece per bit. This thread's run loop then writes that frame to an
 * AudioTrack again and again, mixing in a looped background sample in mode 0. createTrack must run
 * before play, which otherwise returns without effect, and the thread must be running for anything
 * to be heard. play raises the music stream volume and pauseTrack puts the saved level back. The
 * object's monitor guards the frame while run mixes it, and the track's monitor guards buffer
 * swaps against writes.
 */
package com.velnotix.elocsdk.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.velnotix.elocsdk.SettingsStore;
import com.velnotix.elocsdk.hex.HexDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ShortBuffer;

public final class BgmPlayer extends Thread {
	private AudioTrack track = null;
	/**
	 * Cleared to end the run loop after its current pass; apart from this, run stops when the
	 * thread is interrupted.
	 */
	volatile boolean running = true;

	/**
	 * Filled once from the raw resource. run plays its 32768 samples and then silence until phase
	 * wraps at 88200, which gives a two-second cycle at 44100 Hz.
	 */
	private short[] wave = new short[32768];//预载波形
	/**
	 * Four 98-sample pieces indexed by the previous bit times two plus the current bit; index 0 is
	 * all zeros.
	 */
	private short[][] waveforms = null;//波形
	private short[] buffer = null;//输出缓冲区
	private short[] mixBuffer = null;//混音缓冲区
	private HexDecoder pendingData;//待发送数据

	private int phase = 0;//波形相位
	private int mode = -1;//调制模式
	private int savedVolume;//原有音量
	private int musicVolume;//背景音乐音量
	private int dataVolume;//音频数据音量
	/**
	 * Volatile because run reads it without the lock to decide between mixing and waiting.
	 */
	private volatile boolean playing;//是否正在播放

	private AudioManager audioManager;//音频管理器

	BgmPlayer(Context context) {
		loadWave(context);
		// mode starts at -1, so this call builds the waveform table for any stored mode other than
		// -1.
		setMode(SettingsStore.getInt("mode", 0));
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	private void loadWave(Context context) {
		try {
			InputStream input = context.getResources().openRawResource(context.getResources().getIdentifier("eloc_bgm", "raw", context.getPackageName()));
			// Skips a 44-byte header; the rest is read as 16-bit little-endian samples, low byte
			// first.
			input.skip(44);
			for (int i = 0; i < wave.length; ++i) {
				int b1 = input.read();
				int b2 = input.read();
				wave[i] = (short) (b1 | b2 << 8);
			}
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates a stream-mode mono 16-bit track at 44100 Hz with twice the platform minimum buffer;
	 * play does nothing until this has run.
	 */
	public final synchronized void createTrack() {
		track = new AudioTrack(
				AudioManager.STREAM_MUSIC,
				44100,
				AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT,
				AudioTrack.getMinBufferSize(44100,
						AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT) * 2,
				AudioTrack.MODE_STREAM);
	}

	/**
	 * Mode 0 selects one table and lets play enable background music; every other value selects
	 * the second table with music muted. Repeating the current mode returns early, so a playing
	 * frame is not rebuilt.
	 */
	public final void setMode(int value) {
		if (mode == value) return;
		switch (value) {
			case 0: {
				waveforms = new short[][]{
						new short[98],
						new short[]{1, -8, 31, -85, 189, -357, 588, -843, 1048, -1098, 887, -356, -463, 1416, -2243, 2637, -2349, 1293, 377, -2259, 3789, -4409, 3758, -1836, -931, 3770, -5773, 6187, -4688, 1546, 2398, -5948, 7918, -7531, 4712, -178, -4734, 8465, -9731, 7966, -3557, -2224, 7588, -10786, 10686, -7172, 1231, 5322, -10406, 12338, -10399, 5097, 1961, -8560, 12578, -12678, 8758, -2002, -5476, 11301, -13603, 11622, -5961, -1600, 8665, -12998, 13231, -9305, 2484, 5060, -10942, 13331, -11524, 6152, 1038, -7760, 11926, -12296, 8855, -2779, -3965, 9268, -11542, 10202, -5805, -167, 5818, -9440, 10037, -7595, 3026, 2167, -6392, 8459, -7915, 5118, -1068, -2957},
						new short[]{5809, -6794, 5837, -3432, 432, 2243, -3887, 4184, -3251, 1540, 337, -1812, 2520, -2377, 1559, -413, -670, 1382, -1570, 1263, -629, -90, 669, -957, 914, -606, 166, 254, -532, 607, -490, 245, 35, -260, 372, -355, 235, -64, -99, 207, -237, 191, -95, -14, 102, -145, 138, -92, 25, 39, -81, 92, -74, 37, 6, -40, 57, -54, 36, -10, -15, 32, -36, 29, -14, -2, 16, -22, 21, -14, 4, 6, -12, 14, -11, 6, 1, -6, 9, -8, 5, -1, -2, 5, -5, 4, -2, 0, 1, -2, 2, -1, 0, 0, 0, 0, 0, 0},
						new short[]{5810, -6801, 5867, -3515, 620, 1885, -3299, 3341, -2202, 442, 1224, -2168, 2057, -960, -685, 2225, -3020, 2675, -1193, -996, 3160, -4500, 4427, -2792, -17, 3164, -5608, 6442, -5220, 2153, 1909, -5704, 7953, -7791, 5084, -534, -4498, 8401, -9830, 8174, -3794, -2033, 7493, -10800, 10787, -7317, 1370, 5231, -10381, 12377, -10480, 5189, 1887, -8523, 12583, -12718, 8814, -2056, -5440, 11291, -13619, 11654, -5997, -1571, 8651, -13000, 13246, -9327, 2505, 5046, -10938, 13337, -11536, 6167, 1026, -7755, 11927, -12302, 8863, -2788, -3959, 9266, -11544, 10207, -5811, -163, 5816, -9440, 10039, -7598, 3029, 2165, -6392, 8460, -7917, 5120, -1069, -2957}
				};
				break;
			}
			default: {
				waveforms = new short[][]{
						new short[98],
						new short[]{147, 973, 2259, 1411, -2085, -1987, 2763, 1601, -3896, -7, 4480, -2595, -3424, 5052, 429, -5755, 3447, 3748, -6226, 403, 6196, -4749, -3057, 7010, -1787, -5887, 5935, 1812, -7267, 3245, 5057, -6790, -354, 7064, -4556, -3916, 7285, -1132, -6507, 5644, 2602, -7447, 2553, 5681, -6483, -1197, 7309, -3857, -4642, 7064, -241, -6896, 5006, 3436, -7379, 1662, 6230, -5964, -2109, 7420, -3017, -5336, 6702, 706, -7190, 4260, 4247, -7193, 721, 6694, -5346, -3002, 7419, -2122, -5953, 6234, 1647, -7372, 3445, 4992, -6893, -231, 7053, -4640, -3847, 7298, -1193, -6473, 5665, 2561, -7433, 2574, 5655, -6481, -1179, 7295, -3860, -4629},
						new short[]{6910, -1219, -9147, 3592, 5517, -5387, -1102, 4625, -2066, -2101, 2937, -421, -1911, 1648, 277, -1434, 811, 499, -967, 318, 498, -596, 54, 409, -335, -66, 299, -166, -105, 200, -65, -103, 123, -11, -84, 69, 14, -62, 34, 22, -41, 13, 21, -25, 2, 17, -14, -3, 13, -7, -4, 8, -3, -4, 5, 0, -4, 3, 1, -3, 1, 1, -2, 1, 1, -1, 0, 1, -1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
						new short[]{7057, -246, -6887, 5003, 3432, -7373, 1661, 6226, -5962, -2108, 7418, -3016, -5335, 6700, 706, -7189, 4259, 4247, -7193, 721, 6694, -5345, -3002, 7419, -2122, -5953, 6234, 1647, -7372, 3445, 4992, -6893, -231, 7053, -4640, -3847, 7298, -1193, -6473, 5665, 2561, -7433, 2574, 5655, -6481, -1179, 7295, -3860, -4629, 7057, -246, -6887, 5003, 3432, -7374, 1661, 6226, -5962, -2108, 7418, -3016, -5335, 6700, 706, -7189, 4259, 4247, -7193, 721, 6694, -5345, -3002, 7419, -2122, -5953, 6234, 1647, -7372, 3445, 4992, -6893, -231, 7053, -4640, -3847, 7298, -1193, -6473, 5665, 2561, -7433, 2574, 5655, -6481, -1179, 7295, -3860, -4629}
				};
				break;
			}
		}
		mode = value;
		if (playing) { // 播放中变更调制模式是会触发该方法
			// 切换调制类型后重新计算播放内容
			play(pendingData);
		}
	}

	public final synchronized void play(HexDecoder data) {
		if (track == null)
			return;
		pendingData = data;
		// Pausing first restores the user's volume, so savedVolume below records that level and
		// not the boosted one from the previous play.
		if (playing) {
			pauseTrack();
		}
		musicVolume = mode == 0 ? SettingsStore.getInt("music_volume", 25) : 0;
		dataVolume = SettingsStore.getInt("data_volume", 100);
		// Rounds the percentage of the stream maximum up, with a floor of 1. For a maximum of 15,
		// 25% gives (375-1)/100+1 = 4, 100% gives 15 and 0% gives 1.
		int targetVolume = ((audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * dataVolume - 1) / 100 + 1);
		savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, 0);
		byte[] bytes = data.bytes;
		// Adds one extra bit, always 0, after the data to close the last piece: 2 bytes give 17
		// bits and a frame of 17*98 = 1666 samples.
		int bitCount = 1 + bytes.length * 8;
		int outputLen = bitCount * 98;
		// Same-length frames reuse the arrays. New arrays are swapped in under the track lock, so
		// run never writes a mixBuffer while it is being replaced.
		if (buffer == null || buffer.length != outputLen) {
			synchronized (track) {
				buffer = new short[outputLen];
				mixBuffer = new short[outputLen];
			}
		}
		ShortBuffer buf = ShortBuffer.wrap(buffer);
		int bit, lastBit = 0;
		// 每个比特按当前比特与前一比特选择对应波形
		for (int i = 0; i < bitCount; ++i) {
			int byteIndex = i >> 3;
			int bitIndex = i & 7;
			if (byteIndex >= bytes.length) {
				bit = 0;
			} else {
				// Bits are taken most significant first.
				bit = bytes[byteIndex] >> (7 - bitIndex) & 1;
			}
			buf.put(waveforms[lastBit | bit]);
			// The first bit is treated as following a 0; for example, bits 1,1,0 use pieces 1, 3
			// and 2.
			lastBit = bit << 1;
		}
		playing = true;
		track.play();
		// Wakes run if it is waiting on this object for playing to become true.
		this.notify();
	}

	/**
	 * After release, track is null and play returns at once until createTrack runs again.
	 */
	final synchronized void release() {
		if (track == null)
			return;
		pauseTrack();
		track.release();
		track = null;
	}

	final synchronized void pauseTrack() {
		if (!playing)
			return;
		// Puts back the volume saved by play; flush drops frame audio the track has queued but not
		// yet played.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
		if (track != null) {
			track.pause();
			track.flush();
		}
		playing = false;
	}

	@Override
	public final void run() {
		try {
			while (running) {
				if (playing) {
					try {
						// Mixed under the lock play() holds while it rebuilds the frame, so a frame
						// is never half old and half new.
						synchronized (this) {
							if (musicVolume != 0) {
								// phase carries across frames, so the music continues where the
								// previous frame ended instead of restarting.
								for (int i = 0; i < buffer.length; ++i, phase = (phase + 1) % 88200) {
									// musicVolume is a percentage; for example, a sample of 1000
									// at 25 adds 250.
									mixBuffer[i] = (short) (buffer[i] + (phase >= wave.length ? 0 : wave[phase] * musicVolume / 100));
								}
							} else {
								System.arraycopy(buffer, 0, mixBuffer, 0, buffer.length);
							}
						}
						// release can null track between frames. Any exception while mixing or
						// writing is dropped, and the loop tries again on the next pass.
						if (track != null) {
							synchronized (track) {
								track.write(mixBuffer, 0, buffer.length);
							}
						}
					} catch (Exception ex) {
					}
					continue;
				}
				// Reset so the music starts from its first sample on the next play; the wait sits
				// in a loop so it only proceeds once playing is true.
				phase = 0;
				synchronized (this) {
					while (!playing) this.wait();
				}
			}
		} catch (InterruptedException ex) {
		}
	}
}
