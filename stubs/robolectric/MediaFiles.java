/*
 * Stand-in for the host's media player under Robolectric: the player's native part, which reads a
 * file's length and plays it, does not exist there. MediaFiles tells Robolectric's player each
 * file's real length, read from the file itself; PlayerShadow keeps the playback parameters.
 */
package robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Robolectric's player plays a source only when told its length: this reads it from the file. */
public final class MediaFiles {
    private static final int[] MPEG1_L3 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MPEG2_L3 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    /** Sample rates by version (0: MPEG-2.5, 2: MPEG-2, 3: MPEG-1) and rate index. */
    private static final int[][] RATES = {{11025, 12000, 8000}, {}, {22050, 24000, 16000}, {44100, 48000, 32000}};

    private MediaFiles() {
    }

    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(length(path(source)), 0));
    }

    static String path(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return String.valueOf(field.get(source));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The length in ms of an MP3 file or raw resource: its frames, each of a fixed number of samples. */
    static int length(String path) {
        try {
            String resource = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/";
            byte[] data = path.startsWith(resource)
                    ? RuntimeEnvironment.getApplication().getResources().openRawResource(Integer.parseInt(path.substring(resource.length()))).readAllBytes()
                    : Files.readAllBytes(new File(path).toPath());
            int at = 0;
            if (data[0] == 'I' && data[1] == 'D' && data[2] == '3')
                at = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | data[9] & 0x7f);
            long samples = 0;
            int rate = 0;
            while (at + 4 <= data.length && (data[at] & 0xff) == 0xff && (data[at + 1] & 0xe0) == 0xe0) {
                int version = (data[at + 1] >> 3) & 3;   // 3: MPEG-1, 2: MPEG-2, 0: MPEG-2.5
                rate = RATES[version][(data[at + 2] >> 2) & 3];
                int kbps = (version == 3 ? MPEG1_L3 : MPEG2_L3)[(data[at + 2] & 0xf0) >> 4];
                int perFrame = version == 3 ? 1152 : 576;
                at += perFrame / 8 * kbps * 1000 / rate + ((data[at + 2] >> 1) & 1);
                samples += perFrame;
            }
            return (int) (samples * 1000 / rate);
        } catch (Exception e) {
            throw new IllegalStateException("not a playable file: " + path, e);
        }
    }
}
