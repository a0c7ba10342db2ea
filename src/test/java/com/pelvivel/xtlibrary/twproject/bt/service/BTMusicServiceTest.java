/*
 * Drives BTMusicService's control method with its text commands and checks the AudioTrack each
 * command leaves behind, read by reflection from the private audioTrack field. A play with no open
 * before it still sets up a 44100 Hz stereo track. An open then either keeps or replaces that
 * track, and a later play starts whichever track is current.
 */
package com.pelvivel.xtlibrary.twproject.bt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.media.AudioFormat;
import android.media.AudioTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The audio commands the Bluetooth module sends to BTMusicService's control socket. */
@RunWith(RobolectricTestRunner.class)
public class BTMusicServiceTest {

    /**
     * Reads the field afresh on each call, so a caller sees the track the service holds now rather
     * than one captured earlier.
     */
    private static AudioTrack track(BTMusicService service) throws Exception {
        Field field = BTMusicService.class.getDeclaredField("audioTrack");
        field.setAccessible(true);
        return (AudioTrack) field.get(service);
    }

    @Test
    public void audioCommandsOpenPlayAndStopTheTrack() throws Exception {
        BTMusicService service = new BTMusicService(null);
        service.control("play\n");
        AudioTrack track = track(service);
        assertEquals(44100, track.getSampleRate());
        assertEquals(2, track.getChannelCount());
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
        service.control("stop\n");
        assertEquals(AudioTrack.PLAYSTATE_PAUSED, track.getPlayState());

        // An open matching the playing track's format keeps the same AudioTrack object. The next
        // open, with another format, swaps in a new track and leaves the replaced one
        // uninitialized.
        service.control("open0000ac440000000200000010\n");
        assertSame(track, track(service));
        service.control("open000056220000000100000008\n");
        AudioTrack opened = track(service);
        assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
        assertEquals(22050, opened.getSampleRate());
        assertEquals(1, opened.getChannelCount());
        assertEquals(AudioFormat.ENCODING_PCM_8BIT, opened.getAudioFormat());
        service.control("play\n");
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, opened.getPlayState());
    }
}
