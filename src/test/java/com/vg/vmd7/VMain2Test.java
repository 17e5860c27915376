package com.vg.vmd7;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VMain2Test {
    VMain2 d;

    @Before
    public void setUp() {
        Play.reset();
        ec2.gei = 0;
        ec2.dtfz = "14";
        Play.open(VMain1.class, new Intent());
        d = detail("04940", "4");
    }

    static VMain2 detail(String dname, String frmii) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), VMain2.class);
        in.putExtra("dname", dname);
        in.putExtra("frmii", frmii);
        return Play.open(VMain2.class, in);
    }

    @Test
    public void recordFetchedFromTheServerReachesThePage() {
        assertEquals("javascript:hpg2dt('4','04940','','14')", Play.lastJs("hpg2dt"));
        Play.call(d, 73, "04940");
        String rec = Play.lastJs("andsho");
        assertTrue(rec, rec.contains("\\u003cdrugno\\u003e04940\\u003c\\u002fdrugno\\u003enn\\u005fnn"
            + "\\u003cname\\u003eAdalat \\u002a cap 5 mg\\u003c\\u002fname\\u003e"));
        assertTrue(rec, rec.contains("\\u003cudn\\u003eNIFE05\\u003c\\u002fudn\\u003e"));
        Play.call(d, 74, "1228");
        assertTrue(Play.lastJs("andsho").contains("\\u003cdrugno\\u003e1228\\u003c\\u002fdrugno\\u003e"));
    }

    @Test
    public void addsAFavouriteOnce() {
        Play.call(d, 5, "04940zx_xzAdalat * cap 5 mgzx_xzNifedipine * cap 5 mg");
        assertEquals("成功加入最愛", ShadowToast.getTextOfLatestToast());
        Play.call(d, 5, "04940zx_xzAdalat * cap 5 mgzx_xzNifedipine * cap 5 mg");
        assertEquals("已加入過最愛", ShadowToast.getTextOfLatestToast());
        List<String> rows = Play.rows("cus7.db", "SELECT a1, a2, a3, a4, length(a5) FROM tb1");
        assertEquals(Collections.singletonList("Adalat * cap 5 mg|Nifedipine * cap 5 mg|04940|dt2fav|14"), rows);
    }

    @Test
    public void showingADrugRecordsItInHistoryOnce() {
        Play.call(d, 55, "04940zx_xzAdalat * cap 5 mgzx_xzNifedipine * cap 5 mg");
        Play.call(d, 55, "04940zx_xzAdalat * cap 5 mgzx_xzNifedipine * cap 5 mg");
        assertEquals(Collections.singletonList("Adalat * cap 5 mg|Nifedipine * cap 5 mg|04940|dt2his"),
            Play.rows("cushis.db", "SELECT a1, a2, a3, a4 FROM tb1"));
    }

    @Test
    public void noteIsSavedReadBackAndEditedInTheEditor() {
        Play.call(d, 81, "first");
        Play.call(d, 81, "it's\nsecond");
        Play.call(d, 152, "04940");
        assertEquals("javascript:andht('it＇s<br>second')", Play.lastJs("andht"));
        Play.call(d, 88, "04940");
        assertEquals("javascript:hpg2dt2('4','04940','it＇s<br>second','14')", Play.lastJs("hpg2dt2"));

        Play.call(d, 14, "04940");
        IntentForResult edit = shadowOf(d).getNextStartedActivityForResult();
        assertEquals(9, edit.requestCode);
        VMainedi e = Play.open(VMainedi.class, edit.intent);
        TableLayout table = e.findViewById(R.id.maintable);
        EditText field = (EditText) ((TableRow) table.getChildAt(0)).getChildAt(0);
        assertEquals("it's\nsecond", field.getText().toString());
        field.setText("typed");
        assertEquals(Collections.singletonList("typed"), Play.rows("cus7.db", "SELECT a1 FROM tb2 WHERE a3='04940'"));
        field.setText("it's typed\nagain");
        TextView save = (TextView) ((TableRow) table.getChildAt(2)).getChildAt(0);
        assertEquals("儲存編輯", save.getText().toString());
        save.performClick();
        assertTrue(e.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
        shadowOf(d).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(e).getResultIntent());
        Play.settle();
        assertEquals("javascript:getnotex('it＇s typed<br>again')", Play.lastJs("getnotex"));
        assertEquals(Collections.singletonList("it's typed\nagain"), Play.rows("cus7.db", "SELECT a1 FROM tb2 WHERE a3='04940'"));
    }

    @Test
    public void savedNoteReachesThePageWhenTheDrugIsOpenedFromAList() {
        Play.call(d, 81, "take with water");
        detail("04940", "4");
        assertEquals("javascript:hpg2dt('4','04940','take with water','14')", Play.lastJs("hpg2dt"));
    }

    @Test
    public void editorImageAlsoSavesAndReturnsTheText() {
        Intent in = new Intent();
        in.putExtra("dname", "1228");
        VMainedi e = Play.open(VMainedi.class, in);
        TableLayout table = e.findViewById(R.id.maintable);
        ((EditText) ((TableRow) table.getChildAt(0)).getChildAt(0)).setText("note");
        ((TableRow) table.getChildAt(1)).getChildAt(0).performClick();
        assertEquals("note", shadowOf(e).getResultIntent().getStringExtra("resultedi"));
    }

    @Test
    public void imagesPopupListsTheDrugsImagesAndOpensOne() {
        Play.call(d, 3, "04940;NIFE05");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        LinearLayout buttons = popup.getContentView().findViewById(R.id.myLinearLayout);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < buttons.getChildCount(); i++) labels.add(((TextView) buttons.getChildAt(i)).getText().toString());
        assertEquals(Arrays.asList("圖片1", "圖片2", "關閉"), labels);
        buttons.getChildAt(1).performClick();
        Intent view = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString(), view.getDataString().endsWith("/drugsh/vghdp_image/04940_2.jpg"));
        buttons.getChildAt(2).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void packageInsertOpensInTheBrowser() {
        Play.call(d, 15, "04940");
        Intent view = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString(), view.getDataString().endsWith("/api/find-package-insert-by-udCode?udCode=04940"));
        shadowOf(Play.web(d)).getWebViewClient().shouldOverrideUrlLoading(Play.web(d), "https://www.fda.gov.tw/");
        assertEquals("https://www.fda.gov.tw/", shadowOf(d).getNextStartedActivity().getDataString());
        assertFalse(RecordingWebView.loaded.contains("https://www.fda.gov.tw/"));
    }

    @Test
    public void voiceResultReachesThePage() {
        Play.speak(d, "04947", "0494");
        assertEquals("javascript:getvoice('04947')", Play.lastJs("getvoice"));
    }

    @Test
    public void fontSizeIsKeptForTheNextStart() {
        Play.call(d, 18, "20");
        assertEquals("20", Play.text("fz.txt"));
        ec2.dtfz = "14";
        Play.open(VMain1.class, new Intent());
        detail("1228", "12");
        assertEquals("javascript:hpg2dt('12','1228','','20')", Play.lastJs("hpg2dt"));
    }

    @Test
    public void onlineCheckAnswersBothWays() {
        Play.call(d, 99, "");
        assertEquals("javascript:ison(1)", Play.lastJs("ison"));
        ConnectivityManager cm = (ConnectivityManager) d.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Play.call(d, 99, "");
        assertEquals("javascript:ison(9)", Play.lastJs("ison"));
        Play.call(d, 6, "");
        assertNull(shadowOf(d).getNextStartedActivity());
        assertEquals("Plese Connect to Internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void usageLogIsSentAndClearedOnSuccess() {
        Play.call(d, 900, "VMain2 04940");
        assertEquals("", Play.text("usrlog.txt"));
        assertTrue(Play.standIn("applog.txt"), Play.standIn("applog.txt").endsWith("_,,_VMain2 04940"));
    }

    @Test
    public void usageLogStaysWhenTheUploadFails() {
        Play.uploadsFail(() -> Play.call(d, 900, "VMain2 04940"));
        assertTrue(Play.text("usrlog.txt"), Play.text("usrlog.txt").endsWith("_,,_VMain2 04940"));
    }

    @Test
    public void closeAndHome() {
        Play.call(d, 11, "");
        assertTrue(d.isFinishing());
        assertNull(shadowOf(d).getResultIntent());
        VMain2 d2 = detail("04940", "4");
        Play.call(d2, 112, "");
        assertTrue(d2.isFinishing());
        assertEquals("112", shadowOf(d2).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void movesBetweenACategoryAndItsDrugs() {
        ec2.gei = 72;
        ec2.pei = 3;
        VMain2 c = detail("457", "72");
        assertEquals("javascript:hpg2dt72('72','14','3')", Play.lastJs("hpg2dt72"));
        Play.call(c, 72, "04947");
        assertEquals("javascript:andvv('04947')", Play.lastJs("andvv"));
        Play.call(c, 28, "04947");
        assertEquals("javascript:hpg2dt('72','04947','','14')", Play.lastJs("hpg2dt"));
        Play.call(c, 711, "04947");
        assertEquals("javascript:jimgr('71')", Play.lastJs("jimgr"));
        Play.call(c, 29, "1228");
        Play.call(c, 28, "1228");
        assertEquals("javascript:hpg2dt('72','1228','','14')", Play.lastJs("hpg2dt"));
        assertEquals(View.VISIBLE, Play.web(c).getVisibility());
        detail("457", "72");
        assertEquals("javascript:hpg2dt('72','457','','14')", Play.lastJs("hpg2dt"));
    }
}
