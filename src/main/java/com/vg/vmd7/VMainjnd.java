/*
 * Shows a detail page in a WebView and serves that page's requests through a bridge object
 * registered as calland. onCreate reads the imgid extra, and initWebView turns it into a page name
 * and loads the remote page; when the page finishes, that name goes back to it through testcnn.
 * The page calls startVideo with an action code, and the Activity answers by calling page
 * functions through javascript: URLs, passing each string through jsLiteral. Favorites live in
 * table tb1 of the SQLite file at customDbPath; each favorites helper reopens that database on
 * every call and keeps it in the shared database field. Voice input and the VMain2 screen report
 * back through onActivityResult.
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

/**
 * 詳細頁（WebView）
 */
public class VMainjnd extends Activity {
    /**
     * 语音识别的请求码
     */
    private static final int REQUEST_CODE = 1234;

    /**
     * 词汇列表的对象
     */
    ArrayList<String> matches_text;

    private EditText editField;
    /**
     * 传递给WEB界面的名字
     */
    String idstr;
    /**
     * sdcard的基本路径
     */
    private String sdPath = Environment.getExternalStorageDirectory().toString();
    /**
     * sdcard的根目录（以"/"结尾）
     */
    private String downloadPath = Environment.getExternalStorageDirectory() + "/";
    /**
     * 从服务器端下载的附加数据的名称
     */
    private String dfname = "drugi.zip";
    /**
     * 从服务器端下载的附加数据的text文件名
     */
    private String dftxname = "ver3.txt";
    /**
     * 从服务器端下载资讯的url地址
     */
    private String dfurl = "http://www.files.example/cnk/drugi.zip";
    /**
     * 从服务器端下载text文件的url地址
     */
    private String dfurtx = "http://www.files.example/cnk/ver3.txt";

    /**
     * 存储根目录
     */
    String baseDirPath = sdPath + "/dr3";
    /**
     * db的存储目录
     */
    String dbDirPath = baseDirPath + "/db";
    /**
     * 图片存储的目录
     */
    String imgDirPath = baseDirPath + "/img";
    /**
     * pdf文件的存储目录
     */
    String pdfDirPath = baseDirPath + "/pdf";
    /**
     * pdf目录下text文件的存储路径
     */
    String pdfTextPath = pdfDirPath + "/20140716.txt";
    /**
     * 版本text文件的存储路径
     */
    String verFilePath = dbDirPath + "/ver3.txt";
    /**
     * db文件的存储路径
     */
    String customDbPath = dbDirPath + "/cus7.db";
    /**
     * 读取得到的text的内容
     */
    String textContent = "";
    /**
     * zip包的存储路径
     */
    String zipPath = sdPath + "/dr3/db/";
    /**
     * zip包的文件名
     */
    String zipFileName = "drugi.zip";
    String fstin = "0";
    Integer firstShownIndex = 0;
    /**
     * sdcard的根目录
     */
    private String sdCardPath = Environment.getExternalStorageDirectory().toString();
    /**
     * db文件所在的sdcard的路径
     */
    String dbSubPath = "/dr3/db/";
    /**
     * 图片文件所在的sdcard的路径
     */
    String imgSubPath = "/dr3/img";
    /**
     * db的名称
     */
    private String dbname = "drug7.db";
    /**
     * db文件所在的路径
     */
    private String drugdb = sdCardPath + dbSubPath + dbname;
    /**
     * db文件所在的路径
     */
    private String dbph = sdCardPath + dbSubPath + dbname;
    /**
     * sd card上面存储图片的路径
     */
    private String imgWholePath = sdCardPath + imgSubPath;
    /**
     * sd card上面存储PDF的路径
     */
    private String pdfFilePath = Environment.getExternalStorageDirectory() + "/tt.pdf";
    /**
     * 数据库
     */
    private SQLiteDatabase database = null;
    LinearLayout[] rowLayouts = new LinearLayout[20];
    TextView[] nameViews = new TextView[20];
    TextView[] valueViews = new TextView[20];
    TextView[] msgViews = new TextView[20];
    String[] ANM = new String[20];
    /**
     * 保存图片的对象
     */
    ImageView[] imageViews = new ImageView[20];
    int counter = 0;
    WebView webView = null;
    String[] igp = new String[70];
    /**
     * 数据库一行的各列内容
     */
    String[] rowValues = new String[20];
    String lastJs = "";
    String ssjsid = "";
    /**
     * 图片的名称
     */
    String pageImageName = "";
    String imgss = "";
    String downloadSelection = "";
    int todi = 0;
    int nowi = 0;
    /**
     * 写入a4列的表名
     */
    String tbname = "dt2";
    TableLayout tableLayout2;
    TableLayout tableLayout;
    /**
     * 收藏列表（传递给JS）
     */
    String favoriteList;
    /**
     * 显示屏幕宽度
     */
    int screenWidth;
    String[] dwnar;
    /**
     * 进度条对象
     */
    ProgressDialog mProgressDialog;

    TableRow tableRow;
    TableRow tableRow2;

    String cajs;
    String dbver;
    String pgver;

    String pimgidstr;

    String sname;
    int toti;
    String imagePath;
    String[] imgar;
    String imagePrefix;
    /**
     * PackageName
     */
    String packageName;
    String sphstr;

    int screenHeight;

    // -----------------------------------------------------
    // ------------------Activity----------------------------
    // -----------------------------------------------------
    /**
     * 画面生成的处理
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent itt = getIntent();
        // The launching Intent must carry extras holding an imgid string. initWebView later
        // rewrites this field into a page file name, so the raw id is not kept.
        idstr = itt.getExtras().getString("imgid");

        // The layout must be set before initWebView, which looks up R.id.webview in it.
        setContentView(R.layout.vmainjnd);
        initWebView();
    }

    /**
     * 创建菜单
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added, so the options menu is empty.
        return true;
    }

    /**
     * 取得屏幕分辨率
     */
    void getpix() {
        // Fills screenWidth and screenHeight with the current display size in pixels;
        // getScreenSizeClass refreshes the same two fields.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * 判断文件是否存在
     *
     * @param pfn 文件路径
     * @return 文件存在与否的状态
     */
    int fileExists(String pfn) {
        // Returns 1 when the path names an existing file or folder, and 0 otherwise, for example
        // when a parent folder is missing.
        int rtn = 0;
        File f = new File(pfn);
        // 判断文件是否存在
        if (f.exists()) {
            rtn = 1;
        }
        return rtn;
    }

    /**
     * 创建文件夹
     */
    int createDirectory(String fdrn) {
        // Returns 1 only when this call created the folder, along with any missing parents; a
        // folder that already exists, or a failed mkdirs, gives 0.
        int rtn = 0;
        File mdir = new File(fdrn);
        if (!mdir.exists() && !mdir.isDirectory()) {
            if (mdir.mkdirs()) {
                rtn = 1;
            }
        }
        return rtn;
    }

    /**
     * 读取TEXT的函数
     *
     * @param pfnm 文件路径
     */
    void readTextFile(String pfnm) {
        // The text goes to textContent rather than to a return value. It is cleared first, so a
        // missing file leaves it empty, and any read error is swallowed, keeping the lines read so
        // far.
        textContent = "";
        try {
            File myFile = new File(pfnm);
            FileInputStream fIn = new FileInputStream(myFile);
            BufferedReader myReader = new BufferedReader(
                    new InputStreamReader(fIn));
            String aDataRow = "";

            // Each line is stored with a trailing newline, so a file with lines a and b gives a,
            // newline, b, newline, even when the file has no final newline.
            while ((aDataRow = myReader.readLine()) != null) {
                textContent = textContent + aDataRow + "\n";
            }
            myReader.close();
        } catch (Exception e) {
        }
    }

    /**
     * count the screen size
     *
     * @return 2 for a large screen, otherwise 1
     */
    int getScreenSizeClass() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Either orientation counts: 1080 by 1920 passes the first test and 1920 by 1080 the
        // second, both returning 2, while 480 by 800 fails all four and returns 1.
        if ((screenWidth >= 720 && screenHeight >= 1280)
                || (screenWidth >= 1280 && screenHeight >= 720)
                || (screenWidth >= 1024 && screenHeight >= 600)
                || (screenWidth >= 600 && screenHeight >= 1024)
        ) {
            return 2;
        } else {
            return 1;
        }
    }

    // -----------------------------
    // -----------------------------
    // --WebView-----------------------------
    // -----------------------------
    // -----------------------------
	// --JavaScript ： HTML --
	// -----------------------------
	/* 传递给Js数据 */

    /**
     * 传递值给JS
     */
    void sendValueToJs(String finp) {
        // Calls the page's getand with the given text first and the fixed marker string as the
        // second and third arguments; onActivityResult uses this to deliver speech results.
        String in1s = "android pass value";
        webView.loadUrl("javascript:getand('" + jsLiteral(finp) + "','" + jsLiteral(in1s)
                + "','" + jsLiteral(in1s) + "')");
    }

    /**
     * 将字符串转换为可放入JS单引号字符串中的形式
     */
    private static String jsLiteral(String s) {
        // String.valueOf turns null into the word null, so a null argument reaches the page as
        // that text instead of throwing here.
        String v = String.valueOf(s);
        StringBuilder sb = new StringBuilder(v.length());
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                    || (c >= '0' && c <= '9') || c == '.' || c == '_' || c == '-') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * 判断字符串为中文的函数
     */
    boolean ischn(String edx) {
        boolean rtb = false;
        for (int i = 0; i < edx.length(); i++) {
            char c = edx.charAt(i);
            // True on the first char whose code is from 0x4E00 up to and including 0x9FFF. An
            // empty string returns false.
            if (c >= 0x4E00 && c <= 0x9FFF) {
                rtb = true;
                break;
            }
        }
        return rtb;
    }

    /**
     * 加入最爱
     */
    void instbfav(String idstr) {
        // The work is posted to the UI thread because this is reached from the JS bridge, whose
        // calls arrive on a WebView background thread, and webView.loadUrl must run on the UI
        // thread.
        runOnUiThread(new Runnable() { public void run() {
        int toi = getcnt(idstr);
        // Any count above zero sends the already-added message instead of inserting a second row
        // for the same id.
        if (toi > 0) {
            webView.loadUrl("javascript:gdfav('已加入過最愛')");
        } else {
            instb1(idstr);
            webView.loadUrl("javascript:gdfav('成功加入最愛')");
        }
        }});
    }

    /**
     * 删除最爱（多个ID以Z__X分隔）
     */
    void deltb(String idstr) {
        // The page joins several ids with Z__X, so 12Z__X40 deletes 12 and then 40; a string
        // without the separator deletes just that one id.
        String[] dels = idstr.split("Z__X");
        for (int k = 0; k < dels.length; k++) {
            deltb1(dels[k]);
        }

        // After the deletes, the list is rebuilt from the database and sent to getfav on the UI
        // thread, so the page receives the favorites as they now stand.
        runOnUiThread(new Runnable() { public void run() {
        loadFavorites("all");
        webView.loadUrl("javascript:getfav('" + jsLiteral(favoriteList) + "')");
        }});
    }

    /**
     * 删除一个最爱
     */
    public void deltb1(String idstr) {
        try {
            database = openOrCreateDatabase(customDbPath, MODE_PRIVATE, null);
            // Removes every tb1 row whose a3 equals the id exactly. Unlike getcnt, the id is not
            // trimmed and a4 is not checked, so rows under any tag are removed.
            database.delete("tb1", "a3 = ?", new String[]{idstr});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The close runs even when the delete throws.
            if (database != null) database.close();
        }
    }

    /**
     * 插入一个最爱
     */
    void instb1(String idstr) {
        try {
            database = openOrCreateDatabase(customDbPath, MODE_PRIVATE, null);
            ContentValues cv = new ContentValues();
            // The page sends only the drug number, so the names stay empty. a4 tags the row with
            // tbname.
            cv.put("a1", "");
            cv.put("a2", "");
            cv.put("a3", idstr);
            cv.put("a4", tbname);

            database.insert("tb1", null, cv);
            database.close();

        } catch (Exception e) {
        }
    }

    /**
     * 取得该ID的最爱件数
     */
    int getcnt(String idstr) {

        String rtns = "0";
        // Matches rows whose trimmed a3 equals the trimmed id and whose a4 is the current tbname,
        // is null, or trims to fewer than two characters, so untagged rows count under every tag;
        // for id 12, rows with a4 dt2 or an empty a4 both count.
        String sqls = "SELECT  COUNT(*)  FROM tb1 where (trim(a3)=?";
        sqls = sqls + " and (trim(a4) = ?";
        sqls = sqls + " or length(trim(a4)) <2  ";
        sqls = sqls + " or a4 is null) ";
        sqls = sqls + ")";
        String[] args = new String[]{idstr.trim(), tbname.trim()};

        Cursor csr;

        try {
            database = openOrCreateDatabase(customDbPath, MODE_PRIVATE, null);
            csr = database.rawQuery(sqls, args);

            // COUNT(*) yields one row, and the loop breaks after reading it; an empty cursor would
            // leave rtns at "0".
            csr.moveToFirst();
            while (!csr.isAfterLast()) {
                rtns = csr.getString(0);
                break;
            }
            csr.close();
            database.close();

        } catch (Exception e) {
        }
        // If the database cannot be opened or queried, rtns stays "0" and the method returns 0,
        // which instbfav treats as not yet added.
        return Integer.parseInt(rtns);

    }

    /**
     * 启动语音识别
     */
    void voicefun() {
        // Recognition starts only when isConnected reports a live network; otherwise a toast is
        // shown and the page gets nothing.
        if (isConnected()) {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            // Specify free form input
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            // The recognizer reply arrives with REQUEST_CODE 1234; onActivityResult hands its first
            // match to the page's getand.
            startActivityForResult(intent, REQUEST_CODE);

        } else {
            Toast.makeText(getApplicationContext(), "Plese Connect to Internet",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 判断网络是否连接
     */
    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, so that case is
        // checked before the two state calls.
        NetworkInfo net = cm.getActiveNetworkInfo();
        if (net != null && net.isAvailable() && net.isConnected()) {
            return true;
        } else {
            return false;

        }
    }

    /**
     * 关闭画面
     */
    void closeActivity() {
        finish();
    }

    /**
     * 初始化WebView
     */
    private void initWebView() {

        webView = findViewById(R.id.webview);

        // JavaScript must be on for both the javascript: URLs this class sends and the calland
        // bridge.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);

        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        // CustomViewChromeClient swaps the page out for full-screen views such as video.
        webView.setWebChromeClient(new CustomViewChromeClient());
        webView.setWebViewClient(new MyWebViewClient());

        // 設置滑動條的效果
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // 設置webview 垂直滑動條不顯示
        webView.setVerticalScrollBarEnabled(false);
        // Page script reaches jsif under the name calland, for example calland.startVideo(id, 5)
        // to add a favorite.
        webView.addJavascriptInterface(new jsif(this), "calland");

        // Turns the id into a page name: 12 becomes pa12.html and 0 becomes pa.html.
        // onPageFinished later hands this value to testcnn.
        if ("0".equals(idstr)) idstr = "";
        idstr = "pa" + idstr + ".html";

        // The loaded URL does not depend on idstr; the page learns the name only through testcnn
        // after it loads.
        String webUrl = "http://webapp.example/pa/x_zxcvtt_____7x_axm98___234noijhjkhl____khwer67213testxxxvvvr__9cx_test2_tes3_xva87_o0ikjnwer5o00oxx6test.html";

        webView.loadUrl(webUrl);

    }

    /**
     * 读取最爱列表
     */
    void loadFavorites(String inps) {
        // Rebuilds favoriteList from every tb1 row, ordered by a1. The argument is only stored in
        // sname and does not filter the query.
        favoriteList = "";
        int k = 0;
        String sqls = "";
        String s1 = "";

        boolean pok = false;

        Cursor csr;
        // Any failure stops the build and leaves favoriteList with whatever was appended so far,
        // which is empty if the database could not be opened.
        try {
            pok = false;
            database = openOrCreateDatabase(customDbPath, MODE_PRIVATE, null);
            sname = inps;

            sqls = "SELECT  *  FROM tb1 order by a1";

            csr = database.rawQuery(sqls, null);
            csr.moveToFirst();
            while (!csr.isAfterLast()) {
                pok = false;
                // Columns 1 to 4 of SELECT * are copied after trimming; slot 0 is only cleared.
                for (int i = 0; i <= 4; i++) {
                    rowValues[i] = "";
                }

                // pok is reset before each column, so after the loop it records only whether
                // column 4 was read. A null column throws on trim, is caught, and stays empty.
                for (int i = 1; i <= 4; i++) {
                    pok = false;
                    try {
                        rowValues[i] = csr.getString(i).trim();
                        pok = true;
                    } catch (Exception e) {
                    }
                }
                // A row therefore joins the list only when its a4 column was read.
                if (pok) {
                    if (rowValues[4].length() > 0) {
                        s1 = rowValues[1] + "/" + rowValues[2];
                    } else {
                        s1 = rowValues[1] + "/" + rowValues[2];
                    }
                    // Each entry is a1/a2, then K__J, then a3, and entries are joined by Z__X:
                    // rows (A, B, 7) and (C, D, 9) give A/BK__J7Z__XC/DK__J9.
                    if (k == 0) {
                        favoriteList = s1 + "K__J" + rowValues[3];
                        k = k + 1;
                    } else {
                        favoriteList = favoriteList + "Z__X" + s1 + "K__J"
                                + rowValues[3];
                        k = k + 1;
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
     * 跳转到VMain2
     */
    void nextv(String finp) {
        Intent mA3 = new Intent();
        mA3.setClass(VMainjnd.this, VMain2.class);
        Bundle b = new Bundle();
        b.putString("dname", finp);
        b.putString("frmii", "4");
        mA3.putExtras(b);
        startActivity(mA3);
    }

    /**
     * 跳转到VMain2并等待回传
     */
    void nextvhome(String finp) {

        ec2.gei = 0;

        // Opens VMain2 with the page's value as dname and frmii set to 4, using request code 111
        // so the reply comes back to onActivityResult.
        Intent mA3 = new Intent();
        mA3.setClass(VMainjnd.this, VMain2.class);
        Bundle b = new Bundle();
        b.putString("dname", finp);
        b.putString("frmii", "4");
        mA3.putExtras(b);
        startActivityForResult(mA3, 111);
    }

    /**
     * 回调处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 111 comes from nextvhome. If VMain2 finishes with RESULT_OK and the result 112,
        // this screen closes too, so both leave the stack together.
        if (requestCode == 111) {
            // 在單一事件中可能會有執行到不同回傳值的需求, 因此需要判斷是那裡回來的資料
            if (resultCode == RESULT_OK) {
                // 取得回傳的字串
                String result = data.getStringExtra("result");
                if (result.equals("112")) {
                    finish();
                }

            }
        }
        // Request 1234 is the speech recognizer; only its first match is forwarded to the page,
        // through sendValueToJs.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            matches_text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            sendValueToJs(matches_text.get(0));
        }
    }
    /**
     * Puts a full-screen custom view in the WebView's place within the same parent, and puts the
     * WebView back when the page asks to hide that view.
     */
    private class CustomViewChromeClient extends WebChromeClient {
        private View myView = null;

        private CustomViewCallback myCallback = null;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // If a callback is already held, that earlier view is reported hidden and this request
            // is dropped without any view swap.
            if (myCallback != null) {
                myCallback.onCustomViewHidden();
                myCallback = null;
                return;
            }
            // The WebView is removed before the custom view is added, so the two are not in the
            // parent at the same time.
            ViewGroup parent = (ViewGroup) webView.getParent();
            parent.removeView(webView);
            parent.addView(view);
            myView = view;
            myCallback = callback;

        }

        @Override
        public void onHideCustomView() {
            // Does nothing unless a custom view is showing. Otherwise it reports the callback,
            // then puts the WebView back into the custom view's parent.
            if (myView != null) {
                if (myCallback != null) {
                    myCallback.onCustomViewHidden();
                    myCallback = null;
                }
                ViewGroup parent = (ViewGroup) myView.getParent();
                parent.removeView(myView);
                parent.addView(webView);
                myView = null;
            }
        }
    }

    public class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link loads in this same WebView; returning true stops the system from also
            // loading it or handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);

            // Runs after every finished page, so each navigation sends testcnn the page name built
            // in initWebView; the view is also made visible here.
            webView.loadUrl("javascript:testcnn('" + jsLiteral(idstr) + "')");
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * WEB 呼出点击事件时的处理
     */
    public class jsif {
        private Activity activity;

        public jsif(Activity activity) {
            this.activity = activity;
        }

        /**
         * Called by page script with a value and an action code: 5 adds finp as a favorite, 6
         * starts voice input, 11 closes the screen, 12 opens VMain2 with finp, and 13 deletes the
         * Z__X-joined ids in finp. Any other code does nothing beyond setting ec2.gei to 0.
         */
        @JavascriptInterface
        public void startVideo(String finp, int inpi) {

            ec2.gei = 0;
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


}
