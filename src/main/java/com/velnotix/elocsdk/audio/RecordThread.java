/*
 * A background thread reads 256-sample blocks of mono 16-bit audio at 44100 Hz and transforms each
 * block in place. It then compares the magnitudes of fixed bins to class each block as one of two
 * tones or neither. Runs of tones are counted into a four-slot ring that is matched against
 * TEMPLATE_LEVELS, and a close match stops the manager and dispatches an unlock request with
 * RESULT_OK. The owner must call createRecorder and then startRecording, which sets recording and
 * wakes the thread parked in wait().
 */
package com.velnotix.elocsdk.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.velnotix.elocsdk.Callback;
import com.velnotix.elocsdk.CallbackDispatcher;

import dsp.fft.real.table.SignalTransform;
import dsp.fft.real.table.WaveTable;

public final class RecordThread extends Thread {
    private static final float[] TEMPLATE_LEVELS = new float[]{13.78f, 6.89f, 6.89f, 27.56f};
    /**
     * Written under the monitor by startRecording and stopRecording, but read by run without a
     * lock, so it must be volatile.
     */
    private volatile boolean recording = false;
    volatile boolean running = true;

    RecordThread() {
    }

    @Override
    public final void run() {
        try {
            while (running) {
                if (!recording) {
                    synchronized (this) {
                        while (!recording) {
                            wait();
                        }
                    }
                    continue;
                }
                // The counters reset each time recording starts, so a pattern split across a stop
                // and a restart is not matched.
                int index = 0;
                int quietFrames = 0;
                double[] levels = new double[4];
                while (recording) {
                    try {
                        recorder.read(shortBuffer, 0, 256);
                        for (int k = 0; k < 256; k++) {
                            doubleBuffer[k] = shortBuffer[k];
                        }
                        // doubleBuffer is always 256 long, so a table of any other size makes every
                        // frame throw and be dropped by the catch below.
                        if (doubleBuffer.length != processor.size) {
                            throw new IllegalArgumentException("The length of data can not match that of the wavetable");
                        }
                        if (processor.size != 1) {
                            SignalTransform.transform(processor.size, doubleBuffer, processor.samples);
                        }
                        double[] bins = {magnitude(15), magnitude(17), magnitude(18), magnitude(20),
                                magnitude(43), magnitude(45), magnitude(46), magnitude(48), magnitude(34)};
                        // Each ratio is above 1 only when its tone's strongest bin beats the
                        // competing bins; if both maxima are 0, the result is NaN and the frame
                        // counts as neither tone.
                        double firstRatio = maxOf(bins[1], bins[2], bins[8]) / maxOf(bins[0], bins[3], bins[5], bins[6]);
                        double secondRatio = maxOf(bins[5], bins[6]) / maxOf(bins[4], bins[7], bins[1], bins[2], bins[8]);

                        // Even slots count frames of the first tone, odd slots frames of the second one
                        if (firstRatio > 1.0) {
                            quietFrames = 0;
                            // Example from a fresh start: a first-tone frame moves index from 0 to
                            // 1 and sets levels[1] to 1, a second one makes it 2, and a following
                            // second-tone frame moves to slot 2 with 1.
                            if ((index & 1) == 0) {
                                index = (index + 1) % 4;
                                levels[index] = 1.0;
                            } else {
                                levels[index] += 1.0;
                            }
                        } else if (secondRatio > 1.0) {
                            quietFrames = 0;
                            if ((index & 1) == 1) {
                                index = (index + 1) % 4;
                                levels[index] = 1.0;
                            } else {
                                levels[index] += 1.0;
                            }
                        } else if (++quietFrames > 3) {
                            levels[index] = 0.0;
                            levels[(index + 3) % 4] = 0.0;
                            quietFrames = 0;
                        } else {
                            // A lone quiet frame after a run longer than one frame is split in
                            // half: 0.5 goes to that run and 0.5 opens the next slot, which the
                            // next opposite-tone frame then extends.
                            if (levels[index] > 1.0) {
                                levels[index] += 0.5;
                                index = (index + 1) % 4;
                                levels[index] = 0.5;
                            }
                        }

                        // Compare the recorded tone durations with the expected pattern
                        for (int offset = 0; offset < 4; offset += 2) {
                            // Example: levels {14, 7, 7, 27} against the template give
                            // 0.22+0.11+0.11+0.56 = 1.0, which is below 5 and so a match. Offset 2
                            // reads slots 2, 3, 0, 1 instead.
                            double distance = 0.0;
                            for (int k = 0; k < 4; k++) {
                                distance += Math.abs(levels[(offset + k) % 4] - TEMPLATE_LEVELS[k]);
                            }
                            if (distance < 5.0) {
                                AudioManager2 manager = AudioManager2.current();
                                if (manager != null) {
                                    // stop calls stopRecording on its detector, which clears
                                    // recording and ends this read loop.
                                    manager.stop();
                                }
                                CallbackDispatcher.dispatch(Callback.REQUEST_UNLOCK, Callback.RESULT_OK, null);
                                break;
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (InterruptedException e) {
            // interrupted while waiting for recording to start
        }
    }

    private double magnitude(int i) {
        // Bin i pairs entries 2i-1 and 2i, for example 29 and 30 for bin 15, so i must be between
        // 1 and 127.
        return Math.hypot(this.doubleBuffer[(i * 2) - 1], this.doubleBuffer[i * 2]);
    }

    private static double maxOf(double... dArr) {
        // Returns 0 when called with no values.
        double d = 0.0d;
        if (dArr.length != 0) {
            d = dArr[0];
            for (int i = 1; i < dArr.length; i++) {
                if (dArr[i] > d) {
                    d = dArr[i];
                }
            }
        }
        return d;
    }

    AudioRecord recorder = null;
    private short[] shortBuffer = new short[256];
    private double[] doubleBuffer = new double[256];
    private WaveTable processor = new WaveTable();

    /**
     * Must run before startRecording, which does nothing while recorder is null.
     */
    public final synchronized void createRecorder() {
        // A result of zero or below means an error, so 640 bytes are used instead, and the buffer
        // is then doubled.
        int minBufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (minBufferSize <= 0) {
            minBufferSize = 640;
        }
        // With the 640-byte fallback, the buffer is 1280 bytes.
        recorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 2);
    }

    final synchronized void releaseRecorder() {
        if (recorder != null) {
            // Clears recording before the recorder is released.
            stopRecording();
            recorder.release();
            recorder = null;
        }
    }

    public final synchronized void startRecording() {
        // If the recorder failed to initialise, recording stays false and the thread keeps
        // waiting.
        if (recorder != null && recorder.getState() == AudioRecord.STATE_INITIALIZED) {
            recorder.startRecording();
            recording = true;
            notify();
        }
    }

    final synchronized void stopRecording() {
        // Stops only a recorder that is actually recording, but clears the flag in every case so
        // the read loop exits.
        if (recorder != null && recorder.getState() == AudioRecord.STATE_INITIALIZED && recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            recorder.stop();
        }
        recording = false;
    }
}
