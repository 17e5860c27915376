/*
 * Hosts a local HTML page in a WebView and lets its JavaScript drive native actions through the
 * object registered as calland, whose startVideo method dispatches on an integer code. Those
 * actions add or delete favorites, start speech recognition, open VMain2 or close the screen.
 * Favorites live in table tb1 of an SQLite file under external storage, and each helper opens that
 * file into the shared database field and closes it when done, so helper calls are meant not to
 * overlap. Results travel back to the page by loading javascript: URLs that call page functions
 * such as gdfav, getfav and getand, while onActivityResult handles both speech results and the
 * VMain2 result.
 */
package com.vg.vmd7;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class VMainjn extends Activity {
/**
 * Tags the speech-recognition activity started by voicefun, so onActivityResult can tell its
 * result apart from the VMain2 result, which uses 111.
 */
private static final int REQUEST_CODE = 1234;
String dbver;
String[] dwnar;
private EditText eda;
String[] imgar;
String imgpf;
String imgpp;
TableLayout tableLayout, tableResults;
TableRow tr;
TableRow tr2;
int screenWidth, screenHeight, toti;
ArrayList<String> matches_text;
private String sdPath = Environment.getExternalStorageDirectory().toString();
private String defaultPath = Environment.getExternalStorageDirectory()
+ "/";
private String dfname = "drugi.zip";
private String dftxname = "ver3.txt";
private String dfurl = "http://files.example/cnk/drugi.zip";
private String dfurtx = "http://files.example/cnk/ver3.txt";
String drugRootPath = sdPath + "/dr3";
String dbDirPath = drugRootPath + "/db";
String imgDirPath = drugRootPath + "/img";
String pdfDirPath = drugRootPath + "/pdf";
String pdfTextPath = pdfDirPath + "/20140716.txt";
String versionFilePath = dbDirPath + "/ver3.txt";
/**
 * The favorites database sits in dr3/db under external storage, and every tb1 helper opens it by
 * this path.
 */
String favoritesDbPath = dbDirPath+"/cus7.db";
String textContent = "";
String zipDirPath = sdPath + "/dr3/db/";
String zipFileName = "drugi.zip";
String cajs;
String fstin = "0", pgver, sphPath, packageName;
Integer firstIndexObj = 0;
private String sdCardPath = Environment.getExternalStorageDirectory().toString();
String dbSubPath = "/dr3/db/";
String imgSubPath = "/dr3/img";

private String dbname = "drug7.db";
private String drugdb = sdCardPath + dbSubPath + dbname;
private String drugDbPath = sdCardPath + dbSubPath + dbname;
private String imgWorkPath = sdCardPath + imgSubPath;
String pimgidstr,sname;

private String pdff = Environment.getExternalStorageDirectory() + "/tt.pdf";
/**
 * Each tb1 helper reassigns this handle when it opens the favorites file and closes it itself.
 */
private SQLiteDatabase database = null;
LinearLayout[] rowLayouts = new LinearLayout[20];
TextView[] nameViews = new TextView[20];
TextView[] valueViews = new TextView[20];
TextView[] msgViews = new TextView[20];
String[] ANM = new String[20];
ImageView[] imageViews = new ImageView[20];
ProgressDialog mProgressDialog;
int counter = 0;

WebView webView = null;
/**
 * loadFavorites uses rowFields indices 0 to 4 as a per-row scratch buffer.
 */
String[] igp = new String[70], rowFields = new String[20];
String searchJs = "";
String favoriteList;
String ssjsid = "";
String pageImageName = "";
String imgss = "";
String downloadSearch = "";
int todi = 0;
int nowi = 0;
/**
 * Written into column a4 of each new favorite and matched by getcnt when checking for an existing
 * entry.
 */
String tbname="dt2";

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.vmainjn);

    // initWebView looks up R.id.webview, so it has to run after setContentView, otherwise
    // findViewById finds no view.
    initWebView();
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
    return true;
}

/**
 * Stores the display size in pixels in screenWidth and screenHeight; getScreenSizeClass refreshes
 * the same fields.
 */
void getpix() {
    DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    screenWidth = dm.widthPixels;
    screenHeight = dm.heightPixels;
}

/**
 * Returns 1 if the path exists as a file or a directory, else 0.
 */
int fileExists(String inpstr) {
    int rtnb = 0;
    File f = new File(inpstr);
    if (f.exists()) {
        rtnb = 1;
    }
    return rtnb;
}

/**
 * Returns 1 only when nothing existed at the path and mkdirs created it along with any missing
 * parents; an existing path or a failed mkdirs gives 0.
 */
int createDirectory(String inpstr) {
    int rtnb = 0;
    File mdir = new File(inpstr);
    if (!mdir.exists() && !mdir.isDirectory()) {
        boolean bFile = mdir.mkdirs();
        if (bFile) {
            rtnb = 1;
        }
    }
    return rtnb;
}

/**
 * Reads the file into textContent, adding a newline after each line; a read error is swallowed,
 * leaving textContent empty or holding the lines read so far.
 */
void readTextFile(String inpstr) {
    textContent = "";
    try {
        String aDataRow = "";

        File myFile = new File(inpstr);
        FileInputStream fIn = new FileInputStream(myFile);
        BufferedReader myReader = new BufferedReader(
                new InputStreamReader(fIn));

        while ((aDataRow = myReader.readLine()) != null) {
            textContent += aDataRow + "\n";
        }
        myReader.close();
    } catch (Exception e) {
    }
}

/**
 * Returns 2 when the screen reaches 720x1280 or 600x1024 in either orientation, else 1. Example:
 * 800x1280 passes the first test and gives 2, while 480x800 fails all four and gives 1.
 */
int getScreenSizeClass() {

    int i = 1;
    DisplayMetrics rrm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(rrm);
    screenWidth = rrm.widthPixels;
    screenHeight = rrm.heightPixels;
    if (screenWidth >= 720 && screenHeight >= 1280) {
        i = 2;
    }
    if (screenWidth >= 1280 && screenHeight >= 720) {
        i = 2;
    }
    if (screenWidth >= 1024 && screenHeight >= 600) {
        i = 2;
    }
    if (screenWidth >= 600 && screenHeight >= 1024) {
        i = 2;
    }
    return i;
}

/**
 * onActivityResult uses this to hand the top speech match to the page's getand, with the fixed
 * label passed as both later arguments.
 */
void sendValueToJs(String finp){
    String in1s = "android pass value";
    // Android calls the page's JavaScript
    String urlString = "javascript:getand('" + finp + "','" + in1s + "','" + in1s + "')";
    webView.loadUrl(urlString);
}

public class jsif {
    private Activity activity;

    public jsif(Activity activity) {
        this.activity = activity;
    }

    /**
     * Dispatches on inpi: 5 adds finp as a favorite, 6 starts voice input, 11 closes the screen,
     * 12 opens VMain2 with finp, and 13 deletes the favorites listed in finp. Any other code only
     * resets ec2.gei to 0. WebView runs bridge calls off the UI thread, which is why instbfav and
     * deltb post their page updates through runOnUiThread.
     */
    @JavascriptInterface
    public void startVideo(String finp, int inpi) {
        ec2.gei=0;
        if (inpi == 5) {
            instbfav(finp);
        }
        if (inpi == 6) {
            voicefun();
        }
        if (inpi == 11) {
            closeActivity();
        }
        if (inpi == 12) {
            nextvhome(finp);
        }
        if (inpi == 13) {
            deltb(finp);
        }
    }
}

/**
 * Keeps each link inside this WebView by loading it here and returning true, and makes the WebView
 * visible once a page finishes.
 */
public class MyWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.setVisibility(View.VISIBLE);
    }
}

/**
 * Swaps the WebView for a video's custom view in the same parent and back again when the view is
 * hidden.
 */
private class FullscreenChromeClient extends WebChromeClient {
    private View myView = null;
    private CustomViewCallback myCallback = null;

    // Video display
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A show request while a custom view is active only ends the current one and returns
        // without showing the new view.
        if (myCallback != null) {
            myCallback.onCustomViewHidden();
            myCallback = null;
            return;
        }
        ViewGroup parent = (ViewGroup) webView.getParent();
        parent.removeView(webView);
        parent.addView(view);

        myView = view;
        myCallback = callback;
    }

    @Override
    public void onHideCustomView() {
        if (myView != null) {
            if (myCallback != null) {
                myCallback.onCustomViewHidden();
                myCallback = null;
            }
            // The parent comes from myView because the WebView was detached while the custom view
            // was shown.
            ViewGroup parent = (ViewGroup) myView.getParent();
            parent.removeView(myView);
            parent.addView(webView);
            myView = null;
        }
    }

}

/**
 * Shows a page alert as a native cancelable dialog and confirms the result at once, so the page
 * script is not left waiting for a button press.
 */
private class MyWebChromeClient extends WebChromeClient {
    @Override
    public boolean onJsAlert(WebView view, String url, String message,
                             final JsResult result) {
        new AlertDialog.Builder(view.getContext()).setMessage(message)
                .setCancelable(true).show();
        result.confirm();
        return true;
    }
}

/**
 * Returns true as soon as one character falls in the range; an empty string gives false.
 */
boolean ischn(String s) {
    boolean rtb = false;
    for (int i = 0; i < s.length(); i++) {
        int c = s.charAt(i);
        // CJK unified ideographs
        if (c >= 0x4E00 && c <= 0x9FFF) {
            rtb = true;
            break;
        }
    }
    return rtb;
}

/**
 * Checks tb1 with getcnt and inserts only when the count is zero, then reports one of two fixed
 * messages to the page through gdfav. Everything runs on the UI thread because the call arrives
 * from the JavaScript bridge and WebView calls belong on the UI thread.
 */
void instbfav(String inps){
    runOnUiThread(new Runnable() { public void run() {
    int nc=getcnt(inps);
    if(nc>0){webView.loadUrl("javascript:gdfav('\u5df2\u52a0\u5165\u904e\u6700\u611b')");}else{
        instb1(inps);webView.loadUrl("javascript:gdfav('\u6210\u529f\u52a0\u5165\u6700\u611b')");}
    }});
}

/**
 * The input holds keys separated by Z__X; for example "k1Z__Xk2" deletes rows whose a3 is k1, then
 * k2, before the list is rebuilt on the UI thread.
 */
void deltb(String inps){
    String[] c2 = inps.split("Z__X");
    for (int k = 0; k < c2.length; k++) {
        deltb1(c2[k]);
    }
    runOnUiThread(new Runnable() { public void run() {
    loadFavorites("all");
    // getfav receives the same Z__X and K__J encoded list that loadFavorites builds.
    webView.loadUrl("javascript:getfav('"+VMainhis.escapeJs(favoriteList)+"')");
    }});
}

/**
 * Deletes every tb1 row whose a3 equals the key exactly, with no trim, unlike the comparison in
 * getcnt.
 */
public void deltb1(String inps){
    try {
        database = this.openOrCreateDatabase(favoritesDbPath, MODE_PRIVATE, null);
        database.delete("tb1", "a3 = ?", new String[]{inps});
    } catch (Exception e) {
        e.printStackTrace();
    } finally {
        if (database != null) database.close();
    }
}

/**
 * Inserts a row with empty a1 and a2, the key in a3 and tbname in a4; errors are ignored, so a
 * failed insert is silent.
 */
void instb1(String inps){
    try {
        database = this.openOrCreateDatabase(favoritesDbPath, MODE_PRIVATE, null);
        ContentValues cv=new ContentValues();
        cv.put("a1","");
        cv.put("a2","");
        cv.put("a3",inps);
        cv.put("a4",tbname);
        database.insert("tb1",null, cv);
        database.close();
    } catch (Exception e) {
    }
}

/**
 * Counts rows whose trimmed a3 equals the trimmed key and whose a4 is tbname, shorter than two
 * characters after trim, or null; a row with a4 set to "" therefore matches. Any error leaves the
 * result at "0", so the caller treats a failure as not yet saved.
 */
int getcnt(String inps){
    String rtns="0";
    String sqls="SELECT  COUNT(*)  FROM tb1 where (trim(a3)=?";
    sqls+=" and (trim(a4) = '"+tbname.trim()+"'";
    sqls+=" or length(trim(a4)) <2  ";
    sqls+=" or a4 is null) ";
    sqls+=")";
    try {
        database = this.openOrCreateDatabase(favoritesDbPath, MODE_PRIVATE, null);
        Cursor csr = database.rawQuery(sqls, new String[]{inps.trim()});
        csr.moveToFirst();
        // COUNT(*) yields one row, so this check only guards against an empty cursor.
        if(!csr.isAfterLast()) {
            rtns=csr.getString(0);
        }
        csr.close();
        database.close();
    } catch (Exception e) {
    }
    return Integer.parseInt(rtns);

}

/**
 * Starts free-form speech recognition only when a network is connected; the matches come back to
 * onActivityResult under REQUEST_CODE.
 */
void voicefun()
{
    if(isConnected()){
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        startActivityForResult(intent, REQUEST_CODE);
    }
    else{
        Toast.makeText(getApplicationContext(), "Plese Connect to Internet", Toast.LENGTH_LONG).show();
    }
}

/**
 * True only when an active network exists and reports itself both available and connected.
 */
public boolean isConnected(){
    ConnectivityManager cm =
            (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo net = cm.getActiveNetworkInfo();
    if (net!=null && net.isAvailable() && net.isConnected()) {
        return true;
    } else {
        return false;
    }
}

void closeActivity() {
    finish();
}

private void initWebView() {
    webView = findViewById(R.id.webview);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebChromeClient(new WebChromeClient());
    webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    webView.setVerticalScrollBarEnabled(false);
    // The bridge is added before loadUrl because WebView injects interfaces when a page loads, so
    // the asset page can call calland from the start.
    webView.addJavascriptInterface(new jsif(this), "calland");
    webView.loadUrl("file:///android_asset/amjn.html");
    webView.setVisibility(View.VISIBLE);
}

/**
 * Builds favoriteList from the tb1 rows ordered by a1, writing each row as a1/a2 then K__J then a3
 * and joining rows with Z__X. Example: rows (x,y,k1) and (p,q,k2) give "x/yK__Jk1Z__Xp/qK__Jk2".
 * The argument is only stored in sname and does not filter rows.
 */
void loadFavorites(String inps) {
    favoriteList="";
    try {
        database = this.openOrCreateDatabase(favoritesDbPath, MODE_PRIVATE, null);
        sname=inps;
        String sqls = "SELECT  *  FROM tb1 order by a1";
        Cursor csr = database.rawQuery(sqls, null);
        csr.moveToFirst();
        int ai;
        int k = 0,sok = 0;
        while (!csr.isAfterLast()) {
            // Clearing first means a column that fails to read stays an empty string instead of
            // carrying the previous row's value.
            for (ai = 0; ai <= 4; ai++) {
                rowFields[ai] = "";
            }
            for (ai = 1; ai <= 4; ai++) {
                // only the last column read decides whether the row is used
                sok=0;
                try {
                    rowFields[ai] = csr.getString(ai).trim();
                    sok=1;
                } catch (Exception e) {}
            }
            if(sok==1){
                String fstr;
                if(rowFields[4].length()>0){
                    fstr=rowFields[1] + "/" + rowFields[2];
                }else{
                    fstr=rowFields[1] + "/" + rowFields[2];
                }
                if (k == 0) {
                    favoriteList = fstr + "K__J"+rowFields[3];
                    k++;
                } else {
                    favoriteList = favoriteList+"Z__X"+fstr+"K__J"+rowFields[3];
                    k++;
                }
            }
            csr.moveToNext();
        }
        csr.close();
        database.close();
    } catch (Exception e) {
    }
}

/**
 * Starts VMain2 with dname and frmii set to 4 without waiting for a result, unlike nextvhome.
 */
void nextv(String finp){


            Intent intent = new Intent();
            intent.setClass(VMainjn.this, VMain2.class);
            Bundle bundle = new Bundle();
            bundle.putString("dname", finp);
            bundle.putString("frmii", "4");
            intent.putExtras(bundle);
            startActivity(intent);
        }


/**
 * Uses request code 111 so that a "112" result from VMain2 finishes this screen in
 * onActivityResult.
 */
void nextvhome(String finp){
    ec2.gei=0;
    Intent intent = new Intent();
    intent.setClass(this, VMain2.class);
    Bundle bundle = new Bundle();
    bundle.putString("dname", finp);
    bundle.putString("frmii", "4");
    intent.putExtras(bundle);
    startActivityForResult(intent,111);

}

// Closes this screen when the child activity asks for it.
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) { if((requestCode == 111) && (resultCode == Activity.RESULT_OK))
{
    String result=data.getStringExtra("result");
    if(result.equals("112")) {
        finish();
    }
}
// Recognizer matches come ordered best first, so only the top one is forwarded to the page.
if((requestCode == REQUEST_CODE) && (resultCode == Activity.RESULT_OK))
{
    matches_text=data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
    sendValueToJs(matches_text.get(0));
}}


}
