package com.vg.vmd7;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.KeyEvent;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    static final String ADALAT = "Adalat * cap 5 mg/Nifedipine * cap 5 mgK__J04940";
    static final String PANADOL = "Panadol * tab 500 mg/Acetaminophen * tab 500 mgK__J1228";

    @Before
    public void setUp() {
        Play.reset();
        ec2.gei = 0;
        Play.open(VMain1.class, new Intent());
    }

    /** Favourites added as the detail page adds them. */
    private void favourites() {
        VMain2 d = VMain2Test.detail("04940", "4");
        Play.call(d, 5, "1228zx_xzPanadol * tab 500 mgzx_xzAcetaminophen * tab 500 mg");
        Play.call(d, 5, "04940zx_xzAdalat * cap 5 mgzx_xzNifedipine * cap 5 mg");
    }

    private static Intent imgid(String id) {
        Intent in = new Intent();
        in.putExtra("imgid", id);
        return in;
    }

    @Test
    public void favouritesShowTheirRowsAndDeletePickedOnes() throws IOException {
        Play.open(VMainfav.class, new Intent());
        assertEquals("javascript:getfav('')", Play.lastJs("getfav"));
        favourites();
        VMainfav f = Play.open(VMainfav.class, new Intent());
        assertEquals("javascript:getfav('" + ADALAT + "Z__X" + PANADOL + "')", Play.lastJs("getfav"));
        Play.call(f, 13, "04940Z__X02408");
        assertEquals("javascript:getfav('" + PANADOL + "')", Play.lastJs("getfav"));
        assertEquals(1, Play.rows("cus7.db", "SELECT * FROM tb1").size());
        try (Stream<Path> dr3 = Files.walk(Paths.get(Environment.getExternalStorageDirectory() + "/dr3"))) {
            dr3.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
        Play.call(Play.open(VMainfav.class, new Intent()), 13, "1228");
        assertEquals("javascript:getfav('')", Play.lastJs("getfav"));
    }

    @Test
    public void voiceResultReachesTheFavouritesPage() {
        Activity[] screens = {Play.open(VMainfav.class, new Intent()), Play.open(VMainjn.class, new Intent()),
            Play.open(VMainjnd.class, imgid("0"))};
        for (Activity s : screens) {
            RecordingWebView.loaded.clear();
            Play.speak(s, "04947", "0494");
            assertTrue(Play.lastJs("getand"), Play.lastJs("getand").startsWith("javascript:getand('04947','android"));
        }
    }

    @Test
    public void listHandsOverItsFavouritesOnlyAfterADelete() {
        favourites();
        VMainjn j = Play.open(VMainjn.class, new Intent());
        assertNull(Play.lastJs("getfav"));
        Play.call(j, 13, "1228");
        assertEquals("javascript:getfav('" + ADALAT + "')", Play.lastJs("getfav"));
        VMainjnd o = Play.open(VMainjnd.class, imgid("0"));
        Play.call(o, 13, "04940");
        assertEquals("javascript:getfav('')", Play.lastJs("getfav"));
    }

    @Test
    public void addingAFavouriteReportsBothOutcomes() {
        favourites();
        Activity[] screens = {Play.open(VMainfav.class, new Intent()), Play.open(VMainjn.class, new Intent()),
            Play.open(VMainjnd.class, imgid("0"))};
        String[] nos = {"04947", "01782", "02408"};
        for (int i = 0; i < screens.length; i++) {
            Activity s = screens[i];
            String no = nos[i];
            Play.call(s, 5, no);
            assertEquals("javascript:gdfav('成功加入最愛')", Play.lastJs("gdfav"));
            Play.call(s, 5, no);
            assertEquals("javascript:gdfav('已加入過最愛')", Play.lastJs("gdfav"));
        }
        assertEquals(Arrays.asList("||04947", "||01782", "||02408"), Play.rows("cus7.db", "SELECT a1, a2, a3 FROM tb1 WHERE a4='dt2'"));
    }

    @Test
    public void historyShowsNewestFirstAndKeepsThirty() {
        SQLiteDatabase h = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory() + "/dr3/db/cushis.db", null, 0);
        for (int i = 1; i <= 32; i++) {
            ContentValues cv = new ContentValues();
            cv.put("a1", "n" + i);
            cv.put("a2", "m" + i);
            cv.put("a3", "" + (1000 + i));
            cv.put("a4", "dt2his");
            cv.put("a5", "202612" + (10 + i) + "000000");
            h.insert("tb1", null, cv);
        }
        h.close();
        VMainhis v = Play.open(VMainhis.class, new Intent());
        String list = Play.lastJs("gethis");
        assertTrue(list, list.startsWith("javascript:gethis('n32/m32K__J1032Z__Xn31/m31K__J1031Z__X"));
        assertTrue(list, list.endsWith("Z__Xn3/m3K__J1003')"));
        assertEquals(30, Play.rows("cushis.db", "SELECT * FROM tb1").size());
        Play.call(v, 13, "1032Z__X1003");
        assertTrue(Play.lastJs("gethis").startsWith("javascript:gethis('n31/m31K__J1031Z__X"));
        assertTrue(Play.lastJs("gethis").endsWith("Z__Xn4/m4K__J1004')"));
    }

    @Test
    public void aDrugOpenedFromAListGoesHomeWithTheList() {
        Activity[] lists = {Play.open(VMainfav.class, new Intent()), Play.open(VMainhis.class, new Intent()),
            Play.open(VMainjn.class, new Intent()), Play.open(VMainjnd.class, imgid("0")),
            Play.open(VMain3.class, new Intent())};
        for (Activity list : lists) {
            ec2.gei = 9;
            Play.call(list, 12, "04940");
            assertEquals(0, ec2.gei);
            IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
            assertEquals(111, open.requestCode);
            assertEquals("04940", open.intent.getStringExtra("dname"));
            assertEquals("4", open.intent.getStringExtra("frmii"));
            VMain2 d = Play.open(VMain2.class, open.intent);
            Play.call(d, 112, "");
            shadowOf(list).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(d).getResultIntent());
            assertTrue(list.getClass().getSimpleName(), list.isFinishing());
        }
    }

    @Test
    public void bookmarksFromTheServerReachThePage() {
        VMain3 b = Play.open(VMain3.class, new Intent());
        assertEquals("javascript:hpg4('1')", Play.lastJs("hpg4"));
        Play.call(b, 888, "");
        Play.await(() -> Play.lastJs("setbm") != null);
        String bm = Play.lastJs("setbm");
        assertTrue(bm, bm.startsWith("javascript:setbm( '\\u007b"));
        assertTrue(bm, bm.contains("\\u0022drugno\\u0022\\u003a\\u0020\\u002204940\\u0022"));
        shadowOf(Play.web(b)).pushEntryToHistory("file:///android_asset/am3.html#2");
        shadowOf(Play.web(b)).pushEntryToHistory("file:///android_asset/am3.html#3");
        assertTrue(b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(Play.web(b)).getGoBackInvocations());
        assertFalse(b.isFinishing());
    }

    @Test
    public void onlinePageGetsItsPageNameAndCanClose() {
        VMainjnd o = Play.open(VMainjnd.class, imgid("0"));
        assertEquals("javascript:testcnn('pa.html')", Play.lastJs("testcnn"));
        Play.open(VMainjnd.class, imgid("3"));
        assertEquals("javascript:testcnn('pa3.html')", Play.lastJs("testcnn"));
        Play.call(o, 11, "");
        assertTrue(o.isFinishing());
    }
}
