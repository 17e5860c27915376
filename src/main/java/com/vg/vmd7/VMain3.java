/*
 * Hosts a page from the app's assets in a WebView and bridges it to native code. The page calls
 * startVideo on the object registered as calland with a command code, and native code answers by
 * running JavaScript functions on the page through loadUrl. Code 888 fetches a remote JSON
 * document on a worker thread and hands it to the page's setbm, 11 clears the cache and finishes,
 * and 12 opens VMain2 for a result that can also close this screen. Favorites live in table tb1 of
 * cus.db on external storage, and lists travel as strings joined by Z__X, with K__J separating a
 * label from its id. Fields such as db, aas, toj and ssjs are shared scratch state, so a method
 * that reads one must run after the method that fills it.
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
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VMain3  extends Activity {

    String dbver,pgver,pimgidstr,sphstr,sname,toj,imgpf,imgpp,dwnar[],imgar[];
    private EditText eda;
    ArrayList<String> matches_text;
    ProgressDialog mProgressDialog;
    int vw,vh,toti;
    TableLayout tl,t2;
    TableRow tr,tr2;
    String pcknm,cajs;
    private String sdph=Environment.getExternalStorageDirectory().toString();
    private String dfph=Environment.getExternalStorageDirectory()+"/";
    private String dfname="drugi.zip";
    private String dftxname="ver3.txt";
    private  String dfurl="http://downloads.example/app/drugi.zip";
    private  String dfurtx="http://downloads.example/app/ver3.txt";

    //本文檔
    String txp1=sdph+"/dr3";
    String txp2=txp1+"/db";
    String txpimg=txp1+"/img";
    String txppdf=txp1+"/pdf";
    String txpstx=txppdf+"/20140716.txt";
    String txph=txp2+"/ver3.txt";
    String cusdb=txp2+"/cus.db";
    String txchk="";
    //----------------
    String zipp=sdph+"/dr3/db/";//update用的
    String zipf="drugi.zip";
    String fstin="0";
    Integer fsi = 0;

    private String sdcn=Environment.getExternalStorageDirectory().toString();
    String dbp="/dr3/db/";
    String imgp="/dr3/img";
    private String dbname="drug7.db";
    private String drugdb=sdcn+dbp+dbname;
    /**
     * Same path as drugdb; gettbs opens the drug database through this field.
     */
    private String dbph=sdcn+dbp+dbname;

    private String imgw=sdcn+imgp;
    private String pdff=Environment.getExternalStorageDirectory()+"/tt.pdf";
    private SQLiteDatabase db = null;

    LinearLayout trL[] = new LinearLayout [20];
    TextView TN[] = new TextView[20];
    TextView TV[] = new TextView[20];
    TextView TMSG[] = new TextView[20];
    String ANM[] = new String[20];
    ImageView IMV[] = new ImageView[20];
    int c2=0 ;
    WebView wv =null;
    String igp[] = new String[70];
    /**
     * instb1 takes the new favorite's a1 and a2 from aas[3] and aas[4], so it stores whatever the
     * last row read by gettbf left in these slots.
     */
    String aas[] = new String[20];

    String ssjs="";
    String ssjsid="";
    String pimgnm="";
    String imgss="";
    String dwnss="";

    int todi=0;
    int nowi=0;

    /**
     * Written by the JSON worker thread and returned by getJSONObject.
     */
    JSONObject jsonObject;
    /**
     * Tag stored in column a4 of each new favorite and matched by getcnt.
     */
    String tbname="dt2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vmain3);
        initWebView();

    }

    /**
     * Reads one char at a time until read() returns -1, so the whole stream is held in memory; an
     * empty stream gives an empty string.
     */
    private static String readAll(Reader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        int cp;
        while ((cp = rd.read()) != -1) {
            sb.append((char) cp);
        }
        return sb.toString();
    }

    private static String toJsLiteral(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 2);
        sb.append('\'');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append("\\u").append(Integer.toHexString(c | 0x10000).substring(1));
            }
        }
        sb.append('\'');
        return sb.toString();
    }

    public class jsif {
        private Activity activity;
        public jsif(Activity activity){
            this.activity = activity;
        }

        /**
         * The three codes are tested independently and any other value is ignored. Bridge methods
         * run on a WebView background thread rather than the UI thread, which is why the work
         * below is handed to a new thread or posted back to the UI thread.
         */
        @JavascriptInterface
        public void startVideo(String finp,int inpi) {
            if(inpi==888){
                new Thread(readJsonFromUrlRunnable).start();
            }
            if(inpi==11){
                closeActivity();
            }
            if(inpi==12){
                nextvhome(finp);
            }
        }

    }
    @JavascriptInterface
    public JSONObject getJSONObject(String test) {
        System.out.println(test);
        return jsonObject;
    }

    /**
     * Runs on its own thread because Android forbids network access on the main thread. The text
     * is parsed into jsonObject first, so a parse failure jumps to the catch and setbm is never
     * called; the page receives the raw text as an escaped string literal, not the parsed object.
     */
    Runnable readJsonFromUrlRunnable=new Runnable() {
        public void run() {
            final String JsonUrl = "https://json.example/AppFiles/aram2.json";
            InputStream is = null;
            try {
                is = new URL(JsonUrl).openStream();
            }catch(IOException e){
                e.printStackTrace();
            }
            // no stream could be opened, nothing to read
            if (is == null) {
                return;
            }
            try {
                final BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
                final String jsonText = readAll(rd);
                jsonObject = new JSONObject(jsonText);
                final String jsonLiteral = toJsLiteral(jsonText);
                System.out.println(jsonText);
                // loadUrl must be called on the UI thread, so the call is posted to the WebView.
                wv.post(new Runnable() {
                    @Override
                    public void run() {
                        wv.loadUrl("javascript:setbm( " + jsonLiteral + " )" );
                    }
                });
            }
            catch(JSONException | IOException e){
                e.printStackTrace();
            }
            finally{
                try {
                    is.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
        }
    };


    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    void getpix(){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        vw =dm.widthPixels;
        vh=dm.heightPixels;
    }

    int fileExists(String pfn){
        File f = new File(pfn);
        if (f.exists()){
            return 1;
        }else{
            return 0;
        }
    }

    int createDirectory(String fdrn){
        File mdir= new File(fdrn);
        if (!mdir.exists() && !mdir.isDirectory()){
            if(mdir.mkdirs()){
                return 1;
            }else{
                return 0;
            }
        }else{
            return 0;
        }
    }

    void readTextFile(String pfnm){
        txchk="";
        try{

            File myFile = new File(pfnm);

            FileInputStream fIn = new FileInputStream(myFile);
            BufferedReader myReader =new BufferedReader(new InputStreamReader(fIn));

            String aDataRow="";

            while ((aDataRow = myReader.readLine()) != null) {
                txchk = txchk+aDataRow+"\n";

            }
            myReader.close();
        }catch (Exception e){

        }
    }

    /**
     * Any screen at least 720x1280 or at least 600x1024, in either orientation, gives 2; anything
     * smaller gives 1. Example: 1080x1920 passes the first test and gives 2, 600x1024 passes the
     * second and gives 2, and 480x800 gives 1. The single & evaluates both sides but gives the
     * same result as &&.
     */
    int getScreenSizeClass(){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        vw =dm.widthPixels;
        vh=dm.heightPixels;

        int ic1=1;

        if((vw>=720 & vh>=1280)||(vw>=1280 & vh>=720)){
            ic1=2;// 2 for large screens

        }else if((vw>=1024 & vh>=600)||(vw>=600 & vh>=1024)){
            ic1=2;

        }else{
            ic1=1;
        }
        return ic1;
    }

    /**
     * An empty string returns false.
     */
    boolean ischn(String edx){
        boolean rtb=false;
        for(int i=0;i<edx.length();++i){
            int c = edx.charAt(i);
            // True as soon as one character code falls in [19968, 40959]: U+4E00 to U+9FFF, the
            // CJK Unified Ideographs block.
            if ((c >= 19968)&&(c <=40959)){
                rtb=true;
                break;
            }
        }
        return rtb;
    }

    /**
     * Checks for an existing row with this id and table tag before inserting, so a repeat request
     * only sends the page's gdfav the "already in favorites" message instead of adding a
     * duplicate.
     */
    void instbfav(String idstr){
        if(getcnt(idstr)>0){
            wv.loadUrl("javascript:gdfav('已加入過最愛')" );
        }else{
            instb1(idstr);
            wv.loadUrl("javascript:gdfav('成功加入最愛')" );
        }
    }

    /**
     * The ids arrive joined by Z__X; the split pattern has no regex metacharacters, so it matches
     * the text literally, and an empty input yields one empty id. After deleting, the list is
     * rebuilt from the database and sent to the page's getfav.
     */
    void deltb(String idstr){

        String dels[] = idstr.split("Z__X");
        for(int k=0;k<dels.length;k++){
            deltb1(dels[k]);
        }

        gettbf("all");
        wv.loadUrl("javascript:getfav('" + toj + "')" );

    }

    /**
     * Deletes every row whose a3 equals the id exactly; getcnt compares trimmed values, so an id
     * stored with padding is counted there but not deleted here.
     */
    public void deltb1(String idstr){
        try{
            db=openOrCreateDatabase(cusdb, MODE_PRIVATE,null);
            db.delete("tb1","a3 = ?", new String []{idstr});

        }catch(Exception ed){
            ed.printStackTrace();
        }finally{
            db.close();
        }
    }

    void instb1(String idstr){
        try{
            db=openOrCreateDatabase(cusdb, MODE_PRIVATE,null);
            ContentValues cv=new ContentValues();
            cv.put("a1", aas[3]);
            cv.put("a2", aas[4]);

            cv.put("a3", idstr);//加入序號
            cv.put("a4", tbname);
            db.insert("tb1", null, cv);
            db.close();
        }catch(Exception ed){

        }
    }

    /**
     * Counts rows with this trimmed id whose a4 is the current tag, is null, or is shorter than
     * two chars after trimming, so untagged rows also count as already added. Example: a row with
     * a3 " 123 " and a4 null makes getcnt("123") return 1. On any failure rtns stays "0" and the
     * method returns 0.
     */
    int getcnt(String idstr){
        String  rtns="0";
        String ida=idstr.trim();
        String sqls="SELECT  COUNT(*)  FROM tb1 where (trim(a3)=?";
        sqls=sqls+" and (trim(a4) = ?";
        sqls=sqls+" or length(trim(a4)) <2  ";
        sqls=sqls+" or a4 is null) ";
        sqls=sqls+")";
        try{
            db=openOrCreateDatabase(cusdb, SQLiteDatabase.OPEN_READWRITE,null);
            Cursor csr= db.rawQuery(sqls, new String[]{ida, tbname.trim()});
            csr.moveToFirst();
            while(!csr.isAfterLast()){
                rtns=csr.getString(0);break;
            }
            csr.close();
            db.close();
        }catch(Exception e){

        }
        return Integer.parseInt(rtns);
    }

    /**
     * True only when an active network exists and reports itself both available and connected.
     */
    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        if (net!=null && net.isAvailable() && net.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tells VMain1 which item to show and, through frmid "3", which screen sent it.
     */
    void nextv(String finp) {
        Intent intent = new Intent();
        intent.setClass(VMain3.this,VMain1.class);
        Bundle bundle = new Bundle();
        bundle.putString("dname",finp);
        //here is 來自哪個page
        bundle.putString("frmid","3");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    void next6(String finp) {
        gettbs(finp,"3");
    }

    /**
     * Only fid "3" builds a query: one row per distinct A6 for the given a2, with the id taken
     * from a row of that group. Each name has its ASCII apostrophe turned into the fullwidth ＇ and
     * its double quotes (char 34) into spaces, and its \n and \r removed, so it can sit inside the
     * single-quoted arguments of andv. Example: O'Neil "x" becomes O＇Neil  x . Names and ids are
     * joined by Z__X in the same order, so the page can pair them by position.
     */
    void gettbs(String inps,String fid){

        int k=0;
        int ji=0;
        try{
            db=openOrCreateDatabase(dbph, SQLiteDatabase.OPEN_READWRITE,null);

            String sqls="";
            String[] args=null;
            if(fid.equals("3")){
                sqls="SELECT   A6,id  FROM rxtable where a2=? group by  a6 ";
                args=new String[]{inps};
            }

            Cursor csr= db.rawQuery(sqls, args);
            String s1,s11,ss1,ss0;
            ssjs="";
            csr.moveToFirst();
            while(!csr.isAfterLast()){
                k++;
                ss0=csr.getInt(1)+"";
                ss1=csr.getString(0).trim();
                String s2= "'",s3="＇";
                s1 = ss1;
                s1 = s1.replace(s2, s3);
                s1 = s1.replace((char)34, (char)32);
                s11 = s1.replace((char)34, (char)32).replaceAll("\\n", "");
                String s12=s11.replaceAll("\\r", "");

                if(ji>=1){
                    ssjs=ssjs+"Z__X"+s12;
                    ssjsid=ssjsid+"Z__X"+ss0;
                    ji=ji+1;
                }else{
                    ssjs=s12;
                    ji=ji+1;
                    ssjsid=ss0;
                }
                csr.moveToNext();
            }
            csr.close();
            db.close();
            wv.loadUrl("javascript:andv('"+ssjs+"','"+ssjsid+"')" );

        }catch(Exception e){
        }
    }
    /**
     * clearCache is posted to the UI thread because this runs from the bridge thread; finish does
     * not wait for it.
     */
    void closeActivity(){
        try{
            runOnUiThread(new Runnable(){public void run(){wv.clearCache(true);}});
        }catch(Exception e) {
        }
        this.finish();
    }

    /**
     * File access and DOM storage serve the asset page, and the page's web databases go into the
     * same db folder as cus.db. The bridge object is registered before the page loads so its
     * scripts can call calland at once.
     */
    private void initWebView(){
        wv=findViewById(R.id.webview);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setBuiltInZoomControls(true);
        wv.setWebViewClient(new MyWebViewClient() );
        wv.setWebChromeClient(new MyWebChromeClient());
        WebSettings wesetx=wv.getSettings();

        wesetx.setJavaScriptEnabled(true);
        wesetx.setAllowFileAccess(true);
        wesetx.setDomStorageEnabled(true);
        wesetx.setDatabaseEnabled(true);
        wesetx.setDatabasePath(txp2+"/");
        wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        wv.setVerticalScrollBarEnabled(false);
        wv.addJavascriptInterface(new jsif(this),"calland");
        wv.setVisibility(WebView.VISIBLE);
        wv.loadUrl("file:///android_asset/am3.html");
    }

    /**
     * Builds toj as label K__J id for each favorite, in a1 order, joined by Z__X; the label is
     * a1/a2. Example: rows (A, B, 5) and (C, D, 7) give A/BK__J5Z__XC/DK__J7. Columns 1 to 4 are
     * read; a null in column 4 makes trim throw, pok stays 0 and that row is left out. No rows, or
     * a failure, leave toj empty.
     */
    void gettbf(String inps){
        toj="";
        int k=0,pok=0;
        try{
            db=openOrCreateDatabase(cusdb, SQLiteDatabase.OPEN_READWRITE,null);
            sname=inps;
            String sqls="SELECT  *  FROM tb1 order by a1";
            Cursor csr= db.rawQuery(sqls, null);
            csr.moveToFirst();
            while(!csr.isAfterLast()){
                for(int i=0;i<=4;i++){
                    aas[i]="";
                }
                // pok ends up reflecting only whether the last column was read
                for(int i=1;i<5;i++){
                    pok=0;
                    try{
                        aas[i] = csr.getString(i).trim();
                        pok=1;
                    }catch(Exception ee){
                    }
                }
                if(pok==1){
                    String a1 = aas[1]+"/"+aas[2];
                    if(aas[4].length()>0){
                        a1 = aas[1]+"/"+aas[2];
                    }else{
                        a1 = aas[1]+"/"+aas[2];
                    }

                    if(k==0){
                        toj =  a1+"K__J"+aas[3] ;
                        k++;
                    }else{
                        toj = toj + "Z__X" +  a1+"K__J"+aas[3] ;
                        k++;
                    }
                }
                csr.moveToNext();
            }
            csr.close();
            db.close();
        }catch(Exception e){
        }
    }
    /**
     * Runs after every page load, so the page's hpg4 always receives "1" or "2" for the current
     * screen size before the WebView is shown.
     */
    void showWebView(){
        int icn= getScreenSizeClass();
        String anc=icn+"";
        wv.loadUrl("javascript:hpg4('"+anc+"')" );

        wv.setVisibility(WebView.VISIBLE);
    }

    /**
     * Shows the page's alert in a native dialog and confirms the result at once, so the script
     * continues without waiting for the dialog to be closed.
     */
    private class MyWebChromeClient extends WebChromeClient {
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            new AlertDialog.Builder(view.getContext()).setMessage(message)
                    .setCancelable(true).show();
            result.confirm();
            return true;
        };
    }
    public class MyWebViewClient extends  WebViewClient{
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Every link is loaded inside this WebView rather than handed to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading( WebView view, String url ){
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            showWebView();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(wv.canGoBack()){
                wv.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets ec2.gei to 0 before launching VMain2. Request code 111 is the one onActivityResult
     * checks.
     */
    void nextvhome(String finp) {
        ec2.gei=0;
        Intent intent = new Intent();
        intent.setClass(VMain3.this,VMain2.class);
        Bundle bundle = new Bundle();
        bundle.putString("dname",finp);
        //here is 來自哪個page
        bundle.putString("frmii","4");
        intent.putExtras(bundle);
        VMain3.this.startActivityForResult(intent,111);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 111 && resultCode == RESULT_OK){
            String dis=intent.getStringExtra("result");
            if(dis.equals("112")){
                try{wv.clearCache(true);}catch(Exception e){
                }
                finish();
            }
        }
    }

}
