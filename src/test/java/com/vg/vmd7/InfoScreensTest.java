package com.vg.vmd7;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {
    @Before
    public void setUp() {
        Play.reset();
        ec2.gei = 0;
        Play.open(VMain1.class, new Intent());
    }

    private static String started(Activity a) {
        Intent in = shadowOf(a).getNextStartedActivity();
        return in.getAction() + " " + in.getDataString() + (in.getType() != null ? " " + in.getType() : "");
    }

    @Test
    public void newsAndLookUpShowTheServersReply() {
        VMain5 news = Play.open(VMain5.class, new Intent());
        Play.call(news, 733, "04940");
        assertTrue(Play.lastJs("andsho"), Play.lastJs("andsho").startsWith("javascript:andsho('04940\\u003cbr\\u002f\\u003e"
            + "Adalat \\u002a cap 5 mg \\u002d Nifedipine \\u002a cap 5 mgnn\\u005fnn04947\\u002c Atanaal \\u002a cap 5 mg \\u002c "
            + "Nifedipine Toyo \\u002a cap 5 mg\\u003cbr\\u002f\\u003enn\\u005fnn"));
        Play.call(news, 733, "05005");
        assertTrue(Play.lastJs("andsho"), Play.lastJs("andsho").contains("Glucose 5\\u0025 \\u002a inj 500 mL"));
        VMain5s lookUp = Play.open(VMain5s.class, new Intent());
        Play.call(lookUp, 73, "1228");
        assertTrue(Play.lastJs("andsho"), Play.lastJs("andsho").contains("drugno\\u003e1228\\u003c\\u002fdrugno"));
        Play.call(lookUp, 73, "99999");
        assertTrue(Play.lastJs("andsho"), Play.lastJs("andsho").endsWith("\\u003cdrug\\u002f\\u003enn\\u005fnn')"));
    }

    @Test
    public void linksAndOnlineViewersCarryTheirAddresses() {
        VMain5 news = Play.open(VMain5.class, new Intent());
        Play.call(news, 15, "https://files.example/10401.pdf");
        assertEquals("android.intent.action.VIEW https://docs.google.com/gview?url=https://files.example/10401.pdf", started(news));
        VMain5s lookUp = Play.open(VMain5s.class, new Intent());
        shadowOf(Play.web(lookUp)).getWebViewClient().shouldOverrideUrlLoading(Play.web(lookUp), "https://www.example.org/");
        assertEquals("android.intent.action.VIEW https://www.example.org/", started(lookUp));
        assertFalse(RecordingWebView.loaded.contains("https://www.example.org/"));

        VMain6 links = Play.open(VMain6.class, new Intent());
        String[] ends = {"/~pharm/", "muid=4075", "muid=4077", "muid=4079", "muid=4803"};
        for (int i = 0; i < ends.length; i++) {
            Play.call(links, 16, "" + (i + 1));
            String s = started(links);
            assertTrue(s, s.startsWith("android.intent.action.VIEW http") && s.endsWith(ends[i]));
        }
        Play.call(links, 16, "6");
        assertNull(shadowOf(links).getNextStartedActivity());

        VMain72 cats = Play.open(VMain72.class, new Intent());
        String[][] docs = {{"1", "ann_a.pdf"}, {"6", "an_f.pdf"}, {"27", "j_1.pdf"}, {"28", "j_2.pdf"}, {"36", "j_10.pdf"}, {"38", "ann_k.pdf"}};
        for (String[] d : docs) {
            Play.call(cats, 16, d[0]);
            String s = started(cats);
            assertTrue(s, s.startsWith("android.intent.action.VIEW https://docs.google.com/viewerng/viewer?url=https://"));
            assertTrue(s, s.endsWith("/hospital/appfiles/" + d[1]));
        }
    }

    @Test
    public void documentsAreCopiedFromTheAssetsAndHandedToAPdfViewer() throws IOException {
        VMain7 docs = Play.open(VMain7.class, new Intent());
        String pdf = Environment.getExternalStorageDirectory() + "/dr3/pdf/";
        String[][] entries = {{"1", "a1_1.pdf"}, {"2", "a1_2.pdf"}, {"7", "a2_1.pdf"}, {"8", "a2_2.pdf"}};
        for (String[] e : entries) {
            Play.call(docs, 16, e[0]);
            assertEquals("android.intent.action.VIEW " + Uri.fromFile(new java.io.File(pdf + e[1])) + " application/pdf", started(docs));
            try (InputStream asset = docs.getAssets().open(e[1])) {
                assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(Paths.get(pdf + e[1])));
            }
        }
    }

    @Test
    public void categoryOpensTheDetailPageAndHomeClosesBoth() {
        VMain72 cats = Play.open(VMain72.class, new Intent());
        Play.call(cats, 16, "9");
        IntentForResult open = shadowOf(cats).getNextStartedActivityForResult();
        assertEquals(111, open.requestCode);
        assertEquals("457", open.intent.getStringExtra("dname"));
        assertEquals("72", open.intent.getStringExtra("frmii"));
        VMain2 d = Play.open(VMain2.class, open.intent);
        assertEquals("javascript:hpg2dt72('72','" + ec2.dtfz + "','3')", Play.lastJs("hpg2dt72"));
        Play.call(cats, 16, "26");
        assertEquals(20, ec2.pei);
        Play.call(d, 112, "");
        shadowOf(cats).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(d).getResultIntent());
        assertTrue(cats.isFinishing());
    }

    @Test
    public void menuTextSizeIsSavedReadBackAndSent() {
        VMainc0 menu = Play.open(VMainc0.class, new Intent());
        assertEquals("file:///android_asset/amcmenu.html?fze=18&ini=1", RecordingWebView.loaded.get(RecordingWebView.loaded.size() - 1));
        Play.call(menu, 18, "24");
        assertEquals("24", Play.text("fz2.txt"));
        Play.call(menu, 19, "");
        assertEquals("javascript:anfz2('24')", Play.lastJs("anfz2"));
        Play.open(VMainc0.class, new Intent());
        assertTrue(RecordingWebView.loaded.contains("file:///android_asset/amcmenu.html?fze=24&ini=1"));

        VMainc2cmp cmp = Play.open(VMainc2cmp.class, new Intent());
        Play.call(cmp, 19, "");
        assertEquals("javascript:anfz2('24')", Play.lastJs("anfz2"));
        Play.call(cmp, 18, "26");
        cmp = Play.open(VMainc2cmp.class, new Intent());
        Play.call(cmp, 19, "");
        assertEquals("javascript:anfz2('26')", Play.lastJs("anfz2"));
        Play.call(cmp, 11, "");
        assertTrue(cmp.isFinishing());
    }

    private static Activity[] logging() {
        return new Activity[] {Play.open(VMain5.class, new Intent()), Play.open(VMain5s.class, new Intent()),
            Play.open(VMain6.class, new Intent()), Play.open(VMain72.class, new Intent()),
            Play.open(VMainc0.class, new Intent())};
    }

    @Test
    public void usageLogIsUploadedAndCleared() {
        for (Activity a : logging()) {
            String line = a.getClass().getSimpleName() + " opened";
            Play.call(a, 900, line);
            assertEquals(line, "", Play.text("usrlog.txt"));
            assertTrue(Play.standIn("applog.txt"), Play.standIn("applog.txt").endsWith("_,,_" + line));
        }
    }

    @Test
    public void usageLogIsKeptWhenTheUploadFails() {
        Play.uploadsFail(() -> {
            for (Activity a : logging()) {
                String line = a.getClass().getSimpleName() + " opened";
                Play.call(a, 900, line);
                assertTrue(Play.text("usrlog.txt"), Play.text("usrlog.txt").endsWith("_,,_" + line));
            }
        });
        assertEquals(5, Play.text("usrlog.txt").split("_;;").length);
    }
}
