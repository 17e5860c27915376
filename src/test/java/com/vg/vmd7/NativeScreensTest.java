package com.vg.vmd7;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class NativeScreensTest {
    @Before
    public void setUp() {
        Play.reset();
        Play.open(VMain1.class, new Intent());
    }

    private static List<String> search(VMain7s s, String text) {
        ((EditText) s.findViewById(R.id.edi)).setText(text);
        s.findViewById(R.id.serbtn).performClick();
        Play.settle();
        ListAdapter rows = ((ListView) s.findViewById(R.id.lstPrefer)).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; rows != null && i < rows.getCount(); i++) out.add((String) rows.getItem(i));
        return out;
    }

    private static TextView row(VMain7s s, int i) {
        ListView list = s.findViewById(R.id.lstPrefer);
        return (TextView) list.getAdapter().getView(i, null, list);
    }

    @Test
    public void replacementDrugsAreListedForAFiveDigitNumber() {
        VMain7s s = Play.open(VMain7s.class, new Intent());
        assertEquals(Arrays.asList("藥名：Adalat * cap 5 mg-Nifedipine * cap 5 mg", "原因：輔導會聯標暫停採購",
            "建議：以同樣成份藥品取代", "替代藥品：", "1. Atanaal * cap 5 mg,Nifedipine Toyo * cap 5 mg",
            "2. Coracten * cap 20 mg,Nifedipine-SP * cap 20 mg",
            "3. Nifedipine CYH SRFC *tab 30 mg,Nifedipine CYH SRFC *tab 30 mg",
            "4. Adalat OROS * tab 30 mg,Nifedipine OROS * tab 30 mg"), search(s, " 04940 "));
        assertEquals(Color.BLUE, row(s, 3).getCurrentTextColor());
        assertNotEquals(Color.BLUE, row(s, 4).getCurrentTextColor());
        assertEquals(Arrays.asList("藥名：Adalat OROS * tab 30 mg-Nifedipine OROS * tab 30 mg", "原因：輔導會聯標暫停採購",
            "建議：以同樣成份藥品取代", "替代藥品：", "1. Nifedipine CYH SRFC *tab 30 mg,Nifedipine CYH SRFC *tab 30 mg"),
            search(s, "02408"));
    }

    @Test
    public void otherInputAsksForNoDrugAndShortInputForNothing() {
        VMain7s s = Play.open(VMain7s.class, new Intent());
        List<String> shown = search(s, "04947");
        assertEquals(Arrays.asList("藥名：Atanaal * cap 5 mg-Nifedipine Toyo * cap 5 mg"), shown);
        assertEquals(shown, search(s, "0494a"));
        assertTrue(Play.standIn("server.log"), Play.standIn("server.log").contains("init.do?drugno=00000 "));
        String before = Play.standIn("server.log");
        assertEquals(shown, search(s, "049"));
        assertEquals(before, Play.standIn("server.log"));
    }

    @Test
    public void textSizeStaysBetween8And28AndIsKeptForTheNextStart() {
        VMain7s s = Play.open(VMain7s.class, new Intent());
        for (int i = 0; i < 20; i++) s.findViewById(R.id.imgb2).performClick();
        assertEquals("28", Play.text("short.txt"));
        for (int i = 0; i < 25; i++) s.findViewById(R.id.imgb1).performClick();
        assertEquals("8", Play.text("short.txt"));
        s.findViewById(R.id.imgb2).performClick();
        s.findViewById(R.id.imgrtn).performClick();
        assertTrue(s.isFinishing());
        VMain7s again = Play.open(VMain7s.class, new Intent());
        search(again, "01782");
        TextView name = row(again, 0);
        assertEquals(9f, name.getTextSize() / again.getResources().getDisplayMetrics().scaledDensity, 0.01f);
    }

    @Test
    public void scannerResultIsShownAndOpensTheDetailPage() {
        Play.installScanner();
        Bcd2 b = Play.open(Bcd2.class, new Intent());
        b.findViewById(R.id.scan_button).performClick();
        IntentForResult asked = shadowOf(b).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", asked.intent.getAction());
        shadowOf(b).receiveResult(asked.intent, Activity.RESULT_OK, Play.scanned("CODE_128", "04940"));
        assertEquals(" 條碼類型 :CODE_128", ((TextView) b.findViewById(R.id.scan_format)).getText().toString());
        assertEquals(" 條碼內容:04940", ((TextView) b.findViewById(R.id.scan_content)).getText().toString());
        Intent detail = shadowOf(b).getNextStartedActivity();
        assertEquals(VMain2.class.getName(), detail.getComponent().getClassName());
        assertEquals("04940", detail.getStringExtra("dname"));
        assertEquals("12", detail.getStringExtra("frmii"));
    }

    @Test
    public void imagesPageGetsTheNamesGivenAndCloses() {
        Intent in = new Intent();
        in.putExtra("imgname", "file:///sdcard/dr3/img/04940_1.jpgZ__Xfile:///sdcard/dr3/img/04940_2.jpg");
        in.putExtra("imgid", "04940");
        VMainpic p = Play.open(VMainpic.class, in);
        assertEquals("javascript:getfimg('file\\u003a\\u002f\\u002f\\u002fsdcard\\u002fdr3\\u002fimg\\u002f04940_1.jpg"
            + "Z__Xfile\\u003a\\u002f\\u002f\\u002fsdcard\\u002fdr3\\u002fimg\\u002f04940_2.jpg','04940')", Play.lastJs("getfimg"));
        Play.call(p, 11, "");
        assertTrue(p.isFinishing());
    }

    @Test
    public void drugRecordSendsItsRowToThePage() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory() + "/dr3/db/drug.db", null, 0);
        ContentValues cv = new ContentValues();
        for (int i = 1; i <= 13; i++) cv.put("a" + i, i == 2 ? "Aspirin's" : "f" + i);
        cv.put("a13", (String) null);
        long id = db.insert("rxtable", null, cv);
        cv.clear();
        cv.put("id", id);
        for (int i = 1; i <= 70; i++) cv.put("a" + i, "g" + i);
        db.insert("tb2", null, cv);
        db.close();
        Intent in = new Intent();
        in.putExtra("dname", "" + id);
        in.putExtra("ssi", 0);
        assertEquals("g70", Play.open(MA921.class, in).tb2Fields[70]);
        assertEquals("javascript:getand('f1Z\\u003e\\u003eXAspirin\\u0027sZ\\u003e\\u003eXf3Z\\u003e\\u003eXf4Z\\u003e\\u003eX"
            + "f5Z\\u003e\\u003eXf6Z\\u003e\\u003eXf7Z\\u003e\\u003eXf8Z\\u003e\\u003eXf9Z\\u003e\\u003eXf10Z\\u003e\\u003eX"
            + "f11Z\\u003e\\u003eXf12Z\\u003e\\u003eXnullZ\\u003e\\u003eX','android pass value','android pass value')",
            Play.lastJs("getand"));
    }
}
