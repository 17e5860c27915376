/*
 * Shows a bundled HTML page in a WebView and serves it through a JavaScript bridge. The bridge can
 * close the screen, fetch a drug record over HTTP, or record a usage event. A fetched record
 * passes through prepareJs and is handed back to the page's andsho function after a short delay. A
 * usage event is added to usrlog.txt, then a probe request goes out. If the probe's reply holds
 * the marker 04940, the whole log is uploaded over HTTPS against a bundled certificate. A reply
 * holding "success" then clears the file, with the field oldup telling runnable2 which of the two
 * replies it is reading.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import java.io.InputStream;
import java.io.InputStreamReader;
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

public class VMain5s extends Activity {

	ArrayList<String> matches_text ;
    String sphstr;
    private EditText  eda ;
    String sname;
    String imgpf;
    String pdfpf;
    String cpdfnm;
    String imgpp;
    String pcknm;
    String dbver;
    String pgver;
    String cajs;
    String toj;
    int toti;

	 private String sdph = Environment.getExternalStorageDirectory().toString(); 
	 private String dfph = Environment.getExternalStorageDirectory() +"/" ;     
    private String dfname="drugi.zip";
    private String dftxname="ver3.txt";
	 private String dfurl="http://files.example/cnk/"+dfname ;
	 private String dfurtx="http://files.example/cnk/"+dftxname ;
	 /**
	  * Every path below hangs off the dr3 folder on external storage; txp2 is the folder that
	  * holds usrlog.txt, the only file these methods both read and write.
	  */
	 String txp1=sdph + "/dr3" ;
	 String txp2=txp1 + "/db";
	 String txpimg=txp1 + "/img";
	 String txppdf=txp1 + "/pdf" ;
	 String txpstx=txppdf  + "/20140716.txt" ;
    String txph=txp2 + "/ver3.txt" ;
    String cusdb=txp2 + "/cus.db" ;
	 String txchk="" ;
	 String zipp=sdph + "/dr3/db/" ;
	 String zipf="drugi.zip";
	 
	 String fstin="0";
	 Integer fsi=0;
    TableLayout tl;
    TableLayout t2;
    TableRow tr;
    TableRow tr2;
    String[] tit;
    String[] dwnar;
    String[] imgar;
    int vw;
    int vh;

    ProgressDialog mProgressDialog;
    private String sdcn = Environment.getExternalStorageDirectory().toString(); 
    String dbp = "/dr3/db/";
    String imgp = "/dr3/img";
    private String dbname = "drug7.db";

    private String drugdb = sdcn + dbp + dbname ;
    private String dbph = sdcn + dbp + dbname ;
    private String imgw = sdcn + imgp;
    private String pdff = Environment.getExternalStorageDirectory() + "/tt.pdf" ;
    private SQLiteDatabase db = null;

    LinearLayout trL[] = new LinearLayout[20];
    TextView TN[]= new TextView[20];
    TextView TV[]= new TextView[20];
    TextView TMSG[]= new TextView[20];
    String ANM[]= new String[20];
    
    
    ImageView IMV[]= new ImageView[20];
        
    int c2=0;
    WebView wv=null;
    String igp[]=new String[70];
    String aas[]=new String[20];
    String ssjs="";
    String ssjsid="";
    String pimgnm="";
    String pimgidstr="";
    String imgss="";
    String dwnss="";
    int todi=0;
    int nowi=0;
    String tbname="dt2";
    /**
     * wss is the escaped text that runnable sends to the page, and wss2 is the last server reply
     * that runnable2 checks for a marker; each is read when its runnable fires, not when it is
     * posted.
     */
    String wss="";
    String wss2="";
    
    /**
     * oldup is 0 while waiting for the probe reply and 1 while waiting for the upload reply;
     * runnable2 looks for a different marker in each case.
     */
    int oldup=0;
    
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
           setContentView(R.layout.vmain5s);
           
           initWebView();
           
	 }
	 
	    @Override
	        public boolean onCreateOptionsMenu(Menu menu) {
	        return true;
	    }
	    
	    /**
	     * Stores the display size in vw and vh and returns nothing; getScreenSizeClass refreshes
	     * the same two fields.
	     */
	    void readScreenSize()
	    {
	    	
	        DisplayMetrics dm = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(dm);
	        vw = dm.widthPixels;
	        vh = dm.heightPixels;	        
	    }

	    /**
	     * Returns 1 when the path exists, as a file or a folder, and 0 otherwise, so callers
	     * compare with 1 rather than test a boolean.
	     */
	    int fileExists(String pfn)
	    {
	    	 File f = new File(pfn) ;
	    	   if(f.exists())
	    					    					  return 1 ;

	        return 0 ;
	    	
	    	
	    }
	    
	    /**
	     * Returns 1 only when the folder was missing and mkdirs made it; an existing path and a
	     * failed mkdirs both give 0, so 0 does not mean the folder is absent.
	     */
	    int createDirectory(String fdrn)
	    {
	    
	    	File mdir= new File(fdrn);
	    	if(!mdir.exists() && !mdir.isDirectory())
	        {
	        if(mdir.mkdirs()) return 1; else return 0;
	        }	    	
	       return 0;
	    }
	    
	    void readTextFile(String pfnm)
	    {txchk="";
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
		 * Returns 2 when either orientation is at least 720x1280 or 600x1024, and 1 otherwise; for
		 * example 800x1280 gives 2 and 480x800 gives 1.
		 */
		int getScreenSizeClass(){
			   
			
			   DisplayMetrics   dm = new DisplayMetrics();
		       getWindowManager().getDefaultDisplay().getMetrics(dm);
		       vw = dm.widthPixels;
		       vh = dm.heightPixels;
			   if((vw>=720 && vh>=1280) || (vw>=1280 && vh>=720) || (vw>=1024 && vh>=600) || (vw>=600 && vh>=1024))
			   
			    return 2 ; else return 1 ;
			}

		/**
		 * Scans the string's chars for one in the CJK Unified Ideographs block, U+4E00 to U+9FFF,
		 * and stops at the first hit; characters stored as surrogate pairs never match.
		 */
		boolean containsChinese(String text) { 
			boolean rtb = false ;
			for (int i = 0; i < text.length(); i++) {
		           int c = text.charAt(i);
		           if (c >= 0x4E00 && c <= 0x9FFF ) {
		          rtb = true;
		          break;
		           }
		            }
		   return rtb;
		   } 
		
		 public boolean isConnected() { 
		        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
		        NetworkInfo net = cm.getActiveNetworkInfo(); 
		        // A null NetworkInfo means there is no active network, and it is tested first so
		        // the two calls after it cannot fail on null.
		        if (net!=null && net.isAvailable() && net.isConnected()) {
		            return true;
		        }
		        else {
		            return false;
		        }
		 }
		 
	
		 private void hideKeyboard() {   
			    // Check if no view has focus:
			    View view = this.getCurrentFocus();
			    if (view != null) {  
			        InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
			        inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			    }
			}	    
	
		 void nextPage(String finp){
		    
		  }
		 
		 void closeActivity(){
			 finish();			 
		  }	
		 
	     
	     /**
	      * Has to run after setContentView, since it looks up the WebView in that layout and then
	      * loads the starting page.
	      */
	     private void initWebView(){
	    	

	        wv = findViewById(R.id.webview);
              wv.getSettings().setJavaScriptEnabled(true);
              wv.getSettings().setBuiltInZoomControls(true); 
              wv.setWebViewClient(new MyWebViewClient());
              wv.setWebChromeClient(new MyWebChromeClient());  
              
	    	 WebSettings settings = wv.getSettings();
	         settings.setJavaScriptEnabled(true);
	         settings.setAllowFileAccess(true);
	     
	    	  // Page scripts reach the jsif methods through the global name calland; only methods
	    	  // marked @JavascriptInterface are visible to them.
	    	  wv.addJavascriptInterface(new jsif(this), "calland");

	        wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
	        
	        wv.setVerticalScrollBarEnabled(false);	        
	        wv.loadUrl("file:///android_asset/am5s.html");
	        
	    }

	  public class MyWebViewClient extends WebViewClient {  

		        
		        @Override  
		        public void onPageStarted(WebView view, String url, Bitmap favicon) {  
		        	
		            super.onPageStarted(view, url, favicon); 
		        }  
		          
		        @Override  
		        public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        	// Asset URLs without ".." stay in this WebView, while anything else goes to
		        	// another app through ACTION_VIEW; a RuntimeException, such as having no app
		        	// to handle the link, is dropped, so the tap does nothing.
		        	if (url.startsWith("file:///android_asset/") && !url.contains("..")) view.loadUrl(url);
		        	else try { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))); } catch (RuntimeException e) { }
		            // Returning true stops the WebView from loading the URL on its own, whichever
		            // branch ran above.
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
		        public boolean onJsAlert(WebView view, String url,  
		                String message, final JsResult result) {       

		            // The dialog is shown and the alert confirmed at once, so the page's script
		            // carries on without waiting for the user to dismiss it.
		            new AlertDialog.Builder(view.getContext())  
		                    .setMessage(message)  
		                    .setCancelable(true)  
		                    .show();  
		            result.confirm();  

		            // Returning true tells the WebView the alert was handled, so it does not show
		            // its own dialog as well.
		            return true;  
		           
		        }  
		          
		    }

		    // Bridge exposed to the page's JavaScript as "calland".
		    public class jsif {
		        private Activity activity;

		        public jsif(Activity activity) {
		            this.activity = activity;
		        }

		        /**
		         * Dispatches on the code the page passes: 11 closes the activity, 73 treats finp
		         * as a drug number to fetch, and 900 treats finp as a usage entry to log; any
		         * other code is ignored.
		         */
		        @JavascriptInterface
		        public void startVideo(String finp, int inpi) {
		            if (inpi == 11) {
		                closeActivity();
		            }
		            if (inpi == 73) {
		                fetchDrug(finp);
		            }
		            if (inpi == 900) {
		                appendUsageLog(finp);
		            }
		        }
		    }
	    
	    void showWebView(){
	    }
		/**
		 * Turns ASCII apostrophes into the full-width apostrophe and every newline and carriage
		 * return into the marker nn_nn; for example a'b followed by a newline and c becomes
		 * a＇bnn_nnc. replaceAll reads its first argument as a regex, so "\\n" matches a real
		 * newline.
		 */
		void prepareJs(String text){
			 wss=text;
			           
	           String sps="\'";
	           String sps3="＇";
	           wss=wss.replaceAll(sps, sps3);
	           wss=wss.replaceAll("\\n", "nn_nn");
	           
	           wss=wss.replaceAll("\\r", "nn_nn");
	           
	           // Handler was made with no Looper while the activity was built on the main thread,
	           // so the runnable runs on that thread, where WebView calls are allowed.
	           handler.postDelayed(runnable, 100);
	          
	           
		}
	  
	  private Handler handler = new Handler();

	  // Writes every character other than letters, digits and spaces as a \\uXXXX escape
	  // so the text stays one JavaScript string literal inside a javascript: URL.
	  static String jsEscape(String s){
		  StringBuilder sb = new StringBuilder();
		  for (int i = 0; i < s.length(); i++) {
			  char c = s.charAt(i);
			  if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ') {
				  sb.append(c);
			  } else {
				  String h = Integer.toHexString(c);
				  sb.append("\\u");
				  for (int k = h.length(); k < 4; k++) sb.append('0');
				  sb.append(h);
			  }
		  }
		  return sb.toString();
	  }

	  // For execute JavaScript code.
	  private Runnable runnable = new Runnable() {
		  public void run() { 
		          // The page function is named andsho and gets one single-quoted argument; after
		          // jsEscape the text holds no quote or backslash that could end that literal
		          // early.
		          wv.loadUrl("javascript:andsho('" + jsEscape(wss) +"')"); 
               // Removes any post of this runnable still waiting, so two calls to prepareJs within
               // the delay load the page only once, with the newer wss.
               handler.removeCallbacks(runnable);
		  }
	  };	    
	    
	    /**
	     * Overwrites the field dfurtx and appends idstr to the query as given, with no URL
	     * encoding; the reply comes back to prepareJs through HttpFetchTask.
	     */
	    void fetchDrug(String idstr){
     	    dfurtx= "http://drugs.example:8080/pharmacopoeia/intranet/initXML.do?drugno=" + idstr;
     	     
     	         HttpFetchTask web1 = new HttpFetchTask();
     	        
     	         web1.execute(dfurtx);	
		
      }
	
    /**
     * Replaces the file's whole contents, because FileOutputStream is not opened in append mode;
     * createNewFile does nothing when the file already exists, and any failure is dropped
     * silently.
     */
    void writeTextFile(String pfn,String txdata)
    {
        try {

            File myFile = new File(pfn);

            myFile.createNewFile();

            FileOutputStream fOut = new FileOutputStream(myFile);

            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);

            myOutWriter.append(txdata);

            myOutWriter.close();

            fOut.close();

              } catch (Exception e) {
              }
    } 
    
    /**
     * Returns "" when the file is missing or cannot be read. Entries are joined with _;; rather
     * than line breaks, so the first line normally holds the whole log.
     */
    String readFirstLine(String pfnm)
    {
    	 String pfz="";
     	 if(fileExists(pfnm)==1)
    	  {
    	   try {
    	    	 
  	          File myFile = new File(pfnm);
  	          FileInputStream fIn = new FileInputStream(myFile);
  	          BufferedReader myReader = new BufferedReader(
  	                  new InputStreamReader(fIn));
  	          String aDataRow = "";
  	          while ((aDataRow = myReader.readLine()) != null) {
  	                pfz=aDataRow;  
  	             break; //只要抓第一行就夠了
   	          }
  	    
  	          myReader.close();
  	     
  	          
  	        } catch (Exception e) {
  	          
  	        }
    	 }
  	        return pfz; 
    }
    
    
    void appendUsageLog(String newlog){
    	// Each entry is the padded user id, then _,,_, then the text sent by the page.
    	String s=encodeUser(ec2.usid) + "_,,_" +newlog ;
    	//write to usrlog.txt
    	String rtn=readFirstLine(txp2 + "/usrlog.txt").trim();
    	// Any content of ten characters or fewer is treated as empty and overwritten rather than
    	// extended.
    	if(rtn.length()>10) {
    		rtn=rtn + "_;;" + s;
    	}else{
    		rtn=s;
    	}
    	
    	writeTextFile(txp2 + "/usrlog.txt",rtn);
    	
    	// Resets the phase so runnable2 reads the coming probe reply by looking for 04940.
    	oldup=0;
    	ec2.logi=1;

    	try{URLEncoder.encode(s,"UTF-8");}catch(Exception e3){}
    	try {
    		// This GET is only a probe; its reply goes through HttpFetchTask2 to prepareJs2 and
    		// then runnable2, which decides whether to upload.
    		String dfurtx1="http://drugs.example:8080/pharmacopoeia/intranet/init.do?drugno=04940";
    	     HttpFetchTask2 web2 = new HttpFetchTask2();    	          
    	     web2.execute(dfurtx1);	 
    	}catch(Exception e2) {}
  	        
    }

    /**
     * Starts only when the log is longer than ten characters; the whole log goes out URL-encoded
     * as one loginfo query value.
     */
    void uploadUsageLog(){
    	// resend the pending lines of usrlog.txt
    	String rtn=readFirstLine(txp2 + "/usrlog.txt").trim();
    	if(rtn.length()>10) {
    		// Set before the request goes out, so runnable2 judges the reply by "success" and not
    		// by the probe marker.
    		oldup=1;
       	ec2.logi=1;

        	String qs="";
        	try{qs=URLEncoder.encode(rtn,"UTF-8");}catch(Exception e3){}
        	try {
        	     String dfurtx2="https://drugs.example:8443/pharmacopoeia/intranet/applog.do?loginfo=" + qs;
        	     HttpsFetchTask web4 = new HttpsFetchTask();    	          
        	     web4.execute(dfurtx2);	 
        	}catch(Exception e2) {}
    	}
    	
    }
    
    
    /**
     * Makes the same substitutions as prepareJs, but the result is only checked by runnable2 for
     * markers and is never passed to the page.
     */
    void prepareJs2(String text){
    	 wss2=text;
		           
           String sps="\'";
           String sps3="＇";
           wss2=wss2.replaceAll(sps, sps3);
           wss2=wss2.replaceAll("\\n", "nn_nn");
           
           wss2=wss2.replaceAll("\\r", "nn_nn");
           
           handler2.postDelayed(runnable2, 50);
          
           
	}

    // Builds a padded form of the user id: each character is preceded by seven random
    // characters, the fifth of which in the first block holds the id's length.
    String encodeUser(String usr){
    	// Random indexes run from 1 to 81, so only the first 82 characters of the alphabet can be
    	// chosen, and the first one never is.
    	String alphabet="ABCDEFGHIJKLMNOPQRSTUVWXYZ._abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    	String rs="";
    	// Example: for "ab" the first block is seven random characters with "2" in the fifth
    	// place, then 'a'; the second block is seven random characters, then 'b'. That makes 16
    	// characters in all. An empty id leaves rs empty, so the substring below throws.
    	for(int i=0;i<usr.length();i++){
    		String ss="";
    		for(int j=0;j<7;j++){
    			int r=new Random().nextInt(81)+1;
    			String s=alphabet.substring(r, r+1);
    			if(i==0 && j==4){
    				ss=ss+usr.length();
    			}else{
    				ss=ss+s;
    			}
    		}
    		rs=rs+ss+usr.substring(i, i+1);
    	}
    	String rrs="";
    	int ki=Integer.parseInt(rs.substring(4, 5));
    	for(int i=0;i<ki;i++){
    		String s=rs.substring((i+1)*8-1, (i+1)*8);
    		rrs=rrs+s;
    	}
    	return rs;
    }
	  
	  private Handler handler2 = new Handler();

	  private Runnable runnable2 = new Runnable() {
	      public void run() { 
	    	      // Removes any post of this runnable still waiting, so only one marker check runs
	    	      // for a burst of replies.
	    	      handler2.removeCallbacks(runnable2); 
	    	      	     
               if(oldup==0)
	    	      {
	    	       // The probe reply leads to an upload only when it contains 04940; "norec" from
	    	       // a failed probe does not, so nothing is sent.
	    	       if(wss2.indexOf("04940")>=0) uploadUsageLog();
	    	      
	    	      }else
	    	      {
	    	    	  if(wss2.indexOf("success")>=0) 
	    	    	  {
	    	    		  readFirstLine(txp2 + "/usrlog.txt").trim();
	    	    		  // The log is cleared only on a reply containing "success"; any other
	    	    		  // reply, including error text, leaves it for the next upload.
	    	    		  writeTextFile(txp2 + "/usrlog.txt","");
	    	    	  }
	    	      }
     }
	  };	 
	    	             
	                    private class HttpFetchTask2 extends AsyncTask<String,Void, String> {
	   	  	      		
	   	  	      	        protected void onPreExecute(){
	   	  	      	                      }
	   	  	      	        protected String doInBackground(String... params){
	   	  	      	        String linet="";
	   	  	      	        
	   	  	      	        HttpParams httpParameters=new BasicHttpParams();
	   	  	      	        // Both the connection timeout and the read timeout are 3000 ms, so a
	   	  	      	        // silent server ends the probe within seconds instead of leaving the
	   	  	      	        // task waiting.
	   	  	      	        int timeoutConnection = 3000;
	   	  	      	        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	   	  	      	        int timeoutSocket = 3000;
	   	  	      	        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	   	  	      	        	 HttpClient httpclient = new DefaultHttpClient(httpParameters);
	   	  	      	         HttpGet httpget = new HttpGet(params[0]);
	   	  
	   	  	      	        try
	   	  	      	           {
	   	  	      	              HttpResponse response = httpclient.execute(httpget);
	   	  	      	      	            HttpEntity ht = response.getEntity();
	   	  	      	
	   	  	      	      	            // BufferedHttpEntity reads the whole body into memory
	   	  	      	      	            // before the reader wraps it; the bytes are decoded with
	   	  	      	      	            // the platform's default charset.
	   	  	      	      	            BufferedHttpEntity buf = new BufferedHttpEntity(ht);
	   	  	      	      	            InputStream is = buf.getContent();
	   	  	      	      	            BufferedReader r = new BufferedReader(new InputStreamReader(is));
	   	  	      	
	   	  	      	         String line=""; 	
	   	  	      	  	     while ((line = r.readLine()) != null) {        		 
	   	  	      	            	 linet+=line+"\n";
	   	  	      	       }
	   	  	      	  	     
	   	  	      	  	     return linet; 
	   	  	         		 
	   	  	      	          }catch(Exception e){  
	   	  	      	        	  
	   	  	      	        	  // Any failure becomes the text "norec", which holds neither
	   	  	      	        	  // marker runnable2 looks for.
	   	  	      	        	  return "norec"; //not received
	   	  	    
	   	  	      	     }
	   	  	      	      
	   	  	      	           
	   	  	      	             }
	   	  	      	     protected void onPostExecute(String result){
	   	  	      prepareJs2(result);
	   	  	              }
	   	  	      	    	            
	   	  
	   	  	   protected void onProgressUpdate(Void... values){}
	   	  	   	  
	   	  	           }
	
	    private class HttpFetchTask extends AsyncTask<String,Void, String> {

        protected void onPreExecute(){
                      }
        /**
         * No timeouts are set here, unlike HttpFetchTask2, so this request waits on the client's
         * defaults.
         */
        protected String doInBackground(String... params){
        String linet="";
        
                 DefaultHttpClient httpclient = new DefaultHttpClient();
         HttpGet httpget = new HttpGet(params[0]);
  
        try
           {
              HttpResponse response = httpclient.execute(httpget);
      	            HttpEntity ht = response.getEntity();
	
      	            BufferedHttpEntity buf = new BufferedHttpEntity(ht);
      	            InputStream is = buf.getContent();
      	            BufferedReader r = new BufferedReader(new InputStreamReader(is));
	
         String line=""; 	
  	     while ((line = r.readLine()) != null) {        		 
         	            	 linet+=line+"\n";
       }
  	     
  	     return linet; 
         		 
          }catch(Exception e){  
        	  
        	  // On failure "norec" still goes through prepareJs, so the page's andsho function
        	  // receives that word instead of a record.
        	  return "norec"; //not received
    
     }
      
           
             }
     protected void onPostExecute(String result){
    prepareJs(result);
              }
  

   protected void onProgressUpdate(Void... values){}
  	   	  
           }
    private class HttpsFetchTask extends AsyncTask<String,Void, String> {

        protected void onPreExecute(){ }
        
        /**
         * The connection trusts only the certificate read from the bundled asset, not the device's
         * default CA store; on any error the exception's text is returned in place of a reply.
         */
        protected String doInBackground(String... params) {
        	
        String linet="";
        try {

        	        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        	        InputStream caInput = getAssets().open("mvghtpegovtw.crt");
        	        Certificate ca;
        	        try {
        	            ca = cf.generateCertificate(caInput);
        	        } finally {
        	            caInput.close();
        	        }
        	 
        	        // Create a KeyStore containing our trusted CAs
        	        String keyStoreType = KeyStore.getDefaultType();
        	        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        	        // Loading with null sets up an empty in-memory keystore; without it,
        	        // setCertificateEntry throws because the keystore is not initialized.
        	        keyStore.load(null, null);
        	        keyStore.setCertificateEntry("ca", ca);
        	 
        	        // Create a TrustManager that trusts the CAs in our KeyStore
        	        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        	        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        	        tmf.init(keyStore);
        	 
        	        // Create an SSLContext that uses our TrustManager
        	        SSLContext context = SSLContext.getInstance("TLS");
        	        // Passing null key managers means no client certificate is offered; only the
        	        // server's certificate chain is checked, against the one bundled CA.
        	        context.init(null, tmf.getTrustManagers(), null);
        	 
        	        // Tell the URLConnection to use a SocketFactory from our SSLContext
        	        URL url = new URL(params[0]);
        	        HttpsURLConnection urlConnection = (HttpsURLConnection)url.openConnection();
        	        // The socket factory must be set before getInputStream opens the connection,
        	        // or the default trust settings would be used.
        	        urlConnection.setSSLSocketFactory(context.getSocketFactory());
        	 
        	        InputStream iss = urlConnection.getInputStream(); 
        	        
     	        BufferedReader r = new BufferedReader(new InputStreamReader(iss));
	 
	         String line=""; 	
	  	     while ((line = r.readLine()) != null) {        		 
	         	            	 linet+=line+"\n";
	       }
                
        }catch (Exception tx)
        {       	
        	String errmsg=tx.toString();
        	return errmsg;
        }
        
         return linet;  
             }
             protected void onPostExecute(String result) {
            	 // The reply, or the error text, goes to prepareJs2, so runnable2 decides whether
            	 // to clear usrlog.txt from it.
            	 prepareJs2(result);   
            	         }
            	          protected void onProgressUpdate(Void... values) {}
           	   	  
            	                  }
	  	   
}
