/*
 * Feeds ShadowAudioRecord with queued frames of 256 samples and returns silence once the queue is
 * empty. It counts reads so that tests can wait until the recorder has taken everything. tone and
 * answer queue frames before or during a session, and awaitRead waits first for the queue to drain
 * and then on the read count.
 */
package com.velnotix.elocsdk.audio;

import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The microphone for the tests and the example: each read of 256 samples gives the next queued
 * frame, or silence when none is queued, at about the pace of a real recorder.
 */
public final class LockAnswer implements ShadowAudioRecord.AudioRecordSource {
    /**
     * A concurrent queue, since tests add frames on their own thread while the recorder thread
     * polls.
     */
    private final Queue<short[]> frames = new ConcurrentLinkedQueue<>();
    private final AtomicInteger reads = new AtomicInteger();

    /** Queues count frames of a tone at FFT bin (44100/256 Hz a bin; 0 is silence). */
    public LockAnswer tone(int bin, int count) {
        short[] frame = new short[256];
        for (int k = 0; k < frame.length; k++) {
            // bin whole periods fit in the 256 samples, so bin 17 is 17 × 44100 / 256 ≈ 2929 Hz
            // and bin 45 ≈ 7752 Hz; amplitude 8000 stays inside a short.
            frame[k] = (short) (8000 * Math.sin(2 * Math.PI * bin * k / frame.length));
        }
        for (int i = 0; i < count; i++) {
            // One array is queued count times and is only read afterwards.
            frames.add(frame);
        }
        return this;
    }

    /** Queues the lock's answer: about 3 kHz for 28 frames, 7.8 kHz for 14, then 7 and 7. */
    public LockAnswer answer() {
        return tone(17, 28).tone(45, 14).tone(17, 7).tone(45, 7);
    }

    /** Waits, 10 s at most, until every queued frame and two more have been read. */
    public boolean awaitRead() throws InterruptedException {
        for (int i = 0; i < 1000 && !frames.isEmpty(); i++) {
            Thread.sleep(10);
        }
        // Two reads after the queue empties mean the last queued frame has been followed by
        // silence, not just taken.
        int after = reads.get() + 2;
        for (int i = 0; i < 1000 && reads.get() < after; i++) {
            Thread.sleep(10);
        }
        return reads.get() >= after;
    }

    @Override
    public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
        short[] frame = frames.poll();
        for (int k = 0; k < size; k++) {
            // Each read takes one whole queued frame, so size is expected not to exceed 256; with
            // no frame queued, the buffer is filled with zeros.
            data[offset + k] = frame == null ? 0 : frame[k];
        }
        reads.incrementAndGet();
        try {
            // 5 ms for each read keeps the recorder thread near a real recorder's pace.
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return size;
    }
}
