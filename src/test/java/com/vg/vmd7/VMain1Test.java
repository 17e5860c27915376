package com.vg.vmd7;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VMain1Test {
    final String dr3 = Environment.getExternalStorageDirectory() + "/dr3";

    @Before
    public void setUp() {
        Play.reset();
    }

    private String[] columns(String db, String table) {
        SQLiteDatabase d = SQLiteDatabase.openDatabase(dr3 + "/db/" + db, null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = d.rawQuery("SELECT * FROM " + table, null);
        String[] names = c.getColumnNames();
        c.close();
        d.close();
        return names;
    }

    @Test
    public void preparesFoldersTablesAndFontSizeOnFreshStorage() throws Exception {
        new File(dr3 + "/db").mkdirs();
        try (FileWriter w = new FileWriter(dr3 + "/db/fz.txt")) { w.write("22"); }
        Play.open(VMain1.class, new Intent());
        for (String d : new String[] {"db", "img", "pdf"}) assertTrue(d, new File(dr3, d).isDirectory());
        assertEquals("[id, a1, a2, a3, a4, a5]", Arrays.toString(columns("cus7.db", "tb1")));
        assertEquals("[id, a1, a2, a3]", Arrays.toString(columns("cus7.db", "tb2")));
        assertEquals("[id, a1, a2, a3, a4, a5]", Arrays.toString(columns("cushis.db", "tb1")));
        assertEquals(14, columns("drug.db", "rxtable").length);
        assertEquals(71, columns("drug.db", "tb2").length);
        assertEquals("a70", columns("drug.db", "tb2")[70]);
        assertEquals("22", ec2.dtfz);
    }

    @Test
    public void eachHomeControlOpensItsScreen() {
        Class<?>[] screens = {VMain3.class, VMain5.class, VMain5s.class, VMain6.class, VMain7.class,
            VMain72.class, VMain7s.class, VMainc0.class, VMainc2cmp.class, VMainfav.class,
            VMainhis.class, VMainjn.class, VMainjnd.class, Bcd2.class};
        VMain1 home = Play.open(VMain1.class, new Intent());
        assertEquals("file:///android_asset/am1.html", RecordingWebView.loaded.get(0));
        for (int i = 0; i < screens.length; i++) {
            Play.call(home, 16, "" + i);
            Intent in = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), in.getComponent().getClassName());
            Activity screen = Play.open(screens[i].asSubclass(Activity.class), in);
            assertFalse(screens[i].getSimpleName(), screen.isFinishing());
        }
        assertEquals("javascript:testcnn('pa.html')", Play.lastJs("testcnn"));
    }

    private static Intent with(Class<?> cls, String... extras) {
        Intent in = new Intent();
        in.setClassName("com.vg.vmd7", cls.getName());
        for (int i = 0; i < extras.length; i += 2) in.putExtra(extras[i], extras[i + 1]);
        return in;
    }

    @Test
    public void screensStartWithTheExtrasTheirCallersGive() {
        ec2.gei = 0;
        for (String frmii : new String[] {"4", "12"}) {
            VMain2 d = Play.open(VMain2.class, with(VMain2.class, "dname", "04940", "frmii", frmii));
            assertEquals("javascript:hpg2dt('" + frmii + "','04940','','" + ec2.dtfz + "')", Play.lastJs("hpg2dt"));
        }
        ec2.gei = 72;
        ec2.pei = 3;
        Play.open(VMain2.class, with(VMain2.class, "dname", "457", "frmii", "72"));
        assertEquals("javascript:hpg2dt72('72','" + ec2.dtfz + "','3')", Play.lastJs("hpg2dt72"));
        assertFalse(Play.open(VMainedi.class, with(VMainedi.class, "dname", "04940")).isFinishing());
        Play.open(VMainpic.class, with(VMainpic.class, "imgname", "file:///a.jpg", "imgid", "04940"));
        assertEquals("javascript:getfimg('file\\u003a\\u002f\\u002f\\u002fa.jpg','04940')", Play.lastJs("getfimg"));
        Intent ma = with(MA921.class, "dname", "1");
        ma.putExtra("ssi", 0);
        assertFalse(Play.open(MA921.class, ma).isFinishing());
    }
}
