/*
 * Stand-in for the ijk player's IMediaPlayer (a renderer library that is not served here): only
 * its two listeners, which TWMediaPlayer and TWMediaPlayerView call with themselves as the player.
 */
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }
}
