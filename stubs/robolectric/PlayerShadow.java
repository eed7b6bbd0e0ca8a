/*
 * Stand-in for the host's media player under Robolectric (see MediaFiles): what the native player
 * does and Robolectric's shadow does not. It keeps the playback parameters, a prepared stream
 * starts at its beginning, and a seek takes effect at once, so the end scheduled after it is
 * counted from the new position.
 */
package robolectric;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

@Implements(MediaPlayer.class)
public class PlayerShadow extends ShadowMediaPlayer {
    private PlaybackParams params = new PlaybackParams();

    @Implementation
    protected PlaybackParams getPlaybackParams() {
        return params;
    }

    @Implementation
    protected void setPlaybackParams(PlaybackParams params) {
        this.params = params;
    }

    @Override
    @Implementation
    protected void prepare() {
        super.prepare();
        setCurrentPosition(0);
    }

    @Override
    @Implementation
    protected void seekTo(long msec, int mode) {
        setSeekDelay(-1);
        super.seekTo(msec, mode);
        if (getPendingSeek() >= 0) invokeSeekCompleteListener();
    }
}
