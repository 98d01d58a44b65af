/*
 * Robolectric tests of reading: the bookshelf, a book's contents list, study pages with notes and
 * translations, page turns, saved reading position, the free-book limit and books read from the
 * app's files dir. The static helpers idle, tapRow and writeFile are also used by AccountTest and
 * AudioTest. Calling AppStart.launch again within a test restarts with a fresh catalogue while
 * shared preferences persist, which checks what was stored. UserManager.s_nNoAnyFree is reset
 * after each test.
 */
package com.zenbenor.guwen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    MainActivity main;

    @After
    public void resetStatics() {
        // One test raises this to 1, and static fields survive into later tests.
        UserManager.s_nNoAnyFree = 0;
    }

    /**
     * Runs every task already due on the main looper, so work posted by a click finishes before
     * the asserts.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tapRow(MainActivity main, int id, int position) {
        AdapterView<?> list = main.findViewById(id);
        // getChildAt counts only the visible rows, so the first visible position is subtracted;
        // position 5 with row 3 first on screen uses child 2.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
        idle();
    }

    /** Starts the app and opens the first page of the book on that shelf cell. */
    void study(int book) {
        main = AppStart.launch();
        tapRow(main, R.id.grid_bookshelf, book);
        tapRow(main, R.id.list_dir, 0);
    }

    String title() {
        return ((TextView) main.findViewById(R.id.midTitle)).getText().toString();
    }

    TextView studyRow(int position) {
        AdapterView<?> list = main.findViewById(R.id.ListViewContent);
        return list.getChildAt(position).findViewById(R.id.textview_all);
    }

    /**
     * Background colour of a view inside a row; the background must be a ColorDrawable for the
     * cast to work.
     */
    int rowColor(int id, int position, int colorView) {
        AdapterView<?> list = main.findViewById(id);
        return ((ColorDrawable) list.getChildAt(position).findViewById(colorView).getBackground()).getColor();
    }

    void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    void back() {
        // Sends the back key straight to the activity's onKeyDown.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /**
     * Writes into the app's files dir, where the app reads a books.json catalogue and its book
     * files.
     */
    static void writeFile(String name, String text) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        }
    }

    @Test
    public void openBookShowsContentsAndBackReturnsHome() {
        main = AppStart.launch();
        tapRow(main, R.id.grid_bookshelf, 0);

        assertEquals("名篇短文（共3篇）", title());
        AdapterView<?> list = main.findViewById(R.id.list_dir);
        assertEquals(3, list.getCount());
        View row = list.getChildAt(1);
        assertEquals("爱莲说", ((TextView) row.findViewById(R.id.textview_name)).getText().toString());
        assertEquals("周敦颐", ((TextView) row.findViewById(R.id.textview_author)).getText().toString());

        click(R.id.layout_menu_back);
        assertNotNull(main.findViewById(R.id.grid_bookshelf));
        // Back at the shelf, the book just opened shows blue and the next cell shows
        // MainHomeFragment.Color_GuWen.
        assertEquals(Color.BLUE, rowColor(R.id.grid_bookshelf, 0, R.id.layout_book_item));
        assertEquals(MainHomeFragment.Color_GuWen, rowColor(R.id.grid_bookshelf, 1, R.id.layout_book_item));
    }

    @Test
    public void freeBooksEndAtTheThirdOrFirstWithNoDaysLeft() {
        // With zero remaining days, the third shelf cell (position 2) still opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("RemainDays", 0).edit().putInt("RemainDays", 0).commit();
        main = AppStart.launch();
        tapRow(main, R.id.grid_bookshelf, 2);
        assertEquals("汉魏六朝（共1篇）", title());
        back();

        // The fourth cell raises a prompt and stays on the shelf; its positive button only toasts.
        tapRow(main, R.id.grid_bookshelf, 3);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertNotNull(main.findViewById(R.id.grid_bookshelf));
        ((android.app.AlertDialog) prompt).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("头2卷 仍免费。", ShadowToast.getTextOfLatestToast());

        // With s_nNoAnyFree set to 1, even the second cell raises a new prompt and keeps the
        // shelf.
        UserManager.s_nNoAnyFree = 1;
        tapRow(main, R.id.grid_bookshelf, 1);
        assertNotNull(main.findViewById(R.id.grid_bookshelf));
        assertTrue(ShadowDialog.getLatestDialog() != prompt && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void reopeningTheBookRestoresItsPage() {
        main = AppStart.launch();
        tapRow(main, R.id.grid_bookshelf, 0);
        // Opens the second page, then backs out to the shelf and reopens the book.
        tapRow(main, R.id.list_dir, 1);
        assertEquals("爱莲说", title());
        back();
        back();
        tapRow(main, R.id.grid_bookshelf, 0);
        // The reopened book keeps page 1 and shows that row in Color_Focus.
        assertEquals(1, main.m_bookCurrent.m_nCurrentPage);
        assertEquals(MainBookDirFragment.Color_Focus, rowColor(R.id.list_dir, 1, R.id.layout_item_dir));

        // After a fresh launch the page is still 1, so it is read back from storage.
        main = AppStart.launch();
        tapRow(main, R.id.grid_bookshelf, 0);
        assertEquals(1, main.m_bookCurrent.m_nCurrentPage);
    }

    @Test
    public void bookWithNoPageReadReopensWithNoRowHighlighted() {
        main = AppStart.launch();
        tapRow(main, R.id.grid_bookshelf, 0);
        tapRow(main, R.id.list_dir, 1);
        back();
        back();
        // Book 1 is opened but none of its pages is read, so it reopens at -1 with its rows left
        // white.
        tapRow(main, R.id.grid_bookshelf, 1);
        back();
        tapRow(main, R.id.grid_bookshelf, 1);
        assertEquals(-1, main.m_bookCurrent.m_nCurrentPage);
        assertEquals(Color.WHITE, rowColor(R.id.list_dir, 1, R.id.layout_item_dir));
        back();
        // Opening book 1 did not disturb book 0's page, so the position is kept per book and also
        // survives the relaunch below.
        tapRow(main, R.id.grid_bookshelf, 0);
        assertEquals(1, main.m_bookCurrent.m_nCurrentPage);
        back();
        tapRow(main, R.id.grid_bookshelf, 1);

        main = AppStart.launch();
        tapRow(main, R.id.grid_bookshelf, 1);
        assertEquals(-1, main.m_bookCurrent.m_nCurrentPage);
    }

    @Test
    public void studyPageShowsSentencesNotesAndTranslationsAndBackReturnsToContents() {
        study(0);

        assertEquals("陋室铭", title());
        assertEquals("可点击标号，显示注解。", ShadowToast.getTextOfLatestToast());
        // Sentence rows begin with four no-break spaces and carry a note number after each noted
        // word, while translation rows begin with ordinary spaces.
        assertEquals("\u00a0\u00a0\u00a0\u00a0斯是陋室1，惟吾德馨2。", studyRow(2).getText().toString());
        assertEquals("    这是一间简陋的屋子，只因我的品德高尚，便不觉得简陋了。", studyRow(3).getText().toString());
        // Row 5 joins two translations with a newline.
        assertEquals("    苔藓的痕迹碧绿，长到了台阶上；草色青葱，映入帘中。\n    在这里谈笑的是博学的人，来往的没有不学无术的人。",
                studyRow(5).getText().toString());

        back();
        assertEquals("名篇短文（共3篇）", title());
        // The menu's back button leaves a study page for the contents, as the back key does.
        tapRow(main, R.id.list_dir, 0);
        click(R.id.layout_menu_back);
        assertEquals("名篇短文（共3篇）", title());
    }

    @Test
    public void pageTurnsStopAtTheEnds() {
        study(0);

        // On the first page, previous toasts and stays put. Two nexts reach the third and last
        // page, where next toasts too.
        click(R.id.layout_menu_prev);
        assertEquals("已是本类目第一篇，不能再向前。", ShadowToast.getTextOfLatestToast());
        assertEquals("陋室铭", title());
        click(R.id.layout_menu_next);
        click(R.id.layout_menu_next);
        assertEquals("学而（节选）", title());
        click(R.id.layout_menu_next);
        assertEquals("已是本类目最后一篇，不能再向后", ShadowToast.getTextOfLatestToast());
        assertEquals("学而（节选）", title());
        // The page index stored in preferences follows the page reached, here 2.
        assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("PageCurrentIndex", 0).getInt("PageCurrentIndex", -1));
    }

    @Test
    public void translationToggleHidesAndShowsTranslationRows() {
        study(0);
        AdapterView<?> list = main.findViewById(R.id.ListViewContent);
        // With translations shown the list has 8 rows; hiding them leaves 4.
        assertEquals(8, list.getCount());

        click(R.id.button_show_translate);
        assertEquals("隐藏白话文", ShadowToast.getTextOfLatestToast());
        assertEquals(4, list.getCount());
        click(R.id.button_show_translate);
        assertEquals("显示白话文", ShadowToast.getTextOfLatestToast());
        assertEquals(8, list.getCount());
    }

    @Test
    public void pageWithoutTranslationOrNotesSaysSo() {
        // The first page of shelf cell 3 has neither translation nor notes.
        study(3);
        click(R.id.button_show_translate);
        assertEquals("本篇无译文", ShadowToast.getTextOfLatestToast());
        click(R.id.button_show_note);
        assertEquals("本篇无注解", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noteToggleAndTapOnSuperscriptOpensTheNote() {
        study(0);

        TextView sentence = studyRow(2);
        Layout layout = sentence.getLayout();
        int offset = sentence.getText().toString().indexOf('2');
        // The tap lands 1 px right of the left edge of note number 2, halfway down its line. A
        // down and an up 50 ms apart make the click that opens the note dialog.
        float x = layout.getPrimaryHorizontal(offset) + 1;
        float y = (layout.getLineTop(layout.getLineForOffset(offset)) + layout.getLineBottom(layout.getLineForOffset(offset))) / 2f;
        long now = SystemClock.uptimeMillis();
        sentence.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        sentence.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        Dialog note = ShadowDialog.getLatestDialog();
        assertTrue(note instanceof dlgNote);
        assertEquals("2. 惟：只。馨：香气，这里指品德高尚。",
                ((TextView) note.findViewById(R.id.textView_Note)).getText().toString());
        note.dismiss();

        click(R.id.button_show_note);
        assertEquals("隐藏注解标号", ShadowToast.getTextOfLatestToast());
        // With numbers hidden, the row begins with ordinary spaces instead of no-break spaces.
        assertEquals("    斯是陋室，惟吾德馨。", studyRow(2).getText().toString());
        click(R.id.button_show_note);
        assertEquals("\u00a0\u00a0\u00a0\u00a0斯是陋室1，惟吾德馨2。", studyRow(2).getText().toString());
    }

    @Test
    public void tapJustPastEachNoteNumberFindsItsNote() {
        main = AppStart.launch();
        // Builds a ViewHolder directly, with twelve @-separated segments and eleven notes, so that
        // numbers 10 and 11 have two digits.
        MainBookStudyFragment.s_this = new MainBookStudyFragment();
        MainBookStudyFragment.ItemAdapter.ViewHolder holder = new MainBookStudyFragment.ItemAdapter.ViewHolder();
        holder.m_item = new SentenceItem();
        holder.m_item.m_strEn = "甲甲@乙乙@丙丙@丁丁@戊戊@己己@庚庚@辛辛@壬壬@癸癸@子子@丑丑";
        holder.m_item.m_strNote = "n1@n2@n3@n4@n5@n6@n7@n8@n9@n10@n11";
        String shown = android.text.Html.fromHtml(holder.GetShowTextEn()).toString();
        for (int n = 1; n <= 11; n++) {
            // Each number is searched for after the previous one, and the offset lands just past
            // its digits. For 11 both digits are skipped, so a tap right after a two-digit number
            // must still find note 11.
            int offset = shown.indexOf("" + n, n == 1 ? 0 : shown.indexOf("" + (n - 1)) + 1) + String.valueOf(n).length();
            ShadowDialog.reset();
            holder.MaybeClickedNote(null, offset, 0);
            idle();
            TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.textView_Note);
            // The note dialog shows the number, a dot and a space, then the note text.
            assertEquals(n + ". n" + n, text.getText().toString());
        }
    }

    @Test
    public void appreciationOpensThePagesText() {
        study(0);
        click(R.id.button_appreciation);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof dlgShangXi);
        assertTrue(((TextView) dialog.findViewById(R.id.textView_Note)).getText().toString()
                .startsWith("本文借陋室抒怀，托物言志。\n\u00a0\u00a0\u00a0\u00a0作者以山水起兴"));
    }

    @Test
    public void baikeShownOnlyWhenEnabledOpensThePageUrl() {
        study(0);
        assertEquals(View.GONE, main.findViewById(R.id.button_baike).getVisibility());

        // The encyclopedia button shows only when EnableBaiKe is 1 in preferences. study
        // relaunches so the setting is read.
        RuntimeEnvironment.getApplication().getSharedPreferences("EnableBaiKe", 0).edit().putInt("EnableBaiKe", 1).commit();
        study(0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.button_baike).getVisibility());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(R.id.button_baike);
        // Clicking starts an ACTION_VIEW intent for the page's encyclopedia address.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://baike.baidu.com/item/%E9%99%8B%E5%AE%A4%E9%93%AD", view.getDataString());

        // In the in-app dialog, the WebView client returns false for an https link and true for a
        // mailto link.
        main.m_dlgBaiKe.ShowDialog("https://books.example/baike");
        WebViewClient client = shadowOf(main.m_dlgBaiKe.m_webBaiKe).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(main.m_dlgBaiKe.m_webBaiKe, "https://books.example/next"));
        assertTrue(client.shouldOverrideUrlLoading(main.m_dlgBaiKe.m_webBaiKe, "mailto:editor@books.example"));
    }

    @Test
    public void downloadedBooksFollowTheBundledOnesAndReadTheFilesDir() throws Exception {
        // Writes two extra books into the files dir, one with a single page and one with none.
        writeFile("books.json", "{\"books\":[{\"name\":\"下载卷\",\"file\":\"dl.json\",\"fileDir\":\"dl_dir.json\",\"enc\":0},"
                + "{\"name\":\"空卷\",\"file\":\"empty.json\",\"fileDir\":\"empty_dir.json\",\"enc\":0}]}");
        // The trailing @ in the sentence marks where its single note number goes.
        writeFile("dl.json", "{\"pages\":[{\"name\":\"归去来兮辞\",\"url\":\"\",\"sx\":\"\",\"sentences\":"
                + "[{\"En\":\"归去来兮@\",\"Cn\":\"回去吧\",\"mp3\":\"\",\"note\":\"兮：语气词。\"}]}]}");
        writeFile("dl_dir.json", "{\"lists\":[{\"name\":\"归去来兮辞\",\"author\":\"陶渊明\"}]}");
        writeFile("empty.json", "{\"pages\":[]}");
        writeFile("empty_dir.json", "{\"lists\":[]}");
        main = AppStart.launch();

        AdapterView<?> grid = main.findViewById(R.id.grid_bookshelf);
        // Four bundled books plus the two written here make six cells, and the written ones come
        // last.
        assertEquals(6, grid.getCount());
        assertEquals("下载卷", grid.getItemAtPosition(4));
        tapRow(main, R.id.grid_bookshelf, 5);
        // The empty book only toasts and keeps the shelf.
        assertEquals("本系列正在开发中。\n请选择其它卷。", ShadowToast.getTextOfLatestToast());
        assertNotNull(main.findViewById(R.id.grid_bookshelf));

        tapRow(main, R.id.grid_bookshelf, 4);
        assertEquals("下载卷（共1篇）", title());
        tapRow(main, R.id.list_dir, 0);
        assertEquals("归去来兮辞", title());
        // The page comes from the files dir rather than assets, and the study view has replaced
        // the shelf.
        assertFalse(main.m_bookCurrent.m_is_assets);
        assertNull(main.findViewById(R.id.grid_bookshelf));
    }
}
