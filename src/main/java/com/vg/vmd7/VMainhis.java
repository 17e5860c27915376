/*
 * Shows a history list kept in the tb1 table of an SQLite file on external storage, inside an HTML
 * page in a WebView. On creation it trims the table to the 30 newest rows by a5 and builds one
 * delimited string from the remaining rows. When the page finishes loading, that string is handed
 * to the page's gethis function. The page calls back through the "calland" bridge to close the
 * screen, open an entry in VMain2 or delete entries, after which the string is rebuilt and pushed
 * again. Each method that touches the file reassigns the shared database field and closes it
 * itself.
 */
package com.vg.vmd7;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class VMainhis extends Activity {


	private static final int REQUEST_CODE = 1234;
	String cajs,dbver,sname;
	String []dwnar,imgar;
	private EditText eda;
	String imgpf,imgpp;
	ProgressDialog mProgressDialog;
	ArrayList<String> matches_text;
	String pgver;
	String pcknm,pimgidstr; 
	String sphstr;
	TableLayout historyTable2,historyTable;
	String historyList;
	int toti;
	TableRow historyRow,historyRow2;
	int viewWidth,viewHeight;
	
	private String sdph = Environment.getExternalStorageDirectory()
			.toString(); 	   
	private String dfph = Environment.getExternalStorageDirectory()
			+ "/"; 
	private String dfname = "drugi.zip";
	private String dftxname = "ver3.txt";
	private String dfurl = "http://files.example/cnk/drugi.zip";
	private String dfurtx = "http://files.example/cnk/ver3.txt";
	String txp1 = sdph + "/dr3"; 
	String txp2 = txp1 + "/db";
	String txpimg = txp1 + "/img";
	String txppdf = txp1 + "/pdf";
	String txpstx = txppdf + "/20140716.txt";
	String txph = txp2 + "/ver3.txt";
	String cusdb = txp2 + "/cus7.db";
	/**
	 * History database file; every table access in this class goes to its tb1 table.
	 */
	String cushis = txp2 + "/cushis.db";
	String txchk = "";
	String zipp = sdph + "/dr3/db/";
	String zipf = "drugi.zip";
	String fstin = "0";
	Integer fsi = 0;
	private String sdcn = Environment.getExternalStorageDirectory()
			.toString(); 
	String dbp = "/dr3/db/";
	String imgp =  "/dr3/img";
	private String dbname = "drug7.db";
	private String drugdb = sdcn + dbp + dbname;
	private String dbph = sdcn + dbp + dbname; 
	private String imgw =  sdcn + imgp; 
	private String pdff = Environment
			.getExternalStorageDirectory() + "/tt.pdf";
	
	private SQLiteDatabase database = null;
	
	LinearLayout [] rowLayouts = new LinearLayout [20];
	TextView [] 
	titleViews = new TextView [20],valueViews = new TextView [20],messageViews = new TextView [20];
	String [] ANM = new String [20];
	ImageView [] imageViews = new ImageView [20];
	int colCount =0;
	WebView webView = null;
	String [] igp = new String[70];
	/**
	 * Scratch row buffer for loadHistory; only slots 0 to 4 are used, and slot 0 stays empty.
	 */
	String[] rowValues = new String[20];
	String searchJs = "";
	String ssjsid =  "";
	String pageImageName = "";
	String imgss = "";
	String downloadState = "";
	int todi = 0,nowi = 0;
	
    String tbname = "dt2";
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vmainfav);
	
		// Trimming runs before loading, so the list built next holds at most 30 rows.
		deltb30();
		
		// Sets historyList before the page can finish loading, because onPageFinished passes it to
		// escapeJs, which cannot take the initial null.
		loadHistory("all");
		initWebView();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Stores the display size in pixels in viewWidth and viewHeight.
	 */
	void getpix() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		viewWidth = dm.widthPixels;
		viewHeight = dm.heightPixels;
	}

	/**
	 * Returns 1 if anything exists at the path, whether file or directory, else 0.
	 */
	int fileExists(String pfn) {
		File f = new File(pfn);

		if (f.exists()) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Returns 1 only when this call created the directory; an existing path or a failed mkdirs
	 * both give 0.
	 */
	int createDirectory(String fdrn) {
		File mdir = new File(fdrn);
		if (mdir.exists() || mdir.isDirectory()) {
			return 0;
		} else {
			if (mdir.mkdirs()) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Leaves the file text in txchk with a newline after every line, so a file "a", "b" gives
	 * "a\nb\n"; on a read error txchk keeps the lines read so far.
	 */
	void readTextFile(String pfnm) {
		txchk = "";
		try {
			File myFile = new File(pfnm);
			FileInputStream fIn = new FileInputStream(myFile);
			BufferedReader myReader = new BufferedReader(
					new InputStreamReader(fIn));
			String aDataRow = "";
			while ((aDataRow = myReader.readLine()) != null) {
				txchk += aDataRow + "\n";
			}
			myReader.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns 2 for displays at least 720x1280 or 1024x600 in either orientation, else 1; for
	 * example 800x480 matches no pair and gives 1, while 600x1024 gives 2.
	 */
	int getScreenSizeClass() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		viewWidth = dm.widthPixels;
		viewHeight = dm.heightPixels;

		if ((viewWidth >= 720 && viewHeight >= 1280)
				|| (viewWidth >= 1280 && viewHeight >= 720)
				|| (viewWidth >= 1024 && viewHeight >= 600)
				|| (viewWidth >= 600 && viewHeight >= 1024)) {
			return 2;
		} else {
			return 1;
		}
	}

	// true if the text contains a CJK ideograph
	boolean ischn(String edx) {
		boolean rtb = false;
		for (int i = 0; i < edx.length(); i++) {
			int c = edx.charAt(i);
			// charAt yields UTF-16 units, so only characters in this one block count; an empty
			// string returns false.
			if (c >= 0x4E00 && c <= 0x9FFF) {
				rtb = true;
				break;
			}
		}
		return rtb;
	}
	
	/**
	 * idstr holds a3 ids joined by "Z__X", so "7Z__X9" deletes the rows with a3 "7" and "9", each
	 * in its own open and close.
	 */
	void deltb(String idstr){
	   String dels[] = idstr.split("Z__X");
	   for(int k=0;k<dels.length;k++){
		   deltb1(dels[k]);   
	   }
		// Bridge calls arrive off the UI thread, and WebView methods must run on it, so the
		// rebuild and push are posted there.
		runOnUiThread(new Runnable() { public void run() {
		loadHistory("all");
		webView.loadUrl("javascript:gethis('" + escapeJs(historyList) + "')");
		}});
	}

	// escapes text for use inside a single-quoted JavaScript string
	static String escapeJs(String text) {
		// Backslashes are doubled first so the backslashes added before quotes are not doubled
		// again; it's becomes it\'s.
		return text.replace("\\", "\\\\").replace("'", "\\'");
	}
	
	/**
	 * Deletes the tb1 rows whose a3 equals idstr; errors are printed and ignored.
	 */
	public void deltb1(String idstr) {
		try {
			database = openOrCreateDatabase(cushis, MODE_PRIVATE,
					null);
			database.delete("tb1", "a3 = ?", new String[] { idstr });

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) database.close();
		} 
	}

	// keeps only the 30 most recent history entries
	public void deltb30() {
		try {
			database = openOrCreateDatabase(cushis, MODE_PRIVATE,
					null);
			// The subquery takes the a3 values of the 30 rows with the largest a5, and every row
			// whose a3 is not among them is deleted; with distinct a3 values, 45 rows leave 30.
			database.delete("tb1", "a3 not in (SELECT  a3 from tb1 order by a5 desc limit 30 )", null);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
			}
		}

	}
	
	/**
	 * True only when an active network exists and reports itself both available and connected.
	 */
	public boolean isConnected(){
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo net = cm.getActiveNetworkInfo();
	    if (net!=null && net.isAvailable() && net.isConnected()) {
	        return true;
	    } else {
	        return false;  
	    }
	}
	
	/**
	 * Opens VMain2 for the named entry with frmii "4" and expects no result.
	 */
	void nextv(String finp){
		Intent intent = new Intent();
		intent.setClass(VMainhis.this, VMain2.class);						
		Bundle bundle = new Bundle();
		bundle.putString("dname", finp);
		bundle.putString("frmii", "4");
		intent.putExtras(bundle);    		
		startActivity(intent);
	}
	
	void closeActivity(){
		finish();
	}

	/**
	 * Enables JavaScript and file access, registers the bridge, then loads the history page from
	 * the app assets.
	 */
	private void initWebView() {
		webView = findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new MyWebChromeClient());
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setVerticalScrollBarEnabled(false);
		// The page's script reaches jsif as the global object "calland".
		webView.addJavascriptInterface(new jsif(this), "calland");
		webView.loadUrl("file:///android_asset/amhis.html");
		webView.setVisibility(View.VISIBLE);
	}

	public class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link loads in this same WebView instead of leaving the app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// Runs after every page load, including navigations, and pushes the current history
			// string each time.
			webView.loadUrl("javascript:gethis('" + escapeJs(historyList) + "')");
			webView.setVisibility(View.VISIBLE);

		}
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			// Shows the alert natively and confirms at once, so the page's script does not wait
			// for the dialog to close.
			new AlertDialog.Builder(view.getContext()).setMessage(message)
					.setCancelable(true).show();
			result.confirm();

			return true;
		}
	}

	public class jsif {
		private Activity activity;

		public jsif(Activity activity) {
			this.activity = activity;
		}

		// 11: close, 12: open entry, 13: delete entries
		@JavascriptInterface
		public void startVideo(String finp,int inpi) {
			ec2.gei =0;
			if(inpi==11){
				closeActivity();
			}
			if(inpi==12){
				nextvhome(finp);
			}
			if(inpi==13){
				deltb(finp);
			}
			
		}
	}
	
	/**
	 * Same request as nextv, but it waits for a result under request code 111.
	 */
	void nextvhome(String finp){
		ec2.gei =0;
		Intent intent = new Intent();
		intent.setClass(VMainhis.this, VMain2.class);						
		Bundle bundle = new Bundle();
		bundle.putString("dname", finp);
		bundle.putString("frmii", "4");
		intent.putExtras(bundle);    		
		startActivityForResult(intent, 111);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When VMain2 returns RESULT_OK with result "112", this screen closes too.
		if(requestCode==111&&resultCode==RESULT_OK){
			if(data.getStringExtra("result").equals("112")){
				finish();
			}
			}
	}
	
	
	
	
	// builds "col1/col2K__Jcol3" entries joined by "Z__X", newest first
	void loadHistory(String inps){
    	// If the table is empty or the query fails, historyList stays "" or keeps the entries
    	// built before the failure.
    	historyList = "";
    	try {
		database = openOrCreateDatabase(
				cushis,
				MODE_PRIVATE, null);
		// inps is only stored in sname; the query below always reads every row.
		sname = inps;
		String sqls = "SELECT  *  FROM tb1 order by a5 desc";
		
		Cursor csr = database.rawQuery(sqls, null);
		csr.moveToFirst();
		boolean pok;
		int k;
		k=0;
		while (!csr.isAfterLast()) {
			for (int ki = 0; ki <= 4; ki++) {
				rowValues[ki] = "";
			}
			pok = false;
			// After this loop pok reflects only column 4; a null there makes trim throw and the
			// row is skipped, while a failure in columns 1 to 3 leaves "" in that slot.
			for (int jsi1 = 1; jsi1 <= 4; jsi1++) {
				pok = false;
				try {
				rowValues[jsi1] = csr.getString(jsi1).trim();
				pok = true;
				} catch (Exception exx) {}
			}
			if (pok == true) {
				String tih;
				// Either branch yields col1/col2, so column 4 only decides whether the row is
				// kept.
				if (rowValues[4].length() > 0) {
					tih = rowValues[1]+"/"+rowValues[2];
				} else {
					tih = rowValues[1]+"/"+rowValues[2];
				}
				// Rows (a, b, id1) and (c, d, id2) give "a/bK__Jid1Z__Xc/dK__Jid2".
				if(k==0){
					historyList = tih+"K__J"+rowValues[3];
					k=k+1;
				}else{
					historyList += "Z__X"+tih+"K__J"+rowValues[3];
					k=k+1;
				}
				
			}
			csr.moveToNext();
		}
		csr.close();
		database.close();
    	} catch(Exception exx) {}
    	
    }
	
}
