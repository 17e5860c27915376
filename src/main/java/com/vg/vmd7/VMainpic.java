/*
 * Shows an image page from the bundled asset ampic.html in a WebView. onCreate reads the imgname
 * and imgid extras into sname and imgidstr, and initWebView then loads the page and hides the
 * view. When the page finishes, MyWebViewClient passes both values to the page's getfimg and shows
 * the view. Page script reaches jsif as calland, where only action code 11, which closes the
 * screen, does anything. Alerts from the page appear as native dialogs through MyWebChromeClient.
 */
package com.vg.vmd7;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * 图片显示页（WebView）
 */
public class VMainpic extends Activity {
    /**
     * 语音识别的请求码
     */
    private static final int REQUEST_CODE = 1234;

    /**
     * 词汇列表的对象
     */
    ArrayList<String> matches_text;
    private EditText eda;
    String imgpf;
    /**
     * sdcard的基本路径
     */
    private String sdph = Environment.getExternalStorageDirectory().toString();
    /**
     * sdcard的根目录（以"/"结尾）
     */
    private String dfph = Environment.getExternalStorageDirectory() + "/";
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
    String txp1 = sdph + "/dr3";
    /**
     * db的存储目录
     */
    String txp2 = txp1 + "/db";
    /**
     * 图片存储的目录
     */
    String txpimg = txp1 + "/img";
    /**
     * pdf文件的存储目录
     */
    String txppdf = txp1 + "/pdf";
    /**
     * pdf目录下text文件的存储路径
     */
    String txpstx = txppdf + "/20140716.txt";
    /**
     * 版本text文件的存储路径
     */
    String txph = txp2 + "/ver3.txt";
    /**
     * db文件的存储路径
     */
    String cusdb = txp2 + "/cus.db";
    /**
     * 读取得到的text的内容
     */
    String txchk = "";
    /**
     * zip包的存储路径
     */
    String zipp = sdph + "/dr3/db/";
    /**
     * zip包的文件名
     */
    String zipf = "drugi.zip";
    String fstin = "0";
    Integer fsi = 0;

    /**
     * sdcard的根目录
     */
    private String sdcn = Environment.getExternalStorageDirectory().toString();
    /**
     * db文件所在的sdcard的路径
     */
    String dbp = "/dr3/db/";
    /**
     * 图片文件所在的sdcard的路径
     */
    String imgp = "/dr3/img";
    /**
     * db的名称
     */
    private String dbname = "drug7.db";
    /**
     * db文件所在的路径
     */
    private String drugdb = sdcn + dbp + dbname;
    /**
     * db文件所在的路径
     */
    private String dbph = sdcn + dbp + dbname;
    /**
     * sd card上面存储图片的路径
     */
    private String imgw = sdcn + imgp;
    /**
     * sd card上面存储PDF的路径
     */
    private String pdff = Environment.getExternalStorageDirectory() + "/tt.pdf";
    /**
     * 数据库
     */
    private SQLiteDatabase db = null;
    LinearLayout[] trL = new LinearLayout[20];
    TextView[] TN = new TextView[20];
    TextView[] TV = new TextView[20];
    TextView[] TMSG = new TextView[20];

    String[] ANM = new String[20];
    /**
     * 保存图片的对象
     */
    ImageView[] IMV = new ImageView[20];

    int c2 = 0;
    WebView wv = null;
    String[] igp = new String[70];
    String[] aas = new String[20];
    String ssjs = "";
    String ssjsid = "";
    /**
     * 图片的名称
     */
    String pimgnm = "";
    String imgss = "";
    String dwnss = "";
    int todi = 0;
    int nowi = 0;
    String imgpp;
    /**
     * PackageName
     */
    String pcknm;
    String tbname = "dt2";

    /**
     * 图片ID（传递给WEB界面）
     */
    String imgidstr;
    String sphstr;
    String toj;
    /**
     * 显示屏幕宽度
     */
    int vw;
    String[] dwnar;
    /**
     * 进度条对象
     */
    ProgressDialog mProgressDialog;

    TableRow tr;
    TableRow tr2;

    TableLayout tl;
    /**
     * 图片的名称（传递给WEB界面）
     */
    String sname;
    /**
     * 显示屏幕高度
     */
    int vh;

    String pimgidstr;
    TableLayout t2;

    int toti;

    String cajs;
    String dbver;
    String pgver;

    String[] imgar;

    /**
     * 初期处理（在显示Activity之前）
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initWebView, which looks up R.id.webview in it.
        setContentView(R.layout.vmainpic);

        // 取得图片名称和ID
        Intent ita = getIntent();
        Bundle b = ita.getExtras();
        // The launching Intent must carry "imgname" and "imgid". Both are read before initWebView and
        // sent to the page through getfimg.
        sname = b.getString("imgname");
        imgidstr = b.getString("imgid");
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
        // Fills vw and vh with the current display size in pixels; getScreenSizeClass refreshes
        // the same fields.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        vw = dm.widthPixels;
        vh = dm.heightPixels;
    }

    /**
     * 大屏幕返回2，否则返回1
     */
    int getScreenSizeClass() {
        int rtn = 1;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        vw = dm.widthPixels;
        vh = dm.heightPixels;
        // Either orientation counts: 1080 by 1920 and 1920 by 1080 both return 2, while 480 by 800
        // fails all four tests and stays at 1.
        if ((vw >= 720 && vh >= 1280) || (vw >= 1280 && vh >= 720)
                || (vw >= 1024 && vh >= 600) || (vw >= 600 && vh >= 1024)

        ) {
            rtn = 2;
        }
        return rtn;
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
     * 启动语音识别
     */
    void voicefun() {
        // Free-form recognition starts with request code 1234 only when isConnected reports a live
        // network; otherwise a toast is shown.
        if (isConnected()) {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            // Specify free form input
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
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

        wv = findViewById(R.id.webview);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setBuiltInZoomControls(true);

        wv.setWebViewClient(new MyWebViewClient());
        wv.setWebChromeClient(new MyWebChromeClient());

        WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // File access lets this WebView open file: URLs.
        webSettings.setAllowFileAccess(true);

        wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        wv.setVerticalScrollBarEnabled(false);
        // Page script reaches jsif under the name calland, for example calland.startVideo(x, 11)
        // to close the screen.
        wv.addJavascriptInterface(new jsif(VMainpic.this), "calland");
        // loadUrl only starts the load, so the INVISIBLE set just after takes effect before
        // onPageFinished sets VISIBLE; the page is not shown until getfimg has been sent.
        wv.loadUrl("file:///android_asset/ampic.html");

        wv.setVisibility(View.INVISIBLE);

    }

    /* 画面加载完成之后处理 */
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
            // Runs after each finished page, so every navigation resends the same name and id to
            // getfimg. Both are escaped by jsLiteral, and a missing extra arrives as the word
            // null.
            wv.loadUrl("javascript:getfimg('" + jsLiteral(sname) + "','" + jsLiteral(imgidstr)
                    + "')");
            wv.setVisibility(View.VISIBLE);

        }

    }

    /**
     * 将字符串转换为可放入JS单引号字符串中的形式
     */
    private static String jsLiteral(String s) {
        // String.valueOf turns null into the word null, so a missing value is sent as text instead
        // of throwing.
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

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            // Shows the page's alert text in a cancelable native dialog and confirms at once, so
            // the page's alert call returns without waiting for the dialog to close.
            new AlertDialog.Builder(view.getContext()).setMessage(message)
                    .setCancelable(true).show();
            result.confirm();
            // Returning true marks the alert as handled, so the WebView does not show its own
            // dialog as well.
            return true;
        }
    }

    public class jsif {
        private Activity activity;

        public jsif(Activity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void startVideo(String finp, int inpi) {

            if (inpi == 11) {
                closeActivity();
            }

        }
    }

}
