/*
 * Hosts a bundled HTML page in a WebView and lets its script, through the "calland" bridge, close
 * the activity or open a numbered PDF. The page stays hidden until it finishes loading. Bridge
 * PDFs are copied from app assets into the pdf folder on external storage on first use, then
 * handed to an external viewer. nextpdf instead fetches a missing file over HTTPS in a background
 * task. That task writes to the path held in pdfpf, then opens the file or calls the page's
 * getjtoast function on failure.
 */
package com.vg.vmd7;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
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
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class VMain7 extends Activity {        
	private String sdph = Environment.getExternalStorageDirectory().toString();
	private String dfph = Environment.getExternalStorageDirectory()+"/";
	private String dfname = "drugi.zip";	
	private String dftxname = "ver3.txt";
	private String dfurl = "http://files.example/cnk/drugi.zip";
	private String dfurtx = "http://files.example/cnk/ver3.txt";
	String txp1 = sdph+"/dr3";
	String txp2 = txp1+"/db";
	String txpimg = txp1+"/img";
	/**
	 * Every PDF is read from and written here: asset copies, downloads and viewer launches all
	 * build txppdf plus "/" plus a file name.
	 */
	String txppdf = txp1+"/pdf";
	String txpstx = txppdf+"/20140716.txt";
	String dbver,pgver;		
	String txph = txp2+"/ver3.txt";
	String cusdb = txp2+"/cus.db";	
	String txchk="";
	String zipp = sdph+"/dr3/db/";
	String zipf = "drugi.zip";
	String fstin="0";Integer fsi=0;
	private String sdcn = Environment.getExternalStorageDirectory().toString();
	String dbp = "/dr3/db/";String imgp = "/dr3/img"; 	
	private String dbname = "drug7.db";
	private String drugdb = sdcn+dbp+dbname;
	private String dbph = sdcn+dbp+dbname;
	private String imgw = sdcn+imgp;
	private String pdff = Environment.getExternalStorageDirectory()+"/tt.pdf";
	private SQLiteDatabase db = null;
	private EditText eda;TableLayout tl,t2;TableRow tr,tr2;
	LinearLayout trL[] = new LinearLayout[20];
	TextView TN[] = new TextView[20],TV[] = new TextView[20];
	TextView[] TMSG = new TextView[20];
	String ANM[] = new String[20];
	ImageView[] IMV = new ImageView[20];ArrayList<String> matches_text;
	int c2=0;WebView wv=null;int vw,vh;String[] imgar,dwnar;
	String toj,cajs;String[] igp=new String[70];int toti;
	String sphstr,imgpf,imgpp,pdfpf,sname;String pimgidstr;
	ProgressDialog mProgressDialog;String pcknm;String[] aas= new String[20];
	String ssjs="",ssjsid="",cpdfnm,pimgnm="",imgss="",dwnss="";	
	int todi=0,nowi=0;
	String tbname="dt2";		
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vmain7);
        initWebView();                
    } 
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    void getpix(){
    	DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);		
		vw=dm.widthPixels;vh=dm.heightPixels;
    }
    /**
     * Returns 1 if anything exists at the path, file or directory, else 0; callers compare against
     * 0 to decide whether to fetch or copy.
     */
    int fileExists(String pfn){
		File f = new File(pfn);
		if(f.exists()){
			return 1;
		} else {
			return 0;
		}		
	}
    /**
     * Returns 1 only when the path did not exist and mkdirs created it with any missing parents;
     * an existing path yields 0 too, so 0 does not mean failure alone.
     */
    int createDirectory(String fdrn){
		File mdir = new File(fdrn);
		if((mdir.exists()==false)&&(mdir.isDirectory()==false)){
			if(mdir.mkdirs()){
				return 1;
			} else {
				return 0;
			}
		} else {
			return 0;
		}		
	}
    /**
     * txchk is reset first and gets each line plus a newline, so on a missing or unreadable file
     * it stays empty or keeps the lines read before the error.
     */
    void readTextFile(String pfnm){txchk="";
		try {
		    File myFile = new File(pfnm);
		    FileInputStream fIn = new FileInputStream(myFile);
		    BufferedReader myReader = new BufferedReader( new InputStreamReader(fIn) );		 
		    String aDataRow;
		    while ((aDataRow = myReader.readLine()) != null) {		 
		    	txchk+=aDataRow+"\n";
		    }
		    myReader.close();		 
		} catch ( Exception e ) {
		    
		}
	}
    
    /**
     * Returns 2 when the display is at least 720x1280 or 1024x600 in either orientation, else 1:
     * 800x480 gives 1, 600x1024 gives 2. Also stores the size in vw and vh, as getpix does.
     */
    int getScreenSizeClass(){
    	DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);		
		vw=dm.widthPixels;vh=dm.heightPixels;		
		if(((vw>=720)&&(vh>=1280))||
				((vw>=1280)&&(vh>=720))||
				((vw>=1024)&&(vh>=600))||
				((vw>=600)&&(vh>=1024))){
			return 2;
		} else {
			return 1;
		}		
	}

	/**
	 * True as soon as one char has a value from 19968 to 40959 inclusive; an empty string gives
	 * false. Tests UTF-16 chars, so a surrogate pair is checked as two halves.
	 */
	boolean ischn(String edx){
		boolean rtb=false;
		for(int i = 0; i < edx.length(); i++) { 
		    int ch = edx.charAt(i);
		    if((ch >= 19968) && (ch <= 40959)) {
		    	rtb=true;
		    	break;
		    }		    
		}	
		return rtb;
	}

    /**
     * With no active network, getActiveNetworkInfo returns null and the result is false.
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
    void nextv(String finp){
    }
    void closeActivity(){this.finish();}
    /**
     * JavaScript and file access are enabled for the asset page; the view is hidden here and shown
     * by onPageFinished.
     */
    private void initWebView(){
    	wv = findViewById(R.id.webview);
    	wv.getSettings().setJavaScriptEnabled(true);
    	wv.getSettings().setBuiltInZoomControls(true);
    	wv.setWebViewClient(new MyWebViewClient());   
        wv.setWebChromeClient(new MyWebChromeClient());
        final WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        // Exposes jsif to page script as window.calland; only its @JavascriptInterface methods are
        // callable.
        wv.addJavascriptInterface(new jsif(this), "calland");
        wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        wv.setVerticalScrollBarEnabled(false);//not show right bar        
        wv.loadUrl("file:///android_asset/am7.html"); 
        wv.setVisibility(WebView.INVISIBLE);                
    }
    void showWebView(){        
        wv.setVisibility(WebView.VISIBLE);
    }
    /**
     * Takes a bare id, so "x12" looks for x12.pdf; if missing, downpdf downloads and then opens
     * it, otherwise it opens at once.
     */
    void nextpdf(String idname){
    	cpdfnm=idname+".pdf";
    	if(fileExists(txppdf+"/"+cpdfnm)==0){
    		downpdf(cpdfnm);
    	} else {
    		openpdfys(txppdf+"/"+cpdfnm);
    	}
    }
    /**
     * A missing file does nothing, and with no app able to view PDFs the exception is swallowed,
     * so nothing visible happens either way.
     */
    void openpdfys(String fnm){    	  
	      File pdfFile = new File(fnm);              
	      if(pdfFile.exists()){ //open the pdf with an external viewer              
	    	  Uri path = Uri.fromFile(pdfFile); 
	    	  Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
	    	  pdfIntent.setDataAndType(path, "application/pdf");
	    	  pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);                   
	    	  try{
	    		  startActivity(pdfIntent);                  
	    		  }                  
	    	  catch(ActivityNotFoundException e){}             
	     }
    }
    /**
     * pdfpf must be set before execute, because the task writes to and later opens that field
     * rather than a value passed to it.
     */
    void downpdf(String pdfnm){
    	pdfpf=txppdf+"/"+pdfnm;
    	DownloadTaskpdf downloadTask3 = new DownloadTaskpdf(this); 
    	String baseUrl = "https://pharm.example/rx/";
    	downloadTask3.execute(baseUrl+pdfnm);

    }   
    /**
     * Maps a number string to an asset name: 1 to 6 give a1_1.pdf to a1_6.pdf, higher values
     * subtract 6, so 9 gives a2_3.pdf. A non-numeric string makes parseInt throw. If the copy
     * fails, openpdfys finds no file and does nothing.
     */
    void flpdf(String pds){    	
    	String pdfr;
    	String pdfs;
    	int pfi=Integer.parseInt(pds);
    	if(pfi<=6){
    		pdfr="a1_"+pds+".pdf";
    	} else {
    		int pti=pfi-6;
    		pdfr="a2_"+pti+".pdf";
    	}
    	pdfs=txppdf+"/"+pdfr;
    	if(fileExists(pdfs)==0){
    		copyAssets(pdfr);
    	}
    	openpdfys(pdfs);
    }
    /**
     * Writes the asset to a same-named file in the PDF folder, which must already exist since
     * nothing here creates it; any IOException is swallowed.
     */
    private  void copyAssets(String fnm) {
    	AssetManager assetManager = getAssets();
    	try {
    	    InputStream in = assetManager.open(fnm);
    	    File outFile = new File(txppdf,fnm);
    	    OutputStream out = new FileOutputStream(outFile);
    	    copyFile(in, out);
    	    in.close();
    	    out.flush();
			out.close();
    	   } catch(IOException e) { }
    	}
    /**
     * Copies in 1 KB chunks until read returns -1; closing both streams is left to the caller.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while((read = in.read(buffer)) != -1){
		  out.write(buffer, 0, read);
		}
	}
   public class jsif {
		private Activity activity;public jsif(Activity activity) {this.activity = activity;}		
	        @JavascriptInterface
	        public void startVideo(String finp,int inpi) {		        	    	
	        	if(inpi==11){
	        		closeActivity();
	        	}
		        if(inpi==16){flpdf(""+finp);}
		}
	}	
    public class MyWebViewClient extends WebViewClient{     	  	    	
    	 @Override
		  public void onPageStarted(WebView view, String url, Bitmap favicon){
		    super.onPageStarted(view, url, favicon);
		  }
    	@Override
		 	public boolean shouldOverrideUrlLoading(WebView view, String url) {	
				if (url != null && url.startsWith("file:///android_asset/") && !url.contains("..")) {
					view.loadUrl(url);
					return true;
				}
				Uri target = Uri.parse(url);
				String scheme = target.getScheme();
				if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, target));
					} catch (ActivityNotFoundException e) { }
				}
				return true;
				}		     
		 /**
		  * Runs after every page load, including asset links followed in place, and reveals the
		  * view hidden by initWebView.
		  */
		 public void onPageFinished(WebView view, String url){
			 super.onPageFinished(view, url);
			 showWebView();
		     }    	    
    	}
    private class MyWebChromeClient extends WebChromeClient {
		  @Override
		  public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		   new AlertDialog.Builder(view.getContext())
		             .setMessage(message)
		             .setCancelable(true)
		             .show();
		             result.confirm();
		             return true;
		            }
		 }
    /**
     * doInBackground returns null on success or cancellation and an error string otherwise, and
     * onPostExecute uses that to choose between opening the file and notifying the page.
     */
    private class DownloadTaskpdf extends AsyncTask<String, Integer, String> {
		private Context context;
		public DownloadTaskpdf(Context context) {
			this.context = context;
		}
		@Override
		protected String doInBackground(String... sUrl) {
			InputStream input = null; OutputStream output = null;
			HttpURLConnection connection = null;
			try {
				URL url = new URL(sUrl[0]);                
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();
				// Any non-200 reply is reported as an error string before an output file is
				// created.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return "Server returned HTTP " + connection.getResponseCode()
							+ " " + connection.getResponseMessage();
				}
				input = connection.getInputStream();
				output = new FileOutputStream(pdfpf);
				byte data[] = new byte[4096];long total = 0;int count;
				while ((count = input.read(data)) != -1) {
					// On cancel the partly written file is left in place; AsyncTask then calls
					// onCancelled, not onPostExecute.
					if (isCancelled()) {
						input.close();
						return null;
					}
					total += count;					
					output.write(data, 0, count);
				}
			} catch (Exception e) {
				// Deleting the partial file lets a later nextpdf see it as missing and download
				// again.
				new File(pdfpf).delete();
				return e.toString();
			} finally {
				try {
					if (output != null)
					output.close();
					if (input != null)
					input.close();
				} catch (IOException ignored) {
				}
				if (connection != null)
				connection.disconnect();
			}
			return null;
		}		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();			       
		}	     
	    @Override
		protected void onPostExecute(String result) {			
			if (result != null){
				// The page gets a fixed notice, not the error text held in result.
				wv.loadUrl("javascript:getjtoast('"+"!!無此藥訊資料!!"+"')");}
			else{
	    	openpdfys(pdfpf);
			}
		}    
	}
}
