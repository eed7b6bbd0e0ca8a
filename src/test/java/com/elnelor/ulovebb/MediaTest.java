/*
 * Runs the audio-album, video-group, picture-book-collection and movie flows end to end in
 * Robolectric, with PlayerShadow in place of the media player. Each test starts from the launcher
 * screen that the setup opens. It walks the screens through the shared helpers of AITest,
 * BooksTest, HomeTest and StartTest: each started activity is taken as an intent with
 * HomeTest.next and then built or opened. The movie tests keep the movie page's controller in a
 * field so that a test can pause and resume that page. Tests that sign a member in clear it in a
 * finally block, because AppData is static and outlives each test.
 */
package com.elnelor.ulovebb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnelor.ai.AppData;
import com.elnelor.common.FileCls;
import com.elnelor.common.StrCls;
import com.elnelor.data.GlobalCache;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import robolectric.MediaFiles;
import robolectric.PlayerShadow;

/** Audio albums, videos, picture-book collections and movies. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN", shadows = PlayerShadow.class)
public class MediaTest {
    /**
     * The launcher screen; it is set again before every test.
     */
    MainListActivity home;

    @Before
    public void start() throws Exception {
        MediaFiles.install();
        // StartTest.launch returns only after the device reply has been written to cache.ini, so
        // the home rows are ready to tap.
        home = (MainListActivity) StartTest.launch();
    }

    /** Home row "英语课本", the group cell given, then its first book. */
    Activity openGroupBook(int groupCell) throws Exception {
        // Row 0 of the home list opens the screen of book groups.
        AITest.tapRow(home, R.id.contentList, 0);
        GridView groups = BooksTest.grid(BooksTest.open(HomeTest.next()));
        // The tests use cell 3 for the audio album, cell 4 for the video group and cell 5 for the
        // picture-book collection.
        BooksTest.tapCell(groups, groupCell);
        Activity group = BooksTest.open(HomeTest.next());
        BooksTest.tapCell(BooksTest.grid(group), 0);
        // The first book opens only after background work, so this polls the main looper until the
        // group screen has started an activity.
        StartTest.idleUntil(() -> shadowOf(group).peekNextStartedActivity() != null);
        return BooksTest.open(HomeTest.next());
    }

    /** The host's player of a video of the size given, as a video view reports it prepared. */
    static MediaPlayer sized(int width, int height) {
        // Only the size getters are overridden, so a video view that is handed this player as
        // prepared sees a video of the given size.
        return new MediaPlayer() {
            @Override public int getVideoWidth() { return width; }
            @Override public int getVideoHeight() { return height; }
        };
    }

    /**
     * Polls for up to 30 s until the screen has started another activity, without taking it; the
     * caller takes it next with HomeTest.next.
     */
    static void waitFor(Activity screen) throws InterruptedException {
        StartTest.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
    }

    @Test
    public void albumTracksPlayAfterTheirDownloadAndLockPastTheFreeOne() throws Exception {
        TrackActivity album = (TrackActivity) openGroupBook(3);
        RecyclerView tracks = album.b.trackList;
        // The album lists three tracks: the first is free and the others are locked.
        assertEquals(3, tracks.getAdapter().getItemCount());
        assertFalse(album.playList.get(0).lock);
        assertTrue(album.playList.get(1).lock);
        StartTest.idle();
        // A seek-thumb drop before any track has played must leave playback stopped.
        shadowOf(album.b.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(album.b.seekBar);
        assertFalse(album.isPlaying);   // a drop before any track played plays nothing
        tracks.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Tapping a locked track shows the pay dialog instead of playing.
        assertEquals("当前内容需要付费，购买后才能播放。", BooksTest.dialogText());

        tracks.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The current time goes above 0 only once the track's mp3 has been downloaded and playback
        // has started.
        StartTest.idleUntil(() -> album.readAudio.getCurTime() > 0);
        assertTrue(FileCls.fileExists(AppData.appPath + "enstory1a_01.mp3"));
        assertEquals(2, album.b.seekBar.getMax());   // a 2 s track
        int at = album.readAudio.getCurTime();
        // Changing speed while a track plays must not move playback back; the rate becomes 0.9.
        album.b.btnSpeed.performClick();   // while playing: it goes on from where it was
        assertEquals("X0.9", album.b.btnSpeed.getText().toString());
        assertEquals(0.9f, album.readAudio.playRate, 0);
        assertTrue(album.readAudio.getCurTime() >= at);
        album.b.btnPlay.performClick();   // pause
        assertFalse(album.isPlaying);

        // The mode button writes the repeat mode to user.ini under [Read].
        album.b.btnMode.performClick();
        assertEquals(String.valueOf(album.repeatMode),
                FileCls.readIniFile(AppData.appPath + "user.ini", "Read", "repeatMode", ""));
        assertEquals("1", FileCls.readIniFile(AppData.appPath + "user.ini", "Track", "PlaySpeed", ""));

        // Set directly: in mode 2 the track after this one is locked, so playback ends with the
        // track.
        album.repeatMode = 2;   // in order: the next track is locked, so play stops
        album.b.btnPlay.performClick();   // resumed, and played to its end
        // Three seconds covers the rest of the 2 s track.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(album.isPlaying);
        // Dropping the thumb at 1 s after the end plays again from 1000 ms and sets isPlaying, so
        // the next tap pauses.
        album.b.seekBar.setProgress(1);   // then the thumb dropped at 1 s plays from there
        shadowOf(album.b.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(album.b.seekBar);
        assertTrue(album.readAudio.getCurTime() >= 1000);
        assertTrue(album.isPlaying);   // so the next tap pauses
    }

    @Test
    public void videoGroupDownloadsThenPlaysAndCollectionOpensItsPictureBooks() throws Exception {
        TrackActivity videos = (TrackActivity) openGroupBook(4);
        StartTest.idle();
        videos.b.trackList.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping a video track downloads it first, so the intent is awaited before it is read.
        waitFor(videos);
        Intent play = HomeTest.next();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(AppData.appPath + "envideo1a_01.mp4", play.getStringExtra("Param2"));
        // Robolectric does not start the intent's activity, so the test builds it from the intent.
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, play).setup().get();
        assertEquals(AppData.appPath + "envideo1a_01.mp4", shadowOf(video.binding.videoView).getVideoPath());
        assertTrue(video.binding.videoView.isPlaying());

        TrackActivity collection = (TrackActivity) openGroupBook(5);
        // A collection shows its covers in the grid instead of the track list.
        GridView covers = collection.b.trackGrid;
        assertEquals(View.VISIBLE, covers.getVisibility());
        assertEquals(2, covers.getCount());
        BooksTest.tapCell(covers, 0);
        waitFor(collection);
        assertEquals(ReadActivity.class.getName(), HomeTest.next().getComponent().getClassName());
        // Opening a cover sets the local book to that picture book at page 1 before the reader
        // starts.
        assertEquals("enpic1a", GlobalCache.LocalDB.getBookId());
        assertEquals(1, GlobalCache.LocalDB.curPage);
    }

    /**
     * Kept so that a test can pause and resume the movie page after a movie part ends.
     */
    ActivityController<MovieBookActivity> moviePage;

    /** Home row "英语电影" and its one movie. */
    MovieBookActivity openMovie() throws Exception {
        // Row 5 of the home list is the movie row.
        AITest.tapRow(home, R.id.contentList, 5);
        Activity movies = BooksTest.open(HomeTest.next());
        GridView grid = BooksTest.grid(movies);
        BooksTest.tapCell(grid, 0);
        waitFor(movies);
        moviePage = Robolectric.buildActivity(MovieBookActivity.class, HomeTest.next()).setup();
        return moviePage.get();
    }

    @Test
    public void moviePageAsksForSignInThenOffersTheTrial() throws Exception {
        MovieBookActivity page = openMovie();
        assertEquals("小鸭回家", page.binding.chTitle.getText().toString());
        assertEquals("一只小鸭在森林里迷了路，\r\n朋友们帮它找到了回家的路。", page.binding.textHint.getText().toString().trim());
        // With no member signed in, play asks for a sign-in first.
        page.binding.btnPlay.performClick();
        assertEquals("请先登录会员", BooksTest.dialogText());
        BooksTest.clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the login page of the account server on port 8089.
        WebActivity login = (WebActivity) BooksTest.open(HomeTest.next());
        assertTrue(login.Param2.startsWith("http://127.0.0.1:8089/login.html?page=login"));
        String signedIn;   // the login form sent with a name: the page the account server answers
        // Fetches the server's answer to a sign-in with a name and keeps only its <title>; (?s)
        // lets the pattern match across lines.
        try (InputStream in = new URL("http://127.0.0.1:8089/login?vipName=lily").openStream()) {
            signedIn = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?s).*<title>(.*)</title>.*", "$1");
        }
        // The title is handed to the login page's web view as its finished load, which signs the
        // member in.
        HomeTest.finish(login, (WebView) login.binding.webFrame.getChildAt(0), signedIn);
        assertEquals("lily", AppData.vipName);
        try {   // signed in, movie not bought
            assertEquals("免费试看", page.binding.btnPlay.getText().toString());
            page.binding.btnPlay.performClick();
            // The negative button of the dialog is the free trial.
            BooksTest.clickDialog(DialogInterface.BUTTON_NEGATIVE);   // 免费试看
            waitFor(page);
            Intent trial = HomeTest.next();
            assertEquals(MovieActivity.class.getName(), trial.getComponent().getClassName());
            assertEquals(AppData.appPath + "m001_00.mp4", trial.getStringExtra("Param2"));
            // The trial is recorded in the Video cache as the movie's id.
            StartTest.idleUntil(() -> AppData.getCache("Video", "freePlayList", "").equals("m001"));
        } finally {
            AppData.clearVip();
        }
    }

    @Test
    public void aBoughtMoviePlaysItsPartsInTurnWithSubtitleMasks() throws Exception {
        MovieBookActivity page = openMovie();
        AppData.setVipName("lily");
        // The right lasts 30 days: 86400000 ms per day times 30, written as yyMMdd.
        String until = StrCls.dateToStr(new Date(System.currentTimeMillis() + 86400000L * 30), "yyMMdd");
        AppData.setMovieRight("m001," + until);   // a test's own call: the movie bought
        try {
            page.binding.btnPlay.performClick();
            waitFor(page);
            Intent first = HomeTest.next();
            assertEquals("小鸭回家[1]", first.getStringExtra("Param1"));
            MovieActivity movie = Robolectric.buildActivity(MovieActivity.class, first).setup().get();
            assertEquals(AppData.appPath + "m001_01.mp4", shadowOf(movie.binding.videoView).getVideoPath());
            // The subtitle mask height, 30, is the ChSubTitle value under [MovieAndroid] for a
            // phone.
            assertEquals(30, movie.chMask.getLayoutParams().height);   // [MovieAndroid] ChSubTitle on a phone
            // Reports the video as prepared at 160 by 90, which the fill scale below depends on.
            shadowOf(movie.binding.videoView).getOnPreparedListener().onPrepared(sized(160, 90));
            boolean fill = movie.fullScreen;
            movie.binding.btnSubtitle.performClick();
            assertEquals(!fill, movie.fullScreen);
            // For example, on a 2000 by 900 screen the fitted width is min(2000, 900 * 160 / 90 =
            // 1600) = 1600, so fill scales by 2000 / 1600 = 1.25. A second tap restores scale 1.
            if (!fill) {   // fill: the screen's width over the width the video is fitted to, then fit again
                float fitted = Math.min(movie.screenWidth, movie.screenHeight * 160f / 90);
                assertEquals(movie.screenWidth / fitted, movie.binding.videoView.getScaleX(), 0.01);
                movie.binding.btnSubtitle.performClick();
            }
            assertEquals(1f, movie.binding.videoView.getScaleX(), 0);

            // The end of a part closes the movie screen.
            shadowOf(movie.binding.videoView).getOnCompletionListener().onCompletion(null);
            assertTrue(movie.isFinishing());
            // Resuming the movie page starts the next part, [2].
            moviePage.pause().resume();   // back on the movie page: the next part
            waitFor(page);
            assertEquals("小鸭回家[2]", HomeTest.next().getStringExtra("Param1"));
        } finally {
            AppData.clearVip();
        }
    }
}
