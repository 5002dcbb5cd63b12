/*
 * Keeps one shared manager behind a weak reference, so it can be collected once no caller holds
 * it, and getInstance either builds a new one or restarts any player or detector thread that
 * release cleared. Building the manager starts a BgmPlayer thread and a RecordThread. stop pauses
 * playback and stops recording but keeps both threads, while release (also run from finalize) ends
 * both threads and drops them. current returns the live manager without creating one, and
 * RecordThread uses it to stop everything after a match.
 */
package com.velnotix.elocsdk.audio;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

public final class AudioManager2 {
    /**
     * Null until the first getInstance call.
     */
    private static WeakReference<AudioManager2> instance = null;

    @Nullable
    public static AudioManager2 current() {
        // Returns null both before any getInstance call and after the manager has been collected.
        return instance != null ? instance.get() : null;
    }

    public BgmPlayer bgm;
    public RecordThread detector;
    /**
     * While this is true, release calls stop first.
     */
    public boolean detecting;

    @NonNull
    public static synchronized AudioManager2 getInstance(Context context) {
        AudioManager2 manager = null;
        if(instance != null)
            manager = instance.get();
        if(manager == null) {
            manager = new AudioManager2(context);
            instance = new WeakReference<>(manager);
        } else {
            // A manager that was released but not collected has null fields, so these branches
            // start fresh threads and the caller always gets both running.
            if(manager.bgm == null) {
                manager.bgm = new BgmPlayer(context);
                manager.bgm.start();
            }
            if(manager.detector == null) {
                manager.detector = new RecordThread();
                manager.detector.start();
            }
        }
        return manager;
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
     * Every step checks for null first, so a second call finds both fields cleared and skips them.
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
            this.bgm.release();
            this.bgm.running = false;
            this.bgm.interrupt();
            this.bgm = null;
        }
        if(this.detector != null) {
            // The interrupt breaks a waiting run out of wait(), and the cleared flag stops its
            // outer loop.
            this.detector.running = false;
            if(this.detector.recorder != null) {
                this.detector.recorder.release();
                this.detector.recorder = null;
            }
            this.detector.interrupt();
            this.detector = null;
        }
    }

    public final void stop() {
        // Unlike release, this leaves both threads and the recorder in place.
        this.detecting = false;
        if(this.bgm != null) {
            this.bgm.pauseTrack();
        }
        if(this.detector != null) {
            this.detector.stopRecording();
        }
    }
}
