/*
 * Hosts a full-screen WebView that loads the bundled am2cmp.html page and lets that page save and
 * read back one text value through a JavaScript bridge. onCreate first restores the value from
 * fz2.txt in the dr3/db folder into ec2.dtfz2. It then builds the WebView, which stays hidden
 * until a page finishes loading. The page calls calland.startVideo with a code: 18 saves its text
 * to memory and to the file, 19 pushes the stored text back into the page's anfz2 function through
 * a javascript: URL, and 11 closes the activity. The remaining helpers cover files, screen size
 * and connectivity.
 */
package com.vg.vmd7;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class VMainc2cmp extends Activity {
	TableRow tr, tr2;
	TableLayout tl, t2;
	int vw, vh, c2;
	private String sdph = Environment.getExternalStorageDirectory().toString();
	private String dfph = Environment.getExternalStorageDirectory() + "/";
	private String pdff = Environment.getExternalStorageDirectory() + "/tt.pdf";
	
	private EditText eda;
	String[] dwnar, imgar;
	String sname;
	int toti;
	LinearLayout[] trL = new LinearLayout[20];
	TextView[] TN = new TextView[20];
	TextView[] TV = new TextView[20];
	TextView[] TMSG = new TextView[20];
	String[] ANM = new String[20];
	ImageView[] IMV = new ImageView[20];
	private SQLiteDatabase db = null;
	String pimgidstr;
	String[] igp = new String[70];
	String[] aas = new String[20];
	ArrayList<String> matches_text;
	ProgressDialog mProgressDialog;
	private String sdcn = Environment.getExternalStorageDirectory().toString();
	String dbp = "/dr3/db/";
	String imgp = "/dr3/img";
	private String dbname ="drug7.db";
	private String drugdb= sdcn + dbp + dbname;
	private String dbph= sdcn + dbp + dbname;
	private String imgw= sdcn + imgp;
	  
	/**
	 * Path chain built when the activity object is created, from the external-storage root: dr3,
	 * then dr3/db. The fz2.txt file in dr3/db holds the page's saved value, and dr3/db is also the
	 * WebView database path.
	 */
	String txp1 = sdph+"/dr3";
    String txp2 = txp1+"/db";
    String txpimg = txp1+"/img";
    String txppdf = txp1+"/pdf";
    String txpstx = txppdf+"/20140716.txt";
    String txfz2 = txp2+ "/fz2.txt";
    String txph = txp2 + "/ver3.txt";
    String cusdb = txp2 + "/cus.db";
    
    String txchk="";
    String zipp= sdph + "/dr3/db/";
    String zipf= "drugi.zip";	
 private String dfname ="drugi.zip";
 private String dftxname ="ver3.txt"; 
 private String dfurl = "http://downloads.example/cnk/drugi.zip"; 
 private String dfurtx = "http://downloads.example/cnk/ver3.txt"; 
    String fstin ="0";
    Integer fsi =0;
String ssjs ="";
String ssjsid ="";
String pimgnm ="";//img name
String dwnss="";
        String imgss="";  
        int todi, nowi;
        String tbname = "dt2";
        String dbver, pgver;

        WebView wv = null;
        String imgpf, imgpp;   
         String cpdfnm, pdfpf, pcknm;
         String cajs;

 	String sphstr,toj;

         @Override
         protected void onCreate(Bundle savedInstanceState) {
                 super.onCreate(savedInstanceState);

                 setContentView(R.layout.vmainc2cmp);

                 // Read before initWebView starts the page load, so anfz2 already sees the stored value
                 // when the page calls it.
                 ec2.dtfz2 = readFirstLine(txfz2); 
                 
                 initWebView();
                
                 
         }

         @Override
         public boolean onCreateOptionsMenu(Menu menu) {
             return true;
         }
         

 	
     	/**
     	 * Stores the current display size in pixels into vw and vh without returning anything.
     	 */
     	void getpix(){
    		DisplayMetrics dm = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(dm);
	        vw = dm.widthPixels;
	        vh = dm.heightPixels;
     	}

     	/**
     	 * Returns 1 when anything exists at the path, whether a file or a directory, and 0
     	 * otherwise, so callers compare with 1 instead of testing a boolean.
     	 */
     	int fileExists(String pfn){
			File f = new File(pfn);
    		if(f.exists()){ return 1; }else{ return 0;}
    	}
     	
		
     	/**
     	 * Returns 1 only when the directory was absent and mkdirs created it along with any
     	 * missing parents. An existing directory and a failed creation both return 0, so 0 does
     	 * not by itself mean failure.
     	 */
     	int createDirectory(String fdrn){
     	     File mdir = new File(fdrn);
     	     if(!mdir.exists() && !mdir.isDirectory()){
     	      if(mdir.mkdirs()){ return 1;}
     	           else{ return 0; 	     	          
     	           }
     	     }     
     	    return 0;         
     	 }

     		/**
     		 * Loads the whole file into txchk with a newline after every line, so a file with
     		 * lines "a" and "b" gives "a\nb\n". txchk is cleared first. A read error is swallowed,
     		 * and txchk keeps whatever lines were read before it.
     		 */
     		void readTextFile(String pfnm) {
     			txchk="";  	
     			try {
     				File myFile = new File(pfnm);
     				FileInputStream fIn = new FileInputStream(myFile);
     				BufferedReader myReader = new BufferedReader(
     				new InputStreamReader(fIn));
     				String aDataRow = "";
     				while ((aDataRow = myReader.readLine()) != null) {
     				   txchk +=  aDataRow + "\n";
     				}
     				myReader.close();
     			 } catch (Exception e) {
     			}
     		}	 

 			// 2 for large screens, 1 otherwise
 			int getScreenSizeClass(){
 				DisplayMetrics dm = new DisplayMetrics();
 		        getWindowManager().getDefaultDisplay().getMetrics(dm);
 		        vw = dm.widthPixels;
 		        vh = dm.heightPixels;
 		        // Both orientations are listed, so 1080 x 1920 and 1920 x 1080 each give 2, while
 		        // 480 x 800 matches none of the four tests and gives 1. vw and vh are overwritten
 		        // as a side effect.
 		        if( (vw >= 720 && vh >= 1280) || (vw >= 1280 && vh >= 720)
 		            || (vw >= 1024 && vh >= 600) || (vw >= 600 && vh >= 1024)){
 		          return 2;
 		        }      
 		        return 1;
 		}
 	
 		// true if the text contains a CJK ideograph
 		boolean ischn(String edx){
 			boolean rtb=false;
 			for (int i= 0; i<edx.length(); i++) {
 	            int c = edx.charAt(i);
 	            if (c >= 19968 && c <= 40959) { 
 	            	rtb= true;
 	            	break;
 	            }                 
 	        }
 			return rtb;			
 		}
 		
 		public boolean isConnected(){
            ConnectivityManager cm =
                    (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo net = cm.getActiveNetworkInfo();           
            // True only when an active network exists and is both available and connected; with no
            // active network the result is false.
            if (net!=null && net.isAvailable() && net.isConnected()) {
                return true;
            } else {
                return false;
            }            
        }   
 
 	/**
 	 * The argument is not used. The page always receives the stored ec2.dtfz2 value, escaped so it
 	 * can sit inside the single-quoted JavaScript string literal.
 	 */
 	void anfz2(String finp){
 		wv.loadUrl("javascript:anfz2('"+jsesc(ec2.dtfz2.toString())+"')");
 	  }

 	private String jsesc(String s){
 		StringBuilder sb = new StringBuilder();
 		for (int i = 0; i < s.length(); i++) {
 			char c = s.charAt(i);
 			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
 				sb.append(c);
 			} else {
 				String h = Integer.toHexString(c);
 				sb.append("\\u");
 				for (int k = h.length(); k < 4; k++) {
 					sb.append('0');
 				}
 				sb.append(h);
 			}
 		}
 		return sb.toString();
 	}
 	  
 	void nextv(String finp){

	}
 
 	void closeActivity(){
 		
 		finish();
 	}
 
 	/**
 	 * The bridge object is registered as calland before loadUrl, so the page's scripts can reach
 	 * it from the first load.
 	 */
 	private void initWebView(){
         	wv = findViewById(R.id.webview);
         	wv.getSettings().setJavaScriptEnabled(true);
         	wv.getSettings().setBuiltInZoomControls(true);
         	wv.setWebViewClient(new MyWebViewClient());
         	wv.setWebChromeClient(new MyWebChromeClient());
         	
         	WebSettings websetting = wv.getSettings();        	
         	websetting.setJavaScriptEnabled(true);       
         	websetting.setAllowFileAccess(true);
         	websetting.setDomStorageEnabled(true);
         	websetting.setDatabaseEnabled(true);
         	// WebView databases are kept in the dr3/db folder, beside fz2.txt.
         	websetting.setDatabasePath(txp2+"/");            	

         	wv.addJavascriptInterface(new jsif(this), "calland"); 
         	wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
         	wv.setVerticalScrollBarEnabled(false);
         	wv.loadUrl("file:///android_asset/am2cmp.html");
         	// hidden until the page has finished loading
         	wv.setVisibility(WebView.INVISIBLE);
            
 	}
     
 	void showWebView(){
 		 // called from onPageFinished, so it runs again on every page load, which is harmless
 		 wv.setVisibility(WebView.VISIBLE);
 	}

 	public class MyWebViewClient extends WebViewClient {
         	@Override
         	public void onPageStarted(WebView view, String url, Bitmap favicon) {
             		super.onPageStarted(view, url, favicon);
         	}

         	/**
         	 * Every link the page follows is loaded in this same WebView. Returning true tells the
         	 * WebView the load is already handled, so no other app is asked to open it.
         	 */
         	@Override
         	public boolean shouldOverrideUrlLoading(WebView view, String url) {
             		view.loadUrl(url);
             		return true;
         	}

         	@Override
         	public void onPageFinished(WebView view, String url) {
             		super.onPageFinished(view, url);
             		showWebView();
         	}
     }
     
 	private class MyWebChromeClient extends WebChromeClient {
 	        @Override
 	        public boolean onJsAlert(WebView view, String url, String message,
 	                final JsResult result) {

 	                // The page's alert() text is shown in a native dialog. The JsResult is
 	                // confirmed at once, so the script resumes without waiting for the user to
 	                // dismiss the dialog.
 	                new AlertDialog.Builder(view.getContext())
 	                        .setMessage(message)
 	                        .setCancelable(true)
 	                        .show();
 	                result.confirm();
 	                return true;
 	        }
 	}
     	
 	
 	@Override
 	public boolean onKeyDown(int keyCode, KeyEvent event) {
 		// Back first steps through the WebView's history. Only when no history is left does the
 		// default handling run, which finishes the activity.
 		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {
 			wv.goBack();
 			return true;
 		}
 		return super.onKeyDown(keyCode, event);
 	}
 	
 	public class jsif {
 		private Activity activity;
 		public jsif(Activity activity) { 
 		      this.activity = activity;
 		    } 

 		@JavascriptInterface
 		public void startVideo(String finp,int inpi) { 
 			if(inpi==11){closeActivity();}
 			if(inpi==18){wrfz(finp);}
 			if(inpi==19){anfz2(finp);}
 		}
 		
 	}

     	
     	void wrfz(String fz){
     		// The in-memory copy is updated before the file, so a later code 19 sees the new text
     		// even if the write fails. The file copy is what onCreate restores next time, and only
     		// its first line is read back.
     		ec2.dtfz2 = fz;    		
     		writeTextFile(txfz2,fz);
     	}
     	
     	/**
     	 * Replaces the file's contents with txdata in the platform default charset;
     	 * FileOutputStream truncates any existing file. The parent folder must already exist,
     	 * because nothing here creates it. Any I/O error is silently dropped.
     	 */
     	void writeTextFile(String pfn,String txdata){   	
        		try{
            		File myFile = new File(pfn);
            		myFile.createNewFile();
            		FileOutputStream fOut = new FileOutputStream(myFile);
            		OutputStreamWriter myOutWriter =
            		                                new OutputStreamWriter(fOut);
            		myOutWriter.append(txdata);
            		myOutWriter.close();
            		fOut.close();
        		} catch (Exception e) {
        		}
        	
        	} 	

     	// first line of the file, or "18" if missing
     	String readFirstLine (String pfnm) {
     			// Reads at most one line. A missing file, an empty file and a read error all
     			// return the default.
     			String pfz="18"; 
     			if(fileExists(pfnm)==1){
     				try {
     					File myFile = new File(pfnm);
     					FileInputStream fIn = new FileInputStream(myFile);
     					BufferedReader myReader = new BufferedReader(
     					new InputStreamReader(fIn));
     					String aDataRow = "";
     					if ((aDataRow = myReader.readLine()) != null) {
     					   	pfz =  aDataRow;
     					}
     					myReader.close();
     				} catch (Exception e) {
     				}
     			}    		
     			return pfz;
     	}     
}
