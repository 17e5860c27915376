/*
 * Shows the user's saved favorites in a WebView page loaded from the app assets, backed by table
 * tb1 in the SQLite file at favoritesDbPath. onCreate builds favoriteList before the page loads,
 * and onPageFinished hands that list to the page's getfav function. The page calls back through
 * the jsif bridge, registered as "calland", whose startVideo picks an action by an integer code:
 * add, delete, voice input, open a detail screen or close. Each database method opens the shared
 * database field, does its work and closes it again, so none of them keeps a handle between calls.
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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class VMainfav extends Activity {
	/**
	 * Tells speech-recognition results apart from the detail screen's request code 111 in
	 * onActivityResult.
	 */
	private static final int REQUEST_CODE = 1234;

	String dbVersion;
	String pageVersion;
	/**
	 * Holds entries of the form "a1/a2K__Ja3" joined by "Z__X". Rebuilt by loadFavoriteList and
	 * sent to the page on every page load and after each delete.
	 */
	String favoriteList;
	
	String sphString;
	ArrayList<String> matches_text;
	
	int viewWidth;
	int viewHeight;

	private String storageDirPath = Environment.getExternalStorageDirectory().toString();
	private String defaultFilePath = Environment.getExternalStorageDirectory()+"/";
	private String defaultZipName = "drugi.zip";
	private String defaultVersionName = "ver3.txt";
	private String defaultZipUrl = "http://downloads.example/cnk/drugi.zip";
	private String defaultVersionUrl = "http://downloads.example/cnk/ver3.txt";

	String rootDirPath = storageDirPath + "/dr3";
	String dbDirPath = rootDirPath + "/db";
	String imgDirPath = rootDirPath + "/img";
	String pdfDirPath = rootDirPath + "/pdf";
	String pdfTextPath = pdfDirPath + "/20140716.txt";
	String versionFilePath = dbDirPath + "/ver3.txt";
	String favoritesDbPath = dbDirPath + "/cus7.db"; //favorites
	String textContent = "";
	
	String zipDirPath = storageDirPath + "/dr3/db/";  
	String zipFileName = "drugi.zip"; 
	String firstIndexStr = "0";
	Integer firstIndexObj = 0;

	private String storageCardPath = Environment.getExternalStorageDirectory().toString();
	String dbRelativePath = "/dr3/db/";
	String imgRelativePath = "/dr3/img";
	private String databaseName = "drug7.db";
	private String drugDbPath = storageCardPath + dbRelativePath + databaseName;
	private String drugDbFilePath = storageCardPath + dbRelativePath + databaseName;
	private String imgWorkPath = storageCardPath + imgRelativePath;
	private String pdfFilePath = Environment.getExternalStorageDirectory() + "/tt.pdf";
	private SQLiteDatabase database = null;

	TableLayout tableLayout;
	TableLayout tableLayout2;
	TableRow tableRow;
	TableRow tableRow2;
	LinearLayout[] rowLayouts = new LinearLayout[20];
	TextView[] titleViews = new TextView[20];
	TextView[] valueViews = new TextView[20];
	TextView[] messageViews = new TextView[20];
	String[] ANM = new String[20];
	ImageView[] imageViews = new ImageView[20];
	int columnCount=0;

	WebView webView = null;
	int totalItems;
	String[] igp = new String[70];
	String[] rowValues = new String[20];
	String cachedJs;
	String searchJs = "";
	String searchJsId = "";
	String searchName;
	String pageImageIds;
	ProgressDialog mProgressDialog;
	String pageImageName = "";
	String imagePrefix;
	String imageSource = "";
	String[] imageNames;
	String downloadSource = "";
	String[] downloadUrls;
	String imagePath;
	int toDisplayIndex = 0;
	int nowIndex = 0;
	/**
	 * Stored in column a4 on insert and matched against a4 in getcnt, so duplicate checks apply
	 * per table value.
	 */
	String tableName = "dt2";
	String packageName;
	
	private EditText searchEdit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vmainfav);
		// The list must be built before the WebView loads, since onPageFinished sends
		// favoriteList.
		loadFavoriteList("all");

		initWebView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

/**
 * Stores the display size in pixels into viewWidth and viewHeight.
 */
void getpix(){
	 	DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        viewWidth = dm.widthPixels;
        viewHeight = dm.heightPixels;
}
   

   /**
    * Returns 1 when the path exists, whether file or directory, and 0 otherwise.
    */
   int fileExists(String sPath){
	   File fFile = new File(sPath);
	   if (fFile.exists()) {
	         return 1;
	        }
	   return 0;
   }
   
   /**
    * Returns 1 only when the path did not exist and mkdirs created it. An existing path or a
    * failed creation both give 0.
    */
   int createDirectory(String sPath){
	   int nresult = 0;
	   File fFolder = new File(sPath);
		  if (!fFolder.exists() && !fFolder.isDirectory()) {
		   if (fFolder.mkdirs()) {
				return 1;
		  }
	   }
	   return nresult;
   }
   
   /**
    * Every line, the last one included, is followed by "\n". Since textContent is cleared first, a
    * read error leaves it holding only the lines read before the failure.
    */
   void readTextFile(String sPath2){
	   textContent = "";
	   
		try{
		FileInputStream fis; 
		BufferedReader reader; 
		File file = new File(sPath2);
		fis = new FileInputStream(file); 
		reader = new BufferedReader(new InputStreamReader(fis)); 
		String line = reader.readLine(); 
		while(line != null){ 
			textContent = textContent + line + "\n" ; 
			line = reader.readLine(); 
		} 
		reader.close(); 
		} catch(Exception e){}
   }
   
   int getScreenSizeClass(){
	   int n2 = 0;
	   DisplayMetrics dm = new DisplayMetrics();
	   getWindowManager().getDefaultDisplay().getMetrics(dm);
       viewWidth = dm.widthPixels;
       viewHeight = dm.heightPixels;
       // Either orientation counts. For example, 1080x1920 or 1280x720 gives 2, while 800x480
       // matches no pair and gives 1.
       if ((viewWidth >=720 && viewHeight >= 1280) 
    		   || (viewWidth >=1280 && viewHeight >= 720) ||
    		   (viewWidth >=1024 && viewHeight >= 600) ||
    		   (viewWidth >=600 && viewHeight >= 1024)){
    	   n2 = 2;
    	   }else{
    		   n2 = 1;
    	   }
       
       return n2;
   }
   
   /**
    * Calls the page's getand function with the recognized text as its first argument and a fixed
    * label as the other two.
    */
   void sendValueToJs(String s1){
	String s2 = "android pass value";
	webView.loadUrl("javascript:getand('" + s1 + "','" + s2 + "','" + s2 + "')");
   }
   
   /**
    * Scans until the first char in the range and returns false for an empty string. For example, a
    * string whose third char is 0x4E2D stops at index 2.
    */
   boolean ischn(String sinput){
	   boolean ire = false;
	   for (int n = 0; n < sinput.length() ; n++) {
		   int sn = sinput.charAt(n);
		      // True as soon as one character falls in [0x4E00, 0x9FFF]; the upper bound is
		      // inclusive.
		      if (sn >= 0x4e00 && sn <= 0x9fff) {
		      ire = true;
					break;
				}
		 }
	   return ire;
   }
   
   void instbfav(String sidinput){
	   // Bridge methods run off the main thread, and WebView calls must happen on the UI thread,
	   // so the whole check-and-insert runs inside runOnUiThread.
	   runOnUiThread(new Runnable() { public void run() {
	   // A positive count means the id is already stored. The page then gets one message through
	   // gdfav, and a different message after a new insert.
	   if (getcnt(sidinput) > 0){
		   webView.loadUrl("javascript:gdfav('" + "已加入過最愛" + "')");
	   }else{
		   instb1(sidinput);
		   webView.loadUrl("javascript:gdfav('" + "成功加入最愛" + "')");
	   }
	   }});
   }
   
	void deltb(String sIds){
		String[] aIds = null;
		// Ids arrive from the page joined by "Z__X", the same separator favoriteList uses. An
		// input with no separator yields a single id.
		aIds = sIds.split("Z__X");
		for (int n = 0; n < aIds.length; n++){
			deltb1(aIds[n]);
		}
		
		// Reloads the list from the database after all deletes, then pushes it to the page so the
		// view matches the table.
		runOnUiThread(new Runnable() { public void run() {
		loadFavoriteList("all");
		webView.loadUrl("javascript:getfav('" + VMainhis.escapeJs(favoriteList) + "')");
		}});
	}
	
	public void deltb1(String sIds){
		try {
			database = openOrCreateDatabase(
					favoritesDbPath,
					SQLiteDatabase.OPEN_READWRITE, null);
			// Removes every tb1 row whose a3 equals the id exactly, without the trimming that
			// getcnt applies.
			database.delete("tb1",  "a3 = ?", new String[] {sIds});
		} catch (Exception messge) {
			messge.printStackTrace();
		} finally {
			// Runs whether or not the delete threw, so the file handle is released on failure too.
			if (database != null) database.close();
		}
	}

   void instb1(String sidinput)
	 {
	 try{
		    database = openOrCreateDatabase(favoritesDbPath, SQLiteDatabase.OPEN_READWRITE,null);
				ContentValues vals = new ContentValues();
				// The page sends only the drug number, so the names stay empty.
				vals.put("a1", "");
				vals.put("a2", "");
				vals.put("a3", sidinput);
				// Tags the row with tableName, which getcnt later requires to match unless a4 is
				// null or shorter than two characters.
				vals.put("a4", tableName);
				database.insert("tb1", null, vals); 
		    database.close();
		  } 
	 
		 catch(Exception ee){
              
         }
	 }	
   
   /**
    * Counts rows whose trimmed a3 equals the trimmed id and whose a4 equals tableName, is null, or
    * trims to fewer than two characters. For example, a row with a3 " 123 " and a4 "" counts for
    * sid "123".
    */
   int getcnt(String sid){
	   	String cmd = "";
		// Starts at "0", so a failed open or query makes the method return 0.
		String sr = "0";
				cmd = "SELECT  COUNT(*)  FROM tb1 where (trim(a3)=?" ;
				cmd = cmd  + " and (trim(a4) = ?";
				cmd = cmd  + " or length(trim(a4)) <2  " ;
				cmd = cmd  + " or a4 is null) " ;
				cmd = cmd  + ")";
				String[] args = new String[] {sid.trim(), tableName.trim()};
				
					   
				try{	 
				       database = openOrCreateDatabase(favoritesDbPath, SQLiteDatabase.OPEN_READWRITE,null);
					   Cursor cursor2 = database.rawQuery(cmd, args);
					   cursor2.moveToFirst();
					   // Reads only the first row, which for COUNT(*) is the single result row.
					   while (!cursor2.isAfterLast()){
						   sr = cursor2.getString(0);
						   break;
					   	   }				
					   cursor2.close();	
					   database.close();	
					} catch(Exception EE){
						
					}
				
	   return Integer.parseInt(sr);	   
   }
	
   
	void voicefun(){
		// Recognition starts only with an active connection. The result comes back to
		// onActivityResult under REQUEST_CODE.
		if (isConnected()){
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,  RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		startActivityForResult(intent, REQUEST_CODE);
		}else{
			Toast.makeText(getApplicationContext(), "Plese Connect to Internet", Toast.LENGTH_LONG).show();
		}
		
	}
	
	public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when no network is active, which the null check turns into false.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected());
    }
	
	
	void closeActivity(){
		finish();
	}
	
	private void initWebView() {
		webView = findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new MyWebChromeClient());
		final WebSettings webSettings = webView.getSettings();
	    webSettings.setJavaScriptEnabled(true);
	    webSettings.setAllowFileAccess(true);
	    webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY); 
        webView.setVerticalScrollBarEnabled(false);
	    // Exposes jsif to page scripts under the name "calland". Its startVideo method is the
	    // page's only way to trigger native actions.
	    webView.addJavascriptInterface(new jsif(this), "calland");
		webView.loadUrl("file:///android_asset/amfav.html");
		webView.setVisibility(View.VISIBLE);

	}
	

	// Builds the favorites list as "a1/a2K__Ja3" entries joined by "Z__X"
	void loadFavoriteList(String searchString){
		 favoriteList = "";
			int n2 = 0;
			int count = 0;
			String cmd = "SELECT  *  FROM tb1 order by a1";
			try{	 
				database = openOrCreateDatabase(favoritesDbPath, SQLiteDatabase.OPEN_READWRITE,null);
				searchName =searchString;
				Cursor cursor = database.rawQuery(cmd, null);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()){
					n2 = 0;

					// Clears slots 0 to 4 so that values from the previous row cannot leak into
					// this one.
					for (int n = 0; n <=4; n++){
						rowValues[n] = "";
						}
					
					// Reads columns 1 to 4 by position and skips column 0. n2 is reset each pass,
					// so a row is added only when the read of column 4 succeeds.
					for (int n = 1; n <=4; n++){	
					    n2 =0;
						try{
							rowValues[n] = cursor.getString(n).trim();
						n2 = 1;
						} catch (Exception ee){
							
						}
						}
					if (n2 == 1){
					String itemText;
					if (rowValues[4].length() > 0){
						itemText = rowValues[1] + "/" + rowValues[2];
					}else{
						itemText = rowValues[1] + "/" + rowValues[2];
					}
					// The first entry gets no leading separator. For example, rows (A,B,7) and
					// (C,D,9) give "A/BK__J7Z__XC/DK__J9".
					if (count == 0){
						favoriteList = itemText + "K__J" +  rowValues[3];
						count ++;
					}else{
						favoriteList = favoriteList + "Z__X" + itemText + "K__J" +  rowValues[3];
						count ++;
					}
					}
					cursor.moveToNext();
				}
				cursor.close();
				database.close();
			}catch (Exception ee){
			}	  	
		}
	 
	 
/**
 * Opens VMain2 with the drug name as "dname" and "4" as "frmii". This activity stays open
 * underneath.
 */
void nextv(String name2){
		Intent it = new Intent();
		it.setClass(VMainfav.this, VMain2.class);
		Bundle bundle = new Bundle();
    	bundle.putString("dname", name2);
    	bundle.putString("frmii","4"); 
    	it.putExtras(bundle);
		startActivity(it);
	}

	void nextvhome(String name2){
		ec2.gei = 0;
		Intent it = new Intent();
		it.setClass(VMainfav.this, VMain2.class);
		Bundle bundle = new Bundle();
    	bundle.putString("dname", name2);
    	bundle.putString("frmii","4"); 
    	it.putExtras(bundle);
		// Started for a result, so the reply "112" from VMain2 can close this screen as well.
		startActivityForResult(it, 111); 
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if (requestCode == 111 && resultCode== RESULT_OK ){
			String value = data.getStringExtra("result");
			// Any other result value leaves this screen open.
			if (value.equals("112")){
				finish();
			}
		}
		if (requestCode == REQUEST_CODE && resultCode== RESULT_OK ){
			matches_text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// Sends only the first candidate from the recognizer's list to the page.
			sendValueToJs(matches_text.get(0));
		}
		}
	
	
	public class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Runs after each page load, including reloads. The list is escaped before it is
			// placed inside the single-quoted JavaScript string.
			webView.loadUrl("javascript:getfav('" + VMainhis.escapeJs(favoriteList)  + "')");
			webView.setVisibility(View.VISIBLE);
		}
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// Shows page alerts as native dialogs. The result is confirmed right away, so the
			// script does not wait for the dialog to close.
			new AlertDialog.Builder(view.getContext()).setMessage(message)
					.setCancelable(true).show();
			result.confirm();
			return true;
		}
	}

	// -------------------
	public class jsif {
		private Activity activity;

		public jsif(Activity activity) {
			this.activity = activity;
		}

		/**
		 * Dispatches on t: 5 adds the id in string, 6 starts voice input, 11 closes, 12 opens the
		 * detail screen, and 13 deletes the "Z__X"-joined ids. Any other code only resets ec2.gei.
		 */
		@JavascriptInterface
		public void startVideo(String string, int t) {
			ec2.gei = 0;
			if (t == 5) {
				instbfav(string);
			}
			if (t == 6) {
				voicefun();
			}
			if (t == 11) {
				closeActivity();
			}
			if (t == 12) {
				nextvhome(string);
			}
			if (t == 13) {
				deltb(string);
			}

		}
	}
}
