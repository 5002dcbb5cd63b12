package com.velnotix.elocsdk.audio;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * One shared instance held only weakly: once no caller keeps it, it can be collected and finalize
 * releases its threads.
 */
public final class AudioManager2 {
    private static WeakReference looper = null;

    @Nullable
    public static AudioManager2 current() {
        // Null before the first getInstance or after the instance has been collected.
        return looper != null ? (AudioManager2)looper.get() : null;
    }

    public BgmPlayer bgm;
    public RecordThread detector;
    public boolean detecting;

    @NonNull
    public static synchronized AudioManager2 getInstance(Context context) {
        AudioManager2 looper2 = null;
        if(looper != null)
            looper2 = (AudioManager2) looper.get();
        if(looper2 == null) {
            looper2 = new AudioManager2(context);
            looper = new WeakReference(looper2);
        } else {
            // release() sets bgm and detector to null, so a reused instance gets freshly started
            // threads here.
            if(looper2.bgm == null) {
                looper2.bgm = new BgmPlayer(context);
                looper2.bgm.start();
            }
            if(looper2.detector == null) {
                looper2.detector = new RecordThread();
                looper2.detector.start();
            }
        }
        return looper2;
    }

    private AudioManager2(Context context) {
        this.bgm = new BgmPlayer(context);
        this.bgm.start();
        this.detector = new RecordThread();
        this.detector.start();
    }

    @Override
    protected final void finalize() throws Throwable {
        this.release();
        super.finalize();
    }

    /**
     * Pauses and stops recording first, then releases the recorder, then ends both threads.
     * running is cleared before interrupt so the detector's wait exits and its loop does not
     * restart.
     */
    public final void release() {
        if(this.detecting) {
            this.stop();
        }

        if(this.bgm != null) {
            this.bgm.release();
        }
        if(this.detector != null) {
            this.detector.releaseRecorder();
        }
        if(this.bgm != null) {
            BgmPlayer player = this.bgm;
            player.release();
            player.running = false;
            player.interrupt();
            this.bgm = null;
        }
        if(this.detector != null) {
            RecordThread thread = this.detector;
            thread.running = false;
            if(thread.recorder != null) {
                thread.recorder.release();
                thread.recorder = null;
            }
            thread.interrupt();
            this.detector = null;
        }
    }

    /**
     * Keeps the threads and the recorder alive, so detection can resume through startRecording.
     */
    public final void stop() {
        this.detecting = false;
        if(this.bgm != null) {
            this.bgm.pauseTrack();
        }
        if(this.detector != null) {
            this.detector.stopRecording();
        }
    }
}
