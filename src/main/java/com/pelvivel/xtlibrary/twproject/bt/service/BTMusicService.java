/*
 * Plays PCM audio received over two local sockets: a control thread reads newline-terminated text
 * commands from one socket and passes each to control(), while a data thread reads raw sample
 * bytes from the other and writes them to an AudioTrack. Both threads share one AudioTrack and its
 * format fields, and every method that touches them synchronizes on this object. Callers start
 * each thread with its start method and end it with the matching stop method, and each thread
 * reconnects after a socket error until stopped.
 */
package com.pelvivel.xtlibrary.twproject.bt.service;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class BTMusicService {

    private IMusicService iMusicService;
    public static final String TAG = "BTMusicService";
    private AudioTrack audioTrack = null;
    /**
     * Format of the current track, starting at 44100 Hz, 2 channels and 16 bits; openAudioTrack()
     * without arguments reuses these values.
     */
    private int rate = 44100;
    private int ch = 2;
    private int bits = 16;

    public BTMusicService(IMusicService iMusicService) {
        this.iMusicService = iMusicService;
    }

    /**
     * Keeps the existing track when the requested format equals the stored one; otherwise it
     * releases the old track and builds a streaming track. A channel count of 2 selects stereo and
     * any other value mono; 16 bits selects 16-bit PCM and any other value 8-bit, so an "open"
     * asking for 24 bits gets an 8-bit track.
     */
    private void openAudioTrack(int _rate, int _ch, int _bits) {

        Log.e(TAG, "_rate = " + _rate + " _ch = " + _ch +
                " _bits = " + _bits);
        synchronized (this) {
            if (audioTrack != null) {
                if (rate == _rate &&
                        ch == _ch &&
                        bits == _bits) {
                    Log.e(TAG, "openAudioTrack same");
                    return;
                }
                // Releasing first frees the old track's native resources before the replacement is
                // created.
                audioTrack.release();
                audioTrack = null;
            }
            rate = _rate;
            ch = _ch;
            bits = _bits;
            int size = AudioTrack.getMinBufferSize(rate,
                    ch == 2 ?
                            AudioFormat.CHANNEL_OUT_STEREO :
                            AudioFormat.CHANNEL_OUT_MONO,
                    bits == 16 ?
                            AudioFormat.ENCODING_PCM_16BIT :
                            AudioFormat.ENCODING_PCM_8BIT
            );
            // The buffer is twice the platform minimum, giving the data thread more room between
            // writes.
            audioTrack = new AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    rate,
                    ch == 2 ?
                            AudioFormat.CHANNEL_OUT_STEREO :
                            AudioFormat.CHANNEL_OUT_MONO,
                    bits == 16 ?
                            AudioFormat.ENCODING_PCM_16BIT :
                            AudioFormat.ENCODING_PCM_8BIT,
                    size * 2,
                    AudioTrack.MODE_STREAM
            );
            audioTrack.setPlaybackRate(rate);
        }
    }

    /**
     * Creates a track with the stored format only when none exists, so "play" or incoming data
     * before any "open" still gets a track; the nested call re-enters the same monitor, which Java
     * allows.
     */
    private void openAudioTrack() {
        synchronized (this) {
            if (audioTrack == null)
                openAudioTrack(rate, ch, bits);
        }
    }

    private ControlThread mCThread = null;

    /**
     * Any running control thread has its flag cleared and is interrupted before the field is
     * pointed at a new thread; the old thread ends on its own once it sees the cleared flag.
     */
    public void startControlThread() {
        Log.d(TAG, "+startControl");
        if (mCThread != null) {
            mCThread.tAlive = false;
            mCThread.interrupt();
            mCThread = null;
        }
        mCThread = new ControlThread();
        if (mCThread != null) {
            mCThread.tAlive = true;
            mCThread.start();
        }
        Log.d(TAG, "-startControl");
    }

    /**
     * Clearing the flag ends the thread's loops at their next check, and the interrupt cuts short
     * its sleep between polls.
     */
    public void stopControl() {
        if (mCThread != null) {
            Log.d(TAG, "+stopControl");
            mCThread.tAlive = false;
            mCThread.interrupt();
            mCThread = null;
            Log.d(TAG, "-stopControl");
        }
    }

    private DataThread mDThread = null;

    public void startDataThread() {
        Log.d(TAG, "+startData");
        if (mDThread != null) {
            mDThread.tAlive = false;
            mDThread.interrupt();
            mDThread = null;
        }
        mDThread = new DataThread();
        if (mDThread != null) {
            mDThread.tAlive = true;
            mDThread.start();
        }
        Log.d(TAG, "-startData");
    }

    public void stopData() {
        if (mDThread != null) {
            Log.d(TAG, "+stopData");
            mDThread.tAlive = false;
            mDThread.interrupt();
            mDThread = null;
            Log.d(TAG, "-stopData");
        }
    }


    /**
     * Data that arrives while no track exists is dropped.
     */
    private void write(
            byte[] audioData,
            int offsetInBytes,
            int sizeInBytes) {
        synchronized (this) {
            if (audioTrack != null)
                audioTrack.write(audioData, offsetInBytes, sizeInBytes);
        }
    }

    /**
     * Checking the state first keeps this cheap enough to call before every data chunk.
     */
    private void play() {
        synchronized (this) {
            if (audioTrack != null &&
                    audioTrack.getPlayState() !=
                            AudioTrack.PLAYSTATE_PLAYING)
                audioTrack.play();
        }
    }

    private void pause() {
        synchronized (this) {
            if (audioTrack != null &&
                    audioTrack.getPlayState() ==
                            AudioTrack.PLAYSTATE_PLAYING)
                audioTrack.pause();
        }
    }

    private void flush() {
        synchronized (this) {
            if (audioTrack != null)
                audioTrack.flush();
        }
    }

    private void mute(boolean flag) {
        synchronized (this) {
            if (audioTrack != null) {
                if (flag)
                    audioTrack.setStereoVolume(0.0f, 0.0f);
                else
                    audioTrack.setStereoVolume(1.0f, 1.0f);
            }
        }
    }

    /**
     * Dispatches on the command's prefix, so a trailing newline from the control socket does not
     * matter. "open" is followed by three 8-digit hex fields for rate, channels and bits:
     * "open0000AC440000000200000010" gives 44100, 2 and 16. Unknown commands do nothing.
     */
    public void control(String cmd) {
        try {
            if (cmd.startsWith("open")) {
                Log.e(BTMusicService.TAG, "open " + cmd);
                // Shorter "open" commands are ignored, leaving the current track and format
                // unchanged.
                if (cmd.length() >= 28) {
                    int _rate = Integer.valueOf(cmd.substring(4, 12), 16);
                    int _ch = Integer.valueOf(cmd.substring(12, 20), 16);
                    int _bits = Integer.valueOf(cmd.substring(20, 28), 16);
                    openAudioTrack(_rate, _ch, _bits);
                }
            } else if (cmd.startsWith("play")) {
                openAudioTrack();
                play();
            } else if (cmd.startsWith("stop")) {
                // Pausing comes first because AudioTrack flushes queued data only when the track
                // is not playing; the flush discards what was buffered so the next play starts
                // fresh.
                pause();
                flush();
            } else if (cmd.startsWith("ring start")) {
                // ignored
            } else if (cmd.startsWith("ring stop")) {
                // ignored
            } else if (cmd.startsWith("mute")) {
                mute(true);
            } else if (cmd.startsWith("unmute")) {
                mute(false);
            }
        } catch (Exception e) {
            // A malformed hex field throws NumberFormatException here, so the command is dropped
            // and the calling thread keeps running.
            e.printStackTrace();
        }
    }

    /**
     * Connects to the control socket, splits its bytes into lines and hands each line to
     * control(); on an I/O failure it closes the socket and connects again while its flag is set.
     */
    private class ControlThread extends Thread {
        private volatile boolean tAlive = false;
        /**
         * Line buffer: when 128 bytes arrive without a newline they are discarded and collection
         * restarts at position zero.
         */
        private byte buffer[] = new byte[128];
        private int byteCount = 0;
        private LocalSocket client = new LocalSocket();
        private LocalSocketAddress address = new
                LocalSocketAddress("goc_control",
                LocalSocketAddress.Namespace.RESERVED);
        private InputStream inputStream;

        public ControlThread() {
        }

        public void run() {
            try {
                while (tAlive) {
                    try {
                        // A closed socket cannot connect again, so each attempt takes a new one.
                        client = new LocalSocket();
                        client.connect(address);
                        inputStream = client.getInputStream();
                        while (tAlive) {
                            // Polling available() with a 100 ms sleep, instead of blocking in
                            // read, lets the loop notice a cleared flag or an interrupt.
                            int available = inputStream.available();
                            if (available < 0) {
                                Log.d(TAG, "ControlThread<0");
                                throw new IOException("");
                            } else if (available == 0) {
                                Thread.sleep(100);
                            } else {
                                for (int i = 0; i < available; i++) {
                                    // Bytes are read one at a time so each can be checked for the
                                    // newline that ends a command; the string passed on includes
                                    // that newline.
                                    int read = inputStream.read(buffer, byteCount, 1);
                                    Log.d(TAG, "ControlThread read=" + read);
                                    if (buffer[byteCount++] == 0x0A) {
                                        Log.d(TAG, "ControlThread read = 1");
                                        try {
                                            String str = new String(buffer, 0, byteCount);
                                            Log.d(TAG, "ControlThread=" + str);
                                            control(str);
                                        } catch (Exception e) {
                                        }
                                        byteCount = 0;
                                    }
                                    if (byteCount >= 128)
                                        byteCount = 0;
                                }
                            }
                        }
                    } catch (IOException e) {
                        Log.d(TAG, "ControlThread.run");
                    } catch (InterruptedException e) {
                        Log.d(TAG, "ControlThread InterruptedException");
                    } finally {
                        try {
                            // Closing in finally releases the socket on every exit path; the outer
                            // loop then tries a new connection at once if the flag is still set.
                            client.close();
                        } catch (Exception e) {
                        }
                    }
                    Log.d(TAG, "ControlThread tAlive=" + tAlive);
                }
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Same connection and polling scheme as ControlThread, but each chunk read is written straight
     * to the AudioTrack.
     */
    private class DataThread extends Thread {
        private volatile boolean tAlive = false;
        private byte buffer[] = new byte[12 * 1024];
        private LocalSocket client = new LocalSocket();
        private LocalSocketAddress address = new
                LocalSocketAddress("goc_data",
                LocalSocketAddress.Namespace.RESERVED);
        private InputStream inputStream;

        public DataThread() {
        }

        public void run() {
            try {
                while (tAlive) {
                    try {
                        // A closed socket cannot connect again, so each attempt takes a new one.
                        client = new LocalSocket();
                        client.connect(address);
                        inputStream = client.getInputStream();
                        while (tAlive) {
                            int available = inputStream.available();
                            if (available < 0) {
                                Log.d(TAG, "DataThread<0");
                                throw new IOException("");
                            } else if (available == 0) {
                                // A 10 ms poll, shorter than the control thread's, keeps the wait
                                // before new audio short.
                                Thread.sleep(10);
                            } else {
                                // Caps a read at the 12 KiB buffer; remaining bytes are taken on
                                // the next pass.
                                if (available > buffer.length)
                                    available = buffer.length;
                                int read = inputStream.read(buffer, 0, available);
                                // Ensuring a track exists and is playing before each write lets
                                // audio start even when no "open" or "play" command arrived, using
                                // the last stored format.
                                openAudioTrack();
                                play();
                                write(buffer, 0, read);
                            }
                        }
                    } catch (IOException e) {
                        Log.d(TAG, "DataThread.run");
                    } catch (InterruptedException e) {
                        Log.d(TAG, "DataThread InterruptedException");
                    } finally {
                        try {
                            client.close();
                        } catch (Exception e) {
                        }
                    }
                    Log.d(TAG, "DataThread tAlive=" + tAlive);
                }
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
    }

    public interface IMusicService {
        void startMusicControlThread();

        void startMusicDataThread();

        void control(String cmd);

    }
}
