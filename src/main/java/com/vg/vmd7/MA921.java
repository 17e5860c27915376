/*
 * Shows the record of one drug in a WebView page built from a bundled HTML asset. onCreate runs
 * three steps. iniset takes the drug id from the launching intent's "dname" extra and builds the
 * path to drug.db under dr3/db on external storage. get_tb2 reads that drug's rxtable and tb2 rows
 * into rxFields and tb2Fields, and initWebView then loads the page hidden. When the page finishes
 * loading, MyWebViewClient joins rxFields 1 to 13 with "Z>>X", escapes the text, passes it to the
 * page's getand function and reveals the WebView. The page can call back into Java through the
 * jsif object exposed as "calland".
 */
package com.vg.vmd7;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

public class MA921 extends Activity {
    protected static final int MENU_BIG = 2;
    protected static final int MENU_SMALL = 1;

    private static final int REQUEST_CODE = 1234;

    private String sdCardPath = Environment.getExternalStorageDirectory().toString();
    String drPath = sdCardPath + "/dr3";
    String drDbPath = drPath + "/db";
    String drImgPath = drPath + "/img";
    String drPdfPath = drPath + "/pdf";

    WebView webView = null;

    String drugId;

    String imageUrl = "";
    String imageUrlHost = "http://www7.hospital.example/drugsh/drug_image/";

    int sourceIndex, jumpIndex = 1, openCount = 0;
    int textWidth=0, textHeight=0, tflag=0, checkIndex=0, jumpPosition=0;
    int todi = 0, nowi = 0;
    String tbname = "dt2";

    TableLayout mainTable, detailTable, tabTable;
    TableRow mainRow, secondRow;

    int viewWidth, viewHeight;

    Button speakButton;
    TextView[] bottomButtons = new TextView[5];
    Bitmap imageBitmap;
    /**
     * Only indexes 1 to 13 are written by get_tb2 and read by onPageFinished; slot 0 and slots 14
     * to 39 stay null.
     */
    String[] rxFields = new String[40];
    String[] imageNames, downloadNames;
    private String sdRootPath;
    private String dbDirPath = "/dr3/db/";
    private String dbFilePath;
    private String pdfDirPath = "/dr3/pdf/";
    private String pdfFilePath;
    String cusdb = Environment.getExternalStorageDirectory() + dbDirPath + "cus.db";
    private String imgDirPath = "/dr3/img/";
    private String imgFilePath;

    private SQLiteDatabase database = null;
    /**
     * Indexes 1 to 70 receive tb2 columns 1 to 70; slot 0 stays null.
     */
    String[] tb2Fields = new String[71];
    String pdfFilePrefix, imageFilePrefix;

    TextView[] titleLabels = new TextView[30];
    TextView[] valueLabels = new TextView[30];

    String[] ANM = new String[30];
    ImageView[] imageViews = new ImageView[20];
    LinearLayout[] rowLayouts = new LinearLayout[20];
    String imageSelection = "", downloadSelection = "";
    String imagePath, currentPdfName;
    private ListView resultList;
    private static final int[] imid = new int[]{};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ma921);
        setTitle("title");
        // iniset must come first because get_tb2 needs drugId and dbFilePath. get_tb2 must come
        // before initWebView so rxFields is filled when the page-finished callback reads it.
        iniset();
        get_tb2();
        initWebView();
    }

    void setnm() {
    }

    private void initWebView() {
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebViewClient(new MyWebViewClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new jsif(this), "calland");
        webView.loadUrl("file:///android_asset/aindex.html");
        // The view stays invisible until onPageFinished has handed the drug data to the page, so
        // the page is never seen without its data.
        webView.setVisibility(View.INVISIBLE);
    }

    // load the drug's rows from rxtable and tb2
    void get_tb2() {
        String sqls;
        Cursor csr;
        try {
            // Given a full path, openOrCreateDatabase opens that file directly. If the file is
            // missing, an empty database is created, the queries below fail on the missing table,
            // and the catch swallows the error, leaving the arrays null.
            database = openOrCreateDatabase(dbFilePath, Context.MODE_PRIVATE, null);
            sqls = "SELECT  *  FROM rxtable where id=?";
            csr = database.rawQuery(sqls, new String[]{drugId});
            // If several rows match, each one overwrites the arrays in turn, so the last row wins.
            // With no rows, isAfterLast is already true and the loop body never runs.
            csr.moveToFirst();
            while (!csr.isAfterLast()) {
                // Column 0 is not copied; columns 1 to 13 land at the same index in rxFields. The
                // table needs at least 14 columns, or getString throws and the rest of the load is
                // skipped.
                for (int j = 1; j <= 13; j++) rxFields[j] = csr.getString(j);
                csr.moveToNext();
            }
            csr.close();
            sqls = "SELECT  *  FROM tb2 where id=?";
            csr = database.rawQuery(sqls, new String[]{drugId});
            csr.moveToFirst();
            while (!csr.isAfterLast()) {
                for (int j = 1; j <= 70; j++) tb2Fields[j] = csr.getString(j);
                csr.moveToNext();
            }
            csr.close();
            database.close();
        } catch (Exception ex) {
        }
    }

    void iniset() {
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        // The launching intent must carry extras containing "dname", or getExtras returns null and
        // this line throws. The value becomes the id used in both queries and in imagePath.
        drugId = bundle.getString("dname");
        // getInt returns 0 when "ssi" is absent.
        sourceIndex = bundle.getInt("ssi");

        sdRootPath = Environment.getExternalStorageDirectory().toString();
        imagePath = sdRootPath + "/dr3/img/" + drugId;
        dbFilePath = sdRootPath + dbDirPath + "drug.db";
    }

    String tojs="";

    private static String jsEscape(String s) {
        StringBuilder sb = new StringBuilder(s.length() * 2);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    public class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded in this same WebView, and returning true stops the system from
            // handing the link to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            final String in1s = "android pass value";
            // tojs is reset first because onPageFinished fires on every finished load, including
            // pages reached through links, and tojs would otherwise keep growing.
            tojs = "";
            // A null field is appended as the text "null", so a drug with no rxtable row sends
            // thirteen "null" entries, each followed by the separator.
            for (int j = 1; j <= 13; j++) tojs += rxFields[j] + "Z>>X";
            // Only tojs is escaped; in1s is a fixed string without quotes, so it is inserted as it
            // is.
            webView.loadUrl("javascript:getand('" + jsEscape(tojs) + "','" + in1s + "','" + in1s + "')");
            webView.setVisibility(View.VISIBLE);
        }
    }

    public class jsif {
        private Activity activity;

        public jsif(Activity activity) {
            this.activity = activity;
        }

        public void startVideo(String videoAddress) {
            // The passed address is not used; every call shows the same centred long toast.
            final Toast toast = Toast.makeText(getApplicationContext(), "no pdf file", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    private class FromJavaScript {
        private Context c;

        FromJavaScript(Context c) {
            this.c = c;
        }

        public void getLatLng(String data) {
            // The string travels in the message's data Bundle under the key "data".
            Message msg = new Message();
            Bundle db = new Bundle();
            db.putString("data", data);
            msg.setData(db);
        }
    }
}
