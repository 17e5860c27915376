/*
 * Hosts a WebView page loaded from the app assets that calls back into Java through the object
 * exposed as "calland". Depending on a code sent from the page, a call closes the activity, opens
 * VMain2 for an index, opens a PDF in the browser, or records a usage log entry. A log entry is
 * added to a one-line file under textDbPath, and then a plain HTTP request is sent to probe the
 * server. Its reply passes through handleResult and resultRunnable on the UI thread. If the reply
 * contains the expected drug number, the pending log is sent over HTTPS using a CA certificate
 * from the assets, and a reply containing "success" clears the file. uploadMode tells
 * resultRunnable which of the two replies it is handling.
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
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.Window;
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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The only screen state shared between the JavaScript callbacks and the network tasks is
 * uploadMode, resultText and the log file at textDbPath + "/usrlog.txt".
 */
public class VMain72 extends Activity {
	
	int viewWidth,viewHeight;
	String cacheJs;
	String dbVersion;
	String pageVersion;
	String pageImageIds;
	String sphString;
	String[] imageNames;
	String[] downloadNames;
	String imagePrefix,pdfPrefix;
	String packageName;
	String currentPdfName;
	String toJson;
	String imagePath;
	String sName;
	int totalIndex;
	ProgressDialog mProgressDialog;
	ProgressDialog secondProgressDialog;
	private EditText editText;	
	ArrayList<String> matchesText;
	
	TableLayout tableLayout2,tableLayout;
	TableRow tableRow,tableRow2;
	
	/**
	 * Every path below is built once, when the activity object is constructed, from the external
	 * storage root at that moment.
	 */
	private String sdPath=Environment.getExternalStorageDirectory().toString();
	private String defaultPathPrefix=Environment.getExternalStorageDirectory()+"/";
	private String defaultZipName="drugi.zip";
	private String defaultVersionName="ver3.txt";
	private String defaultZipUrl="http://www.downloads.example/cnk/drugi.zip";
	private String defaultVersionUrl="http://www.downloads.example/cnk/ver3.txt";
	
	String textRootPath=sdPath+"/dr3";
    String textDbPath=textRootPath+"/db";
    String textImagePath=textRootPath+"/img";
    String textPdfPath=textRootPath+"/pdf";
    String textPdfTxtPath=textPdfPath+"/20140716.txt";
    String versionTxtPath=textDbPath+"/ver3.txt";
    String customDbPath=textDbPath+"/cus.db";
    String textContent="";
    
    String zipPath=sdPath+"/dr3/db/";
	String zipFileName="drugi.zip";
    
    String firstIndexText="0";
    Integer firstIndex=0;

	private String sdCardPath=Environment.getExternalStorageDirectory().toString();
	String dbDirPath="/dr3/db/";
	String imgDirPath="/dr3/img";
	private String dbFileName="drug7.db";
	private String drugDbFullPath=sdCardPath + dbDirPath + dbFileName;
	private String dbFullPath = sdCardPath + dbDirPath + dbFileName;
	private String imgWorkPath = sdCardPath + imgDirPath;	
	private String pdfFilePath = Environment.getExternalStorageDirectory()+ "/tt.pdf";
	private SQLiteDatabase database = null;

	LinearLayout[] rowLayouts=new LinearLayout[20];
	TextView[] textNames=new TextView[20];
	TextView[] textValues=new TextView[20];
	TextView[] textMessages=new TextView[20];
	String[] ANM=new String[20];
	ImageView[] imageViews=new ImageView[20];
	
	
    int counter2 = 0;
	
	WebView webView = null;
	String[] imageGroupPaths = new String[10];
	String[] aaList=new String[20];
	
	String ssJs="";
	String ssJsId="";
	String pageImageName="";
	String imageSs="";
	
  	String downloadSs="";
    int totalItems=0;
    int currentItem=0;
    
    String tableName="dt2";
    
    int minIndex=51;
    int maxIndex=60;
    int index1=58;
    
    /**
     * Holds the last server reply after quotes and line breaks have been escaped; resultRunnable
     * reads it.
     */
    String resultText="";
    /**
     * 0 while waiting for the probe reply and 1 while waiting for the upload reply; set just
     * before each request starts.
     */
    int uploadMode=0;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The progress feature has to be requested before setContentView, because window features
		// cannot be requested once content has been set.
		super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        this.requestWindowFeature(Window.FEATURE_PROGRESS);
        this.setProgressBarVisibility(true);
		setContentView(R.layout.vmain72);
		initWebView();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}


	void readScreenSize(){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        long width = dm.widthPixels;
        long height = dm.heightPixels;
        viewWidth=(int)width;
        viewHeight=(int)height;
	}
		
	/**
	 * Returns 1 if the path exists as a file or a directory, else 0.
	 */
	int fileExists(String pfn){
	   File filex=new File(pfn);
	   if (filex.exists()) {return 1;}else{return 0;}		
	}


	/**
	 * Returns 1 only when the directory was created by this call; an existing path or a failed
	 * mkdirs both give 0.
	 */
	int createDirectory(String fdrn){
		File mdir=new File(fdrn);
		if(!mdir.exists()&&!mdir.isDirectory()){
			if(mdir.mkdirs()){return 1;}else{return 0;}
		}else{
		   return 0;
		}
	}
	

    /**
     * Appends each line plus "\n" to textContent. If reading fails partway, textContent keeps the
     * lines read so far, and it stays empty if the file cannot be opened.
     */
    void readTextFile(String pfnm){
    	
     	textContent="";
    	
		try {

			File myFile = new File(pfnm);
			FileInputStream fIn = new FileInputStream(myFile);
			BufferedReader myReader = new BufferedReader(
 					new InputStreamReader(fIn));
			String aDataRow = "";
			while ((aDataRow = myReader.readLine()) != null) {
				textContent +=aDataRow + "\n";
			}
			myReader.close();

		} catch (Exception e) {

		}
    	
    	
    }
    
    
	/**
	 * Returns 2 for large screens in either orientation and 1 otherwise, and also stores the pixel
	 * size in viewWidth/viewHeight. For example, 720x1280 or 600x1024 gives 2, while 480x800 gives
	 * 1.
	 */
	int getScreenSizeClass(){
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        long width = dm.widthPixels;
        long height = dm.heightPixels;
        
        viewWidth=(int)width;
        viewHeight=(int)height;
       	int rtn=1;
       	if((viewWidth>=720&&viewHeight>=1280)||(viewWidth>=1280&&viewHeight>=720)){
       		rtn=2;
       	}      	 
	

       	if((viewWidth>=1024&&viewHeight>=600)||(viewWidth>=600&&viewHeight>=1024)){
       		rtn=2;
       	}      	 
	
       	return rtn;
	}

	
	
	/**
	 * Tests each UTF-16 char against 19968..40959, which is U+4E00..U+9FFF, the CJK Unified
	 * Ideographs block, and stops at the first match.
	 */
	boolean containsChinese(String edx){
        boolean rtn=false;
        for(int i = 0; i < edx.length(); i++){
            int ch = edx.charAt(i);
            if(ch>=19968 && ch<=40959){
            	rtn=true;
            	break;
            }
        }
        return rtn;
    }	
	

    
    public boolean isConnected(){
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo net = cm.getActiveNetworkInfo();

        // A null NetworkInfo means there is no active network, so it is checked before the other
        // two calls.
        if (net!=null && net.isAvailable() && net.isConnected()) {
            return true;
        } else {
            return false;
        }
    }	
	

	
	void closeActivity(){
		
		this.finish();
	}
	

	/**
	 * JavaScript must be enabled and the "calland" interface added before loadUrl, so the page can
	 * call startVideo as soon as its scripts run.
	 */
	private void initWebView() {

		webView = findViewById(R.id.webview);
		// Enable Javascript
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new MyWebChromeClient());

  		webView.getSettings().setJavaScriptEnabled(true);

		// Allow local file access
		webView.getSettings().setAllowFileAccess(true);
		
		// Set Local object that are accessable in JavaScript
		webView.addJavascriptInterface(new jsif(this), "calland");				
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setVerticalScrollBarEnabled(false);
		webView.loadUrl("file:///android_asset/am72.html");
		
		webView.setVisibility(View.VISIBLE);
		
	}	
	  // Inner class for javascript call-back
	  public class jsif {
	    private Activity activity;
	 
	    /**
	     * Stores the activity, but every callback reaches the outer VMain72 instance directly.
	     */
	    public jsif(Activity activity) {
	      this.activity = activity;
	    }
	 
	    /**
	     * Called from the page's JavaScript on a WebView background thread. inpi picks the action:
	     * 11 closes, 16 opens content for index finp, and 900 logs finp. Other codes are ignored,
	     * and a non-numeric finp with code 16 throws NumberFormatException.
	     */
	    @JavascriptInterface
	    public void startVideo(String finp,int inpi) {
	    	if(inpi==11){closeActivity();}	    	
	    	if(inpi==16){
	    		 int ifinp=Integer.parseInt(finp);
	    		 // indexes 7..26 open the next view, the others an online pdf file
	    		 if(Integer.parseInt(finp)>6&&Integer.parseInt(finp)<27){ 
	    		   // Indexes 7..26 are shifted to 1..20 for VMain2. For example, finp "7" opens
	    		   // VMain2 with pei 1.
	    		   openNextForResult(""+(ifinp-6));
	    		 }else{
	    		   openPdfByIndex(""+finp);
	    		 }	    	
	    	}	    	
	    	if(inpi==900){
	    		appendUsageLog(finp);
	    	}
	    }
	      
	    
	  }	
	  
	  //Webviewclient class for WebView
	  public class MyWebViewClient extends WebViewClient {
	      
	      @Override
	      public void onPageStarted(WebView view, String url, Bitmap favicon)
	      {
	          super.onPageStarted(view, url, favicon);
	        
	       	  
	      }
	      
	      /**
	       * Always returns true, so the WebView never loads a URL by itself. Asset pages are
	       * reloaded in place, and anything else goes to an external app, or is dropped if no app
	       * can handle it.
	       */
	      @Override
	      public boolean shouldOverrideUrlLoading(WebView view, String url)
	      {
	          if (isAppAssetUrl(url)) {
	              view.loadUrl(url);
	          } else {
	              // pages outside the app assets open in the system browser
	              try {
	                  startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	              } catch (ActivityNotFoundException e) {
	              }
	          }
	          return true;
	      }		

	      private boolean isAppAssetUrl(String url) {
	          if (url == null) {
	              return false;
	          }
	          Uri uri = Uri.parse(url);
	          String path = uri.getPath();
	          return "file".equalsIgnoreCase(uri.getScheme())
	                  && path != null
	                  && path.startsWith("/android_asset/")
	                  && !path.contains("..");
	      }
	      
	      @Override
	      public void onPageFinished(WebView view, String url){
	          super.onPageFinished(view, url);
	    	  showWebView();       
	      }	
	      
	  }
	  
	  
	  void showWebView(){
		webView.setVisibility(View.VISIBLE);		  
	  }
	//webchromeclient class for WebView
	private class MyWebChromeClient extends WebChromeClient
	{
		
		/**
		 * Shows the message in a native dialog and confirms at once, so the script carries on
		 * without waiting for the user to dismiss it.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
		{
		
		    new AlertDialog.Builder(view.getContext())
		       .setMessage(message)
		       .setCancelable(true)
		       .show();
		    result.confirm();
		    
		    return true;
		}	
	
	}	  
	

		
	/**
	 * Does nothing if the file is missing or no app can view PDFs.
	 */
	void openPdfFile(String fnm){

		File file = new File(fnm); 

		if (file.exists()) {
			Uri path = Uri.fromFile(file);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(path, "application/pdf");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			try {
				startActivity(intent);
			}
			catch (ActivityNotFoundException e) {
			}
		}		
		
	}
	
 
	/**
	 * Maps indexes 1..6 and 27..38 to file names; any other index leaves the name empty. For
	 * example, "27" gives j_1.pdf, and "0" still opens the viewer with only the base folder URL.
	 */
	void openPdfByIndex(String pds){
	  // open the online pdf file for the given index
	  String pdfFileName="";
	  int pdfIndex=Integer.parseInt(pds);
	  if(pdfIndex==1){pdfFileName="ann_a.pdf";}
	  if(pdfIndex==2){pdfFileName="an_b.pdf";}
	  if(pdfIndex==3){pdfFileName="an_c.pdf";}
	  if(pdfIndex==4){pdfFileName="an_d.pdf";}
	  if(pdfIndex==5){pdfFileName="an_e.pdf";}	
	  if(pdfIndex==6){pdfFileName="an_f.pdf";}
	  if(pdfIndex==27){pdfFileName="j_1.pdf";}	
	  if(pdfIndex==28){pdfFileName="j_2.pdf";}
	  if(pdfIndex==29){pdfFileName="j_3.pdf";}	
	  if(pdfIndex==30){pdfFileName="j_4.pdf";}
	  if(pdfIndex==31){pdfFileName="j_5.pdf";}	
	  if(pdfIndex==32){pdfFileName="j_6.pdf";}
	  if(pdfIndex==33){pdfFileName="j_7.pdf";}	
	  if(pdfIndex==34){pdfFileName="j_8.pdf";}
	  if(pdfIndex==35){pdfFileName="j_9.pdf";}	
	  if(pdfIndex==36){pdfFileName="j_10.pdf";}
	if(pdfIndex==37){pdfFileName="ann_j.pdf";}	
	if(pdfIndex==38){pdfFileName="ann_k.pdf";}	
	  
	  System.out.println("pdfr:"+pdfFileName);
	  
	  // The file URL is added unencoded after the viewer's url= parameter, and the result opens in
	  // an external browser; this call has no ActivityNotFoundException guard.
	  String baseUrl="https://docs.google.com/viewerng/viewer?url=";
	  String zzz=baseUrl+"https://files.vendor.example/hospital/appfiles/"+pdfFileName;
	  
	  Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
		 .parse(zzz));
		startActivity(browserIntent);		
		
		
	}
	
	/**
	 * Copies the named asset into textPdfPath under the same name. The pdf directory must already
	 * exist, and any IOException is silently dropped.
	 */
	private void copyAssets(String fnm) {
	    
	    
		AssetManager assets = getAssets();
	    
		    InputStream in = null;
		    OutputStream out = null;
		    try {
		        in = assets.open(fnm);
		        File outFile = new File(textPdfPath, fnm);
		        out = new FileOutputStream(outFile);
		        copyFile(in, out);
		        in.close();
		        out.flush();
		        out.close();
		    } catch(IOException e) {
		    }

		
	}
	
	/**
	 * Copies in 1 KB chunks until read returns -1 and leaves both streams open for the caller to
	 * close.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
	    byte[] buffer = new byte[1024];
	    int read;
	    while((read = in.read(buffer)) != -1){
	      out.write(buffer, 0, read);
	    }
	}
	
	/**
	 * Passes data to VMain2 both through the bundle and through the static fields ec2.gei and
	 * ec2.pei, which are set before the activity starts.
	 */
	void openNext(String finp){
     	Intent intent=new Intent();
	    intent.setClass(this,VMain2.class);			

	    Bundle bundle=new Bundle();
	    bundle.putString("dname","457");
	    bundle.putString("frmii","72");	    
        
	    ec2.gei=72;
	    ec2.pei=Integer.parseInt(finp);
            
	    intent.putExtras(bundle);
	    startActivity(intent);
	}	
	
	
	/**
	 * Same as openNext, but waits for a result with request code 111 so that onActivityResult can
	 * react.
	 */
	void openNextForResult(String finp){
     	Intent intent=new Intent();
	    intent.setClass(this,VMain2.class);			

	    Bundle bundle=new Bundle();
	    bundle.putString("dname","457");
	    bundle.putString("frmii","72");	    
        
	    ec2.gei=72;
	    ec2.pei=Integer.parseInt(finp);
            
	    intent.putExtras(bundle);
	    startActivityForResult(intent,111);
	}		
	
	 @Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Check which request we're responding to
	    if (requestCode == 111) {
	      // Make sure the request was successful
	      if (resultCode == RESULT_OK) {
	    	  // A child that returns "112" under "result" closes this screen too.
	    	  if(data.getStringExtra("result").equals("112")){closeActivity();}
	    	  
	    	  
	      }
	    }}	
	 
	 
		/**
		 * Overwrites the file with txdata in the platform default charset and ignores any failure.
		 */
		void writeTextFile(String pfn,String txdata){

			try {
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
		
		
		/**
		 * Returns the first line, or "" if the file is missing, empty or cannot be read.
		 */
		String readFirstLine(String pfnm){

			String pfz="";   	   	   	 
		   	if(fileExists(pfnm)==1){
	    		try {

	    			File myFile = new File(pfnm);
	    			FileInputStream fIn = new FileInputStream(myFile);
	    			BufferedReader myReader = new BufferedReader(	new InputStreamReader(fIn));
	    			String aDataRow = "";
	    			if ((aDataRow = myReader.readLine()) != null) {pfz = aDataRow;}
	    			myReader.close();

	    		} catch (Exception e) {}	   	 			
	    	}

			return pfz;
		}	
		
		
		/**
		 * The stored log is a single line. Entries are joined with "_;;" and each entry is the
		 * encoded user name, "_,,_", then newlog.
		 */
		void appendUsageLog(String newlog){
 		    String s="";
 		   	String logUrl;
 		     s=encodeUserName(ec2.usid);
 		   	s=s+"_,,_"+newlog;
 		   	// A stored value of 10 characters or fewer is treated as no log and replaced, not
 		   	// appended to.
 		   	String rtn=readFirstLine(textDbPath+"/usrlog.txt").trim();
 		   	if(rtn.length()>10){
 		   		rtn=rtn+"_;;"+s;
 		   	}else{
 		   		rtn=s;	
 		   	}

 		   	writeTextFile(textDbPath+"/usrlog.txt",rtn); 		 		
 		   	
 		   	// Mode 0 means the next reply handled by resultRunnable is read as the probe reply.
 		   	uploadMode=0; 		    
 		   	ec2.logi=1;
 		   	
 		   String qs2="";
 		   try{qs2=URLEncoder.encode(s,"UTF-8"); }catch(Exception e){}
 		   try{		     
 		    // probe the intranet server; a reply containing the drug number triggers the log upload
 		    logUrl="http://m.hospital.example:8080/pharmacopoeia/intranet/init.do?drugno=04940";
 		   		 
 		   // The request runs on an AsyncTask, and its reply comes back through onPostExecute to
 		   // handleResult.
 		   HttpTask web2 = new HttpTask();
 		   web2.execute(logUrl);
 		   }catch(Exception e){}
			
			
	    }	
		
		

		
		/**
		 * Does nothing unless the stored log line is longer than 10 characters; otherwise it sends
		 * the whole line, URL-encoded, as the loginfo query parameter.
		 */
		void uploadUsageLog(){

			
			String rtn=readFirstLine(textDbPath+"/usrlog.txt").trim();
		   	if(rtn.length()>10){
 		   	// Set before the request starts, so resultRunnable checks the reply for "success"
 		   	// instead of the drug number.
 		   	uploadMode=1;	
 		   	ec2.logi=1;
		   	String qs2="";
 		    String logUploadUrl;
 		   try{qs2=URLEncoder.encode(rtn,"UTF-8"); }catch(Exception e){}
 		   try{		     
 		    logUploadUrl="https://m.hospital.example:8443/pharmacopoeia/intranet/applog.do?loginfo="+qs2;
 		   
 		    HttpsTask web4 = new HttpsTask();
 		   web4.execute(logUploadUrl);
 		   
 		   }catch(Exception e){}		    
 		    }

			
		}		
		
		
		// Escapes quotes and line breaks of a server reply, then handles it on the UI thread
		void handleResult(String aa){
			if(aa==null){aa="";}
			resultText=aa;
			// For example, "it's\nok" becomes "it＇snn_nnok", so the reply no longer contains ASCII
			// apostrophes or CR/LF characters.
			resultText=resultText.replaceAll("'", "＇").replaceAll("\\n","nn_nn").replaceAll("\\r","nn_nn");
			resultHandler.postDelayed(resultRunnable, 50);				
		}	
		
	    /**
	     * Created with the activity on the main thread, so the posted runnable runs on the UI
	     * thread.
	     */
	    private Handler resultHandler = new Handler();
	    private Runnable resultRunnable = new Runnable() {
	        @Override
	        public void run() {
	        	// Drops any other pending copy, so replies that arrive close together lead to a
	        	// single run.
	        	resultHandler.removeCallbacks(resultRunnable);
	        	if(uploadMode==0){
	        		
	        		// "norec" from a failed probe never contains the drug number, so a failed
	        		// probe never leads to an upload.
	        		if(resultText.indexOf("04940")>=0){ uploadUsageLog();}
		    	
	        	}else{
	        		
	        		// the upload succeeded: clear the pending log
	        		if(resultText.indexOf("success")>=0){
	        		readFirstLine(textDbPath+"/usrlog.txt").trim();
	        		
	        		// The log is cleared only after a successful upload, so a failed upload leaves
	        		// it in place to be sent with the next entry.
	        		writeTextFile(textDbPath+"/usrlog.txt","");
	        		}
	        		
	        		
	        		
	        	}
	    
	        }
	    };		
		
		
		// Interleaves every character with seven random filler characters;
		// the fifth filler of the first block is replaced by the length
		String encodeUserName(String usr){
			  
			  // ch holds 126 characters, but nextInt(81)+1 draws indexes 1..81, so only ch[1..81]
			  // are ever used.
			  String ch="ABCDEFGHIJKLMNOPQRSTUVWXYZ._abcdefghijklmnopqrstuvwxyz";
			  ch+="0123456789";
			  ch+="ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
			  String rs="";
			  for(int i=0;i<usr.length();i++){
				String ss="";
			    for(int j=0;j<7;j++){
			    Random r = new Random();
			    int ix=r.nextInt(81)+1;
			    String s=ch.substring(ix,ix+1);
			    // The length is written as a decimal string, so a name of 10 or more characters
			    // makes the first block one character longer.
			    if(i==0&&j==4){
			     ss=ss+usr.length();	
			    }else{
			     ss=ss+s;
			    }
			    }
			    	// Each name character follows its 7 fillers. For "ab", the result is 16
			    	// characters: 4 fillers, "2", 2 fillers, "a", 7 fillers, "b".
			    	rs=rs+ss+usr.substring(i,i+1);	
			    }
			  
			  String rrs="";
			  
			  // Reads the first digit of the length embedded at position 4. For "ab" this is 2.
			  int keyIndex=Integer.parseInt(rs.substring(4,5));
			  for(int i=0;i<keyIndex;i++){
				  
				  // Takes the character at positions 7, 15, 23, and so on; for names of up to 9
				  // characters these are the original name's characters.
				  String s=rs.substring((i+1)*8-1,(i+1)*8);
				  
				  rrs=rrs+s;
				  
			  }
			 
			     
			     
			  return rs;
		}			
	
	/**
	 * Plain HTTP GET for the probe. On any failure it returns "norec" instead of throwing.
	 */
	private class HttpTask extends AsyncTask<String, Void, String> {
		
	    @Override
	    protected String doInBackground(String...params) {
	    	
	      String linet="";
	       
	      HttpParams httpParameters = new BasicHttpParams();
	      // Set the timeout in milliseconds until a connection is established.
	      int timeoutConnection = 3000;
	      // Connection and read timeouts are both 3 seconds, so an unreachable server fails
	      // quickly and gives "norec".
	      HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	      // Set the socket timeout (SO_TIMEOUT) 
	      // in milliseconds which is the timeout for waiting for data.
	      int timeoutSocket = 3000;
	      HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

	      HttpClient httpclient = new DefaultHttpClient(httpParameters);
          // Prepare a request object
          HttpGet request = new HttpGet(params[0]);
          try {
          // Execute the request
          HttpResponse response = httpclient.execute(request);
          // Get hold of the response entity
          HttpEntity entity = response.getEntity();

              // The entity is buffered fully into memory before reading, and each line is added
              // back with "\n".
              BufferedHttpEntity buf = new BufferedHttpEntity(entity);
              InputStream is = buf.getContent(); 
              BufferedReader reader = new BufferedReader(new InputStreamReader(is));

              String line = "";
              while ((line = reader.readLine()) != null) {
            	linet = linet + line+"\n";								            	
              }
              return linet;
          } catch (Exception e) {
	    	  return "norec";
	      }		      
		}
				
	    @Override
	    protected void onPostExecute(String result) {
	      handleResult(result);
	    }
	    
		    @Override
		    protected void onPreExecute() {
		    }
		    
		    @Override
		    protected void onProgressUpdate(Void... values) {
		    }
	    
	}   
	
	
	/**
	 * HTTPS GET that trusts only the CA certificate bundled in the assets. Any failure, including
	 * certificate problems, returns the exception text as the reply.
	 */
	private class HttpsTask extends AsyncTask<String, Void, String> {
		
	    @Override
	    protected String doInBackground(String...params) {
	      String linet="";
	       
	      try {
	    	  
	  		// Load the CA certificate from the assets
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			InputStream caInput = VMain72.this.getAssets().open("mvghtpegovtw.crt");
			Certificate ca;
			try {
			    ca = cf.generateCertificate(caInput);
			} finally {
			    caInput.close();
			}

			// Create a KeyStore containing our trusted CAs
			String keyStoreType = KeyStore.getDefaultType();
			KeyStore keyStore = KeyStore.getInstance(keyStoreType);
			// Loading with null creates an empty keystore, which then holds only the bundled CA.
			keyStore.load(null, null);
			keyStore.setCertificateEntry("ca", ca);

			// Create a TrustManager that trusts the CAs in our KeyStore
			String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
			tmf.init(keyStore);

			// Create an SSLContext that uses our TrustManager
			SSLContext context = SSLContext.getInstance("TLS");
			// Null key managers mean no client certificate is sent; only server trust is
			// customised.
			context.init(null, tmf.getTrustManagers(), null);	    	  
	    	  
	    	  
	      // Create a URL for the desired page
          URL url = new URL(params[0]);

          // Open the connection using the SSLContext above
          HttpsURLConnection urlConnection = (HttpsURLConnection)url.openConnection();

          // The socket factory must be set before getInputStream, which opens the connection.
          urlConnection.setSSLSocketFactory(context.getSocketFactory());
          
          InputStream iss = urlConnection.getInputStream();
          
          BufferedReader reader = new BufferedReader(new InputStreamReader(iss));

          String line = "";
          while ((line = reader.readLine()) != null) {
        	linet = linet + line+"\n";								            	
          }
          return linet;	    	  
	         
	      }catch (Exception e) {
	    	  // The exception text goes to handleResult like a normal reply, and resultRunnable
	    	  // clears the log only if that text contains "success".
	    	  return e.toString();
	      }		      

	      }
				
	    @Override
	    protected void onPostExecute(String result) {
	      handleResult(result);
	    }
	    
		    @Override
		    protected void onPreExecute() {
		    }
		    
		    @Override
		    protected void onProgressUpdate(Void... values) {
		    }
	    
	}  	
	
	
}
