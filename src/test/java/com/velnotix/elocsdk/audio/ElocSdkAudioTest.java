/*
 * Tests the SDK's sound path: unlock plays a hex code as bits of 98 samples, mixes in background
 * music, changes the music stream volume and listens on the microphone for the lock's answer.
 * WrittenTrack captures every frame written to an AudioTrack into a shared queue, and LockAnswer
 * feeds the recorder. setUp starts a session through ElocSDK.onResume, with the stream at 3 and a
 * silent microphone. Tests then read frames with nextFrame, compare the first sample of each bit,
 * and inspect AudioManager2's current session, its threads and its recorder.
 */
package com.velnotix.elocsdk.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;

import com.quanotra.MobileCampus.hngm.R;
import com.velnotix.elocsdk.Callback;
import com.velnotix.elocsdk.ElocSDK;
import com.velnotix.elocsdk.HostApp;
import com.velnotix.elocsdk.SettingsStore;
import com.velnotix.elocsdk.hex.HexDecoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ElocSdkAudioTest.WrittenTrack.class)
public class ElocSdkAudioTest {

    /** The speaker: keeps each frame written to a track, at about the pace of a real track. */
    @Implements(AudioTrack.class)
    public static class WrittenTrack extends ShadowAudioTrack {
        /**
         * Static because Robolectric creates the shadow instances, which is why setUp clears it
         * between tests.
         */
        static final BlockingQueue<short[]> written = new LinkedBlockingQueue<>();

        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            // A copy is kept, since the caller may reuse its buffer for the next frame.
            written.add(Arrays.copyOfRange(data, offset, offset + size));
            try {
                // Sleeping for one frame's playing time at 44100 samples a second keeps frames
                // from piling up; a 9-bit frame of 882 samples sleeps 20 ms.
                Thread.sleep(size * 1000L / 44100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return size;
        }
    }

    // The first sample of each bit of "a5" (1010 0101, then 0): shapes for 0 then 1, 1 then 0,
    // and silence for 0 then 0; in mode 0, then in mode 1.
    private static final int[] MODE_0 = {1, 5809, 1, 5809, 0, 1, 5809, 1, 5809};
    private static final int[] MODE_1 = {147, 6910, 147, 6910, 0, 147, 6910, 147, 6910};
    /**
     * Bit 4 is the second 0 of 1010 0101 and follows another 0, so it is the silent bit; it starts
     * at sample 4 × 98 = 392.
     */
    private static final int SILENT_BIT = 4 * 98;

    private HostApp app;
    private AudioManager audio;

    @Before
    public void setUp() throws Exception {
        app = new HostApp();
        ElocSDK.init(app.activity, "app", "secret");
        audio = app.activity.getSystemService(AudioManager.class);
        // 3 is the starting volume that the tests expect back after each unlock ends.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        ShadowAudioRecord.setSource(new LockAnswer());
        WrittenTrack.written.clear();
        // onResume comes last, after the microphone and the written queue are ready.
        ElocSDK.onResume(app.activity);
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    private static short[] nextFrame() throws InterruptedException {
        short[] frame = WrittenTrack.written.poll(5, TimeUnit.SECONDS);
        assertNotNull("nothing was played", frame);
        return frame;
    }

    private static int[] firstSamples(short[] frame) {
        // One value per 98-sample bit: an 882-sample frame gives 9.
        int[] samples = new int[frame.length / 98];
        for (int bit = 0; bit < samples.length; bit++) {
            samples[bit] = frame[bit * 98];
        }
        return samples;
    }

    /** count samples of the app's music from sample from on. */
    private short[] music(int from, int count) throws IOException {
        try (DataInputStream in = new DataInputStream(app.activity.getResources().openRawResource(R.raw.eloc_bgm))) {
            // 44 bytes are skipped before the samples, then 2 bytes for each sample, so from 392
            // skips 828 bytes. readShort is big-endian, so each value is byte-swapped to match the
            // file's order.
            in.skipBytes(44 + 2 * from);
            short[] samples = new short[count];
            for (int k = 0; k < count; k++) {
                samples[k] = Short.reverseBytes(in.readShort());
            }
            return samples;
        }
    }

    @Test
    public void unlockLoopsTheCodeUntilTheLockAnswers() throws Exception {
        ElocSDK.setBgmVolume(-5);
        ElocSDK.setMainVolume(150);
        ElocSDK.unlock("a5");

        short[] frame = nextFrame();
        // a5 and the trailing 0 make 9 bits of 98 samples; even with the bgm volume out of range,
        // the frame matches MODE_0.
        assertEquals(9 * 98, frame.length);
        assertArrayEquals(MODE_0, firstSamples(frame));
        // With no answer heard yet, unlock plays the same frame again.
        assertArrayEquals(frame, nextFrame());
        // Main volume 150 sets the music stream to 15 while playing; 3 comes back when the unlock
        // ends.
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        AudioRecord recorder = AudioManager2.current().detector.recorder;
        assertEquals(AudioRecord.RECORDSTATE_RECORDING, recorder.getRecordingState());

        // Once the microphone gives the answer, the unlock succeeds, recording stops and the
        // volume returns to 3.
        ShadowAudioRecord.setSource(new LockAnswer().answer());
        assertArrayEquals(new Object[]{Callback.REQUEST_UNLOCK, Callback.RESULT_OK, null}, app.next(Callback.REQUEST_UNLOCK));
        assertEquals(AudioRecord.RECORDSTATE_STOPPED, recorder.getRecordingState());
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void musicIsMixedInModeZeroAndCompatibilityModeRebuildsThePlayingFrame() throws Exception {
        ElocSDK.setBgmVolume(40);
        ElocSDK.setMainVolume(50);
        ElocSDK.unlock("a5");

        short[] frame = nextFrame();
        // The first frame starts at music sample 0, so the silent bit lines up with the music from
        // sample 392.
        short[] music = music(SILENT_BIT, 98);
        for (int k = 0; k < 98; k++) {
            // At bgm volume 40 each music sample is scaled by 40 / 100 with integer division and
            // then cast; in mode 0 the silent bit carries only music.
            assertEquals((short) (music[k] * 40 / 100), frame[SILENT_BIT + k]);
        }
        // Main volume 50 gives stream volume 8.
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        ElocSDK.setCompatibilityMode(true);
        assertEquals(1, SettingsStore.getInt("mode", 0));
        // The frame already playing may finish in mode 0, so up to 100 frames are read until one
        // shows the mode 1 shapes.
        for (int i = 0; i < 100 && !Arrays.equals(MODE_1, firstSamples(frame)); i++) {
            frame = nextFrame();
        }
        assertArrayEquals(MODE_1, firstSamples(frame));
        // In mode 1 the silent bit is all zeros, with no music mixed in.
        assertArrayEquals(new short[98], Arrays.copyOfRange(frame, SILENT_BIT, SILENT_BIT + 98));
    }

    @Test
    public void cancelStopsPlayingAndListeningAndKeepsTheSession() throws Exception {
        ElocSDK.unlock("a5");
        nextFrame();
        AudioManager2 session = AudioManager2.current();

        ElocSDK.cancel();
        // cancel restores the volume and stops the recorder right away, before any late frame
        // arrives.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(AudioRecord.RECORDSTATE_STOPPED, session.detector.recorder.getRecordingState());
        // At most the frame that was being written when cancel came.
        WrittenTrack.written.clear();
        int late = 0;
        // Frames are counted, up to 10, until 300 ms pass with none.
        while (late < 10 && WrittenTrack.written.poll(300, TimeUnit.MILLISECONDS) != null) {
            late++;
        }
        assertTrue(late <= 1);

        ElocSDK.unlock("a5");
        // An unlock after cancel keeps the same session object.
        assertSame(session, AudioManager2.current());
        nextFrame();
    }

    @Test
    public void onPauseReleasesTheSessionAndOnResumeStartsAnother() throws Exception {
        AudioManager2 session = AudioManager2.current();
        BgmPlayer bgm = session.bgm;
        RecordThread detector = session.detector;
        assertEquals(AudioRecord.STATE_INITIALIZED, detector.recorder.getState());

        ElocSDK.onPause();
        // After onPause both threads end; join gives each up to 2 s, and the detector's recorder
        // field becomes null.
        bgm.join(2000);
        detector.join(2000);
        assertFalse(bgm.isAlive());
        assertFalse(detector.isAlive());
        assertNull(detector.recorder);
        ElocSDK.unlock("a5");
        // Without a session, unlock plays nothing.
        assertNull(WrittenTrack.written.poll(200, TimeUnit.MILLISECONDS));

        ElocSDK.onResume(app.activity);
        ElocSDK.unlock("a5");
        nextFrame();
    }

    /** A fresh session plays "a5" and listens to microphone. */
    private void listen(LockAnswer microphone) {
        // Pausing and resuming gives a new session, so no detection state carries over from an
        // earlier listen; clearing the results drops callbacks already queued.
        ElocSDK.onPause();
        ElocSDK.onResume(app.activity);
        app.results.clear();
        ShadowAudioRecord.setSource(microphone);
        ElocSDK.unlock("a5");
    }

    private void assertNotHeard(LockAnswer microphone) throws InterruptedException {
        listen(microphone);
        // The results are checked only after the whole queued answer and two more reads have gone
        // through the recorder.
        assertTrue(microphone.awaitRead());
        for (Object[] result : app.results) {
            if ((int) result[0] == Callback.REQUEST_UNLOCK) {
                fail("heard an answer");
            }
        }
    }

    @Test
    public void theAnswerNeedsBothTonesInTheirRunsAndFourQuietFramesResetThem() throws Exception {
        // Silence alone, or the low tone alone, is not an answer.
        assertNotHeard(new LockAnswer().tone(0, 60));
        assertNotHeard(new LockAnswer().tone(17, 60));
        // Four quiet frames between the runs reset them, so the last two short runs are not heard
        // as an answer.
        assertNotHeard(new LockAnswer().tone(17, 28).tone(45, 14).tone(0, 4).tone(17, 7).tone(45, 7));

        // Up to three quiet frames inside the sequence are tolerated and the answer is heard; next
        // fails if it is not.
        listen(new LockAnswer().tone(17, 28).tone(0, 1).tone(45, 14).tone(0, 3).tone(17, 7).tone(0, 1).tone(45, 7));
        app.next(Callback.REQUEST_UNLOCK);
    }

    @Test
    public void hexCodesDecodeByPairsAndRejectOtherCharacters() throws Exception {
        assertArrayEquals(new byte[]{(byte) 0xa5}, new HexDecoder("A5").bytes);
        // Case does not matter, and an odd length pads the last nibble with 0, so abc gives ab c0.
        assertArrayEquals(new byte[]{(byte) 0xab, (byte) 0xc0}, new HexDecoder("abc").bytes);
        assertNull(new HexDecoder("a!").bytes);

        // A code that does not decode leaves the volume at 3 and plays nothing.
        ElocSDK.unlock("a!");
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertNull(WrittenTrack.written.poll(200, TimeUnit.MILLISECONDS));
    }
}
