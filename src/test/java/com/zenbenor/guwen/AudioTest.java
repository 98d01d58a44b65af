/*
 * Robolectric tests of repeat play: the sentence sounds of a page are played in turn, and the play
 * is ended by the stop button, a page turn or the back key. Further tests download sentence audio
 * from a local HTTP server. ShadowMediaPlayer reports every source as one second long, so tests
 * move the main looper's clock by hand: a sound ends after 1000 ms and the next starts 1000 ms
 * later. A server, when one was started, is stopped after each test.
 */
package com.zenbenor.guwen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    /**
     * 20000 zero bytes served as the voice file; only its length is checked.
     */
    static final byte[] VOICE = new byte[20000];
    HttpServer server;
    MainActivity main;

    @Before
    public void soundsLastOneSecond() {
        // MediaInfo(1000, 0) gives every source a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    static void advance(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * The source path the shared player last took, compared with asset paths and with the saved
     * file's path.
     */
    String playing() {
        return MainActivity.s_player.m_strDecFile;
    }

    void openFirstPage(int book) {
        ReadingTest.tapRow(main, R.id.grid_bookshelf, book);
        ReadingTest.tapRow(main, R.id.list_dir, 0);
    }

    void click(int id) {
        main.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void repeatPlayGoesThroughThePageAndStopEndsIt() {
        main = AppStart.launch();
        openFirstPage(0);
        click(R.id.button_repeat_play);
        assertEquals(View.VISIBLE, main.findViewById(R.id.button_stop).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layout_menu_back).getVisibility());
        assertEquals("mingpian/1.mp3", playing());

        // For n = 2 the first advance ends 1.mp3, which is still the last source, and the second
        // starts 2.mp3. At n = 5 the fourth sound has ended and play wraps back to 1.mp3.
        for (int n = 2; n <= 5; n++) {
            advance(1000); // the sound ends
            assertEquals("mingpian/" + (n - 1) + ".mp3", playing());
            advance(1000); // M_Mode_Repeat
            assertEquals("mingpian/" + (n == 5 ? 1 : n) + ".mp3", playing());
            assertEquals(1000, MainActivity.s_player.GetTotalDuration());
        }

        // Stop returns the mode to normal, swaps the stop button back for the back menu and clears
        // the duration.
        click(R.id.button_stop);
        assertEquals(MainBookStudyFragment.M_Mode_Normal, MainBookStudyFragment.s_eMode);
        assertEquals(View.GONE, main.findViewById(R.id.button_stop).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_menu_back).getVisibility());
        assertEquals(0, MainActivity.s_player.GetTotalDuration());
        // Three more seconds leave the last source at 1.mp3, so nothing further was started after
        // the stop.
        advance(3000);
        assertEquals("mingpian/1.mp3", playing());
    }

    /**
     * Checks that the mode is back to normal and that nothing plays, both now and after 3 more
     * seconds of looper time.
     */
    void assertRepeatEnded() {
        assertEquals(MainBookStudyFragment.M_Mode_Normal, MainBookStudyFragment.s_eMode);
        assertEquals(0, MainActivity.s_player.GetTotalDuration());
        advance(3000);
        assertEquals(0, MainActivity.s_player.GetTotalDuration());
    }

    @Test
    public void pageTurnEndsRepeatPlayInBothDirections() {
        main = AppStart.launch();
        openFirstPage(0);
        // Repeat play is started again before each button, so both next and previous are shown to
        // end it. Going next and then previous returns to the first page.
        for (int button : new int[] {R.id.layout_menu_next, R.id.layout_menu_prev}) {
            click(R.id.button_repeat_play);
            click(button);
            assertEquals(View.GONE, main.findViewById(R.id.button_stop).getVisibility());
            assertEquals(View.VISIBLE, main.findViewById(R.id.layout_menu_back).getVisibility());
            assertRepeatEnded();
        }
        assertEquals("陋室铭", ((TextView) main.findViewById(R.id.midTitle)).getText().toString());
    }

    @Test
    public void backKeyEndsRepeatPlay() {
        main = AppStart.launch();
        openFirstPage(0);
        click(R.id.button_repeat_play);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertEquals("名篇短文（共3篇）", ((TextView) main.findViewById(R.id.midTitle)).getText().toString());
        assertRepeatEnded();
    }

    /**
     * Serves the given status under /voice/ on a loopback port the system picks (port 0), and
     * writes a one-book catalogue into the files dir whose only sentence points at that URL. It
     * then starts repeat play, which shows the progress bar while the download runs.
     */
    void serveBookWithVoice(int status) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/voice/", exchange -> {
            // For 200 the body length is fixed at 20000. The value -1 tells the JDK server that no
            // body follows.
            exchange.sendResponseHeaders(status, status == 200 ? VOICE.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (status == 200) out.write(VOICE);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/voice/a1.mp3";
        ReadingTest.writeFile("books.json", "{\"books\":[{\"name\":\"下载卷\",\"file\":\"dl.json\",\"fileDir\":\"dl_dir.json\",\"enc\":0}]}");
        ReadingTest.writeFile("dl.json", "{\"pages\":[{\"name\":\"归去来兮辞\",\"url\":\"\",\"sx\":\"\",\"sentences\":"
                + "[{\"En\":\"归去来兮\",\"Cn\":\"回去吧\",\"mp3\":\"" + url + "\",\"note\":\"\"}]}]}");
        ReadingTest.writeFile("dl_dir.json", "{\"lists\":[{\"name\":\"归去来兮辞\",\"author\":\"陶渊明\"}]}");
        main = AppStart.launch();
        // The downloaded book follows the four bundled ones, so it sits in shelf cell 4.
        openFirstPage(4);
        click(R.id.button_repeat_play);
        assertTrue(main.m_progressBar.isShowing());
        long end = System.currentTimeMillis() + 10000;
        // The download runs on a worker thread, so this waits in real time, up to 10 s, until main
        // handler message 2 or 3 is queued. The following advance delivers it and hides the bar.
        while (!MainActivity.s_handler.hasMessages(2) && !MainActivity.s_handler.hasMessages(3) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        advance(1000);
        assertFalse(main.m_progressBar.isShowing());
    }

    @Test
    public void downloadedSentenceIsSavedAndPlaysOnTheNextTry() throws Exception {
        serveBookWithVoice(200);
        // The voice file is expected in the dl folder of the files dir, under the URL's file name
        // and at full length.
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dl/a1.mp3");
        assertEquals(VOICE.length, saved.length());

        // Stopping and starting again makes the player take the saved file's path instead of the
        // URL.
        click(R.id.button_stop);
        click(R.id.button_repeat_play);
        assertEquals(saved.getPath(), playing());
        assertEquals(1000, MainActivity.s_player.GetTotalDuration());
    }

    @Test
    public void failedDownloadIsToastedAndLeavesNoFile() throws Exception {
        serveBookWithVoice(404);
        // A 404 response gives the network-failure toast and leaves no file behind.
        assertEquals("获取数据失败，请检查网络！", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "dl/a1.mp3").exists());
    }
}
