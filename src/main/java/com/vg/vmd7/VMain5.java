/*
 * Hosts a full-screen WebView that loads a bundled HTML page and exposes a JavaScript bridge named
 * "calland", through which the page asks the activity to close, open a PDF in an outside viewer,
 * fetch a drug record by id, or log usage. Network work runs in AsyncTasks, whose results come
 * back on the main thread, are reshaped into a single quote-free line by ibmtit or ibmtit2, and
 * are handed to a Handler runnable that either pushes the text into the page or drives the log
 * upload. The usage log is kept as one line in usrlog.txt under the dr3/db folder on external
 * storage. The shared field oldup tells runnable2 whether the reply it sees belongs to the
 * reachability probe (0) or to the upload itself (1).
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
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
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

public class VMain5 extends Activity {
	
private String sdph = Environment.getExternalStorageDirectory().toString();
private String dfph = Environment.getExternalStorageDirectory()+"/";
private String dfname = "drugi.zip";
private String dftxname ="ver3.txt";
private String dfurl = "http://www.drugdata.example/cnk/drugi.zip";
private String dfurtx = "http://www.drugdata.example/cnk/ver3.txt";

/**
 * Working folders under external storage are dr3/db, dr3/img and dr3/pdf; txppdf is where
 * downloaded and copied PDFs are written.
 */
String txp1 = sdph+"/dr3";
String txp2 = txp1+"/db";
String txpimg = txp1+"/img";
String txppdf = txp1+"/pdf";
String txpstx = txppdf+"/20140716.txt";
String txph = txp2+"/ver3.txt";
String cusdb = txp2+"/cus.db";
String txchk = "";
String zipp = sdph+"/dr3/db/";
String zipf = "drugi.zip";
String fstin = "0";
Integer fsi = 0;

    String dbver,cajs;
    String imgpp;
    String[] dwnar,imgar;
    String imgpf,pdfpf,pgver;
    String pcknm,cpdfnm,toj;
    String sname,pimgidstr,sphstr;

    private String sdcn = Environment.getExternalStorageDirectory().toString();
    String dbp="/dr3/db/";
    String imgp="/dr3/img";
    private String dbname="drug7.db";
    /**
     * drugdb and dbph resolve to the same path.
     */
    private String drugdb = sdcn+dbp+dbname;
    private String dbph  = sdcn+dbp+dbname;
    private String imgw = sdcn+imgp;

    private String pdff = Environment.getExternalStorageDirectory()+"/tt.pdf";
    private SQLiteDatabase db = null;
    
    ProgressDialog mProgressDialog;
    TableLayout tl,t2;
    TableRow tr,tr2;
	LinearLayout[] trL = new LinearLayout[20];
	
	TextView[] TN = new TextView[20]; 
	TextView[] TV = new TextView[20]; 
	TextView[] TMSG = new TextView[20]; 
	
	String[] ANM = new String[20]; 
	ImageView[] IMV = new ImageView[20];
	
	/**
	 * vw and vh are overwritten by both getpix and getScreenSizeClass with the display size in
	 * pixels.
	 */
	int vw,vh,c2=0,toti;
	private EditText eda;
	WebView wv = null;
	String[] igp=new String[70];
	
	String[] aas = new String[20];
	String ssjs="",ssjsid="",pimgnm="",imgss="",dwnss="";

    int todi=0,nowi=0;
    String tbname="dt2";
    ArrayList<String> matches_text;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vmain5);
        initWebView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are inflated, so returning true only allows an empty options menu to be shown.
        return true;
    }
    void getpix(){
    	
    	DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	
    	vw = dm.widthPixels;
    	vh = dm.heightPixels;
    	
    }
    /**
     * Returns 1 when the path exists as either a file or a folder, otherwise 0; callers compare
     * against 1.
     */
    int fileExists(String pfn){
    	int flg=0;
    	File f = new File(pfn);
    	if(f.exists()){
    		flg=1;
    	} 
    	return flg;
    }
    
    /**
     * Returns 1 only when the path did not exist and mkdirs created it along with any missing
     * parents. An existing path gives 0, the same value as a failed mkdirs, so 0 does not by
     * itself mean an error.
     */
    int createDirectory(String fdrn){
    	int rt=0;
    	File mdir = null;
    	mdir = new File(fdrn);
    	if (!mdir.exists()&&!mdir.isDirectory()) {
    		if (mdir.mkdirs()){
    			rt=1;
    		}else{
    			rt=0;
    		}
    		
    	}else{
    		rt=0;
    	}
    	
    	return rt;
    }
   
    /**
     * The result goes to txchk rather than a return value, with every line ending in "\n"; a file
     * "a\r\nb" yields "a\nb\n". txchk is cleared first, so a read error leaves only the lines read
     * before it.
     */
    void readTextFile(String pfnm){
    	txchk="";
   	 try {
     File myFile = new File(pfnm);
     FileInputStream fIn = new FileInputStream(myFile);
     BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
     String aDataRow = "";
  
     while ((aDataRow = myReader.readLine()) != null) {
      txchk+= aDataRow+"\n";
     }
     myReader.close();
    
   	 }catch (Exception e){
   		 
   	 }
    }
    
    int getScreenSizeClass(){
    	DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	int rti=1;
    	vw = dm.widthPixels;
    	vh = dm.heightPixels;
    	// Either orientation counts, so 1280x800 gives 2 through the second test while 800x480
    	// gives 1.
    	if(vw>=720&&vh>=1280||vw>=1280&&vh>=720||vw>=1024&&vh>=600||vw>=600&&vh>=1024){
    		rti=2;
    	}
    	
    	
    	return rti;
    }
    
    // true if the text contains a CJK unified ideograph
    boolean ischn(String edx){
        
        boolean rtb = false;
        // The test runs on single UTF-16 chars, so only ideographs in 0x4E00–0x9FFF match. An
        // empty string returns false.
        for(int i = 0 ; i < edx.length() ; i++){
               int ch = edx.charAt(i);
               if(ch >= 0x4E00 && ch <= 0x9fff){
                    rtb=true;
                    break;
               }
        }
        return rtb;
   }
   
   /**
    * All three checks must pass; getActiveNetworkInfo returns null when there is no active
    * network, and that case gives false.
    */
   public boolean isConnected(){
      ConnectivityManager cm =
          (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
      
      NetworkInfo net = cm.getActiveNetworkInfo();
      if (net!=null && net.isAvailable() && net.isConnected()) {
          return true;
      } else {
          return false;
      }  
    }
   
   void nextv(String finp){
   }
   
   /**
    * Called from the bridge when the page sends code 11.
    */
   void closeActivity(){
	   finish();
   }
   
   private void initWebView(){
		 wv=findViewById(R.id.webview);
	     

	     // JavaScript is switched on here and again below through the same settings object; the
	     // second call changes nothing.
	     wv.getSettings().setJavaScriptEnabled(true);
	     wv.getSettings().setBuiltInZoomControls(true);
	     wv.setWebViewClient(new MyWebViewClient());
	     wv.setWebChromeClient(new MyWebChromeClient());

	     
		 	WebSettings webSettings = wv.getSettings();
		    webSettings.setJavaScriptEnabled(true);
		    webSettings.setAllowFileAccess(true);
		    // The bridge is added before loadUrl so the page's scripts can call calland.startVideo
		    // from their first run.
		    wv.addJavascriptInterface(new jsif(this), "calland");
		    wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			wv.setVerticalScrollBarEnabled(false);
			
		    wv.loadUrl("file:///android_asset/am5c.html");
		   
		    wv.setVisibility(WebView.VISIBLE);
	}
   
   void showWebView(){
	   wv.setVisibility(WebView.VISIBLE);
	   
   }
   
   public class MyWebViewClient extends WebViewClient {

	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	        super.onPageStarted(view, url, favicon);
	    }

	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        // Only bundled asset pages stay in the WebView; any other link goes to an outside app
	        // through ACTION_VIEW. If no app can handle it, the RuntimeException is swallowed.
	        // Returning true always stops the WebView from loading the original request by itself.
	        if (isAssetUrl(url)) {
	            view.loadUrl(url);
	        } else {
	            try {
	                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	            } catch (RuntimeException e) {
	            }
	        }
	        return true;
	    }

	    private boolean isAssetUrl(String url) {
	        if (url == null) {
	            return false;
	        }
	        Uri u = Uri.parse(url);
	        String path = u.getPath();
	        return "file".equalsIgnoreCase(u.getScheme())
	                && path != null
	                && path.startsWith("/android_asset/")
	                && !path.contains("..");
	    }

	    @Override
	    public void onPageFinished(WebView view, String url) {
	        super.onPageFinished(view, url);
	        showWebView();
	    }
	}
   
   private class MyWebChromeClient extends WebChromeClient {

	    /**
	     * The native dialog is shown without waiting, and result.confirm() is called at once so
	     * the page script continues straight away. Returning true tells the WebView that the alert
	     * was handled.
	     */
	    @Override
	    public boolean onJsAlert(WebView view, String url, String message,
	            JsResult result) {

	        (new AlertDialog.Builder(view.getContext())).setMessage(message)
	                .setCancelable(true)
	                .show();

	        result.confirm();

	        return true;
	    }

	}
   
   public class jsif {
       private Activity activity;

       public jsif(Activity activity) {
           this.activity = activity;
       }

       @JavascriptInterface
       public void startVideo(String finp,int inpi) {
           if(inpi==11){
        	   closeActivity();
           }
           if(inpi==15){
        	   nextpdf(finp);
           }
           if(inpi==733){
        	   nextsho(finp);
           }
           if(inpi==900){
        	   appendUsageLog(finp);
           }
       }

   }
   
	void nextpdf(String idname){
		 // idname is appended to the online viewer address without encoding and opened with
		 // ACTION_VIEW.
		 String pdrk = "https://docs.google.com/gview?url="+idname;
		  Uri uri = Uri.parse(pdrk);
		  Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		  startActivity(intent);
	}
	
	/**
	 * Copies the named asset to a file with the same name in txppdf. The pdf folder must already
	 * exist; any IOException is swallowed and nothing is written.
	 */
	private void copyAssets(String fnm) {
		AssetManager assetManager = getAssets();
	    
		try {
			
           	InputStream in = assetManager.open(fnm);
            File outFile = new File(txppdf, fnm);
            OutputStream out = new FileOutputStream(outFile);
            copyFile(in, out);
            in.close();
            in = null;
            out.flush();
            out.close();
            out = null;
            

	    	} catch(IOException e) {
	    		
	    	}
	}

	/**
	 * Copies in 1 KB chunks until read returns -1. Neither stream is closed here, so the caller
	 * owns both.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
	    byte[] buffer = new byte[1024];
	    int read;
	    while((read = in.read(buffer)) != -1){
	      out.write(buffer, 0, read);
	    }
	  }

	void openpdfys(String fnm){
		File pdfFile = new File(fnm);
		if(pdfFile.exists())
		{
			Uri path = Uri.fromFile(pdfFile);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(path, "application/pdf");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			try 
			{
				startActivity(intent);
			} 
			catch(ActivityNotFoundException e) 
			{
	
			}
		}		
	}	
	
	 /**
	  * pdfpf is set before the task starts because DownloadTaskpdf reads it to write, delete and
	  * later open the file. The listed names map to fixed outside addresses; any other name keeps
	  * the default address.
	  */
	 void downpdf(String pdfnm){
		 pdfpf = txppdf+"/"+pdfnm;
		 String iurh="https://www.drugdata.example/cnk/pdf/";
		 DownloadTaskpdf downloadTask3 = new DownloadTaskpdf(this);
		 if(pdfnm.equals("10401.pdf")){
			 iurh = "https://www.dropbox.com/s/xme719dk82fwomw/10401.pdf?dl=1";
		 }
		 if(pdfnm.equals("10312.pdf")){
			 iurh = "https://www.dropbox.com/s/lqkhi43zegnxs43/10312.pdf?dl=1";
		 }
		 if(pdfnm.equals("10311.pdf")){
			 iurh = "https://www.dropbox.com/s/3alaedogrtl53rm/10311.pdf?dl=1";
		 }
		 if(pdfnm.equals("10310.pdf")){
			 iurh = "https://www.dropbox.com/s/fygb6mxr0zbivcz/10310.pdf?dl=1";
		 }
		 if(pdfnm.equals("10309.pdf")){
			 iurh = "https://www.dropbox.com/s/ds0he1l3y1hbaii/10309.pdf?dl=1";
		 }
		 if(pdfnm.equals("10308.pdf")){
			 iurh = "https://www.dropbox.com/s/h1easp29g6pyq0v/10308.pdf?dl=1";
		 }
		 if(pdfnm.equals("10307.pdf")){
			 iurh = "https://www.dropbox.com/s/873zhvyy4341nwq/10307.pdf?dl=1";
		 }
		 if(pdfnm.equals("10306.pdf")){
			 iurh = "https://www.dropbox.com/s/mfzttz4f200vzzk/10306.pdf?dl=1";
		 }
		 if(pdfnm.equals("10305.pdf")){
			 iurh = "https://www.dropbox.com/s/2sod0823wq4eg37/10305.pdf?dl=1";
		 }
		 if(pdfnm.equals("10304.pdf")){
			 iurh = "https://www.dropbox.com/s/5l50nu09fpn2g7j/10304.pdf?dl=1";
		 }
		 
		 // An AsyncTask instance can run only once, so each call creates a new task.
		 downloadTask3.execute(iurh);
		 
	    }
	
	 /**
	  * doInBackground returns null on success and an error text on failure; onPostExecute treats
	  * null as success.
	  */
	 private class DownloadTaskpdf extends AsyncTask<String, Integer, String> {
	 	private Context context;
	  

	    public DownloadTaskpdf(Context context) {
	        this.context = context;
	    }

	    @Override
	    protected String doInBackground(String... sUrl) {
	        InputStream input = null;
	        OutputStream output = null;
	        HttpURLConnection connection = null;
	        try {
	            URL url = new URL(sUrl[0]);
	            connection = (HttpURLConnection) url.openConnection();
	            connection.connect();

	            // expect HTTP 200 OK, so we don't mistakenly save error report
	            // instead of the file
	            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
	                return "Server returned HTTP " + connection.getResponseCode()
	                        + " " + connection.getResponseMessage();
	            }


	            // download the file
	            input = connection.getInputStream();
	            // An existing file at pdfpf is overwritten from the start.
	            output = new FileOutputStream(pdfpf);

	            byte data[] = new byte[4096];
	            long total = 0;
	            int count;
	            while ((count = input.read(data)) != -1) {
	                // When cancelled, the task returns null. AsyncTask then calls onCancelled
	                // instead of onPostExecute, so no viewer opens.
	                if (isCancelled()) {
	                    input.close();
	                    return null;
	                }
	                total += count;
	                output.write(data, 0, count);
	            }
	        } catch (Exception e) {
	            // The partial file is deleted so that openpdfys, which only checks for existence,
	            // never opens a truncated download.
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
	        // Any failure, including a non-200 status, shows the same fixed toast in the page.
	        if (result != null)
	        	wv.loadUrl("javascript:getjtoast('!!無此藥訊資料!!')");
	        else {
	        	openpdfys(pdfpf);
	        }
	    }
	}

	/**
	 * Fetches the whole response body as text, adding "\n" after each line and using the platform
	 * default charset. Any failure returns the literal "norec", which then goes to the page like
	 * real content.
	 */
	private class webtask extends AsyncTask < String, Void, String > {
		protected String doInBackground(final String...params) {
			String linet = "";
				
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(params[0]);
			
			try {
					HttpResponse response = httpclient.execute(httpget);
				
					final HttpEntity ht = response.getEntity();

					final BufferedHttpEntity buf = new BufferedHttpEntity(ht);

					final InputStream is = buf.getContent();

					final BufferedReader r = new BufferedReader(new InputStreamReader(is));
                    String line;
					while ((line = r.readLine()) != null) {
						linet = linet+line+"\n";
					}
					
					return linet;
				
				
			} catch (final Exception e) {
				return "norec";
			}
		}
		protected void onProgressUpdate(Void...values) {}
		protected void onPreExecute() {}
		protected void onPostExecute(final String result) {
			ibmtit(result);
		}
	}
	
	/**
	 * Makes the text fit a single-quoted javascript: URL: ASCII apostrophes become the full-width
	 * one, and each \n or \r becomes the marker nn_nn. For example, "a'b\r\nc" becomes
	 * "a＇bnn_nnnn_nnc". The page update is posted to run after 100 ms.
	 */
	void ibmtit(String aa){
		wss=aa;
		
		String sps = "'",sps3="＇";
		wss  = wss.replaceAll(sps,sps3);
		wss  = wss.replaceAll("\\n","nn_nn");
		wss  = wss.replaceAll("\\r","nn_nn");
		
		handler.postDelayed(runnable, 100);
	}
	
	/**
	 * wss is shared between ibmtit and runnable, so a second reply arriving within the delay
	 * replaces the first.
	 */
	String wss="";
	/**
	 * The Handler is created while the activity is constructed on the main thread, so its
	 * runnables run there and can touch the WebView.
	 */
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {
		    @Override
		    public void run() {

		    	wv.loadUrl("javascript:andsho('"+VMain5s.jsEscape(wss)+"')");
		    	
			    // Clears any further pending post of this runnable, so two posts made within the
			    // delay lead to a single page update.
			    handler.removeCallbacks(runnable);
		    }
	};
	
	void nextsho(String idstr){
		 // The id is appended unencoded, and the shared dfurtx field is overwritten with the
		 // record address.
		 dfurtx = "http://m.hospital.example:8080/pharmacopoeia/intranet/init.do?drugno="+idstr;
		
		webtask web1 = new webtask();
		web1.execute(dfurtx);
	}
	
	/**
	 * Returns only the first line, or "" when the file is missing, empty or unreadable.
	 */
	String readFirstLine(String pfnm){
    	String pfz ="";
    	
    	if(fileExists(pfnm)==1){
    	 try {
         File myFile = new File(pfnm);
         FileInputStream fIn = new FileInputStream(myFile);
         BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
         String aDataRow = "";
      
         while ((aDataRow = myReader.readLine()) != null) {
          pfz = aDataRow;
          break;
         }
         myReader.close();
        
       	 }catch (Exception e){
       		 
       	 }
    	 }
    	 return pfz;
    }
	
	/**
	 * Replaces the whole file content, since FileOutputStream does not append. createNewFile has
	 * no effect when the file exists, and errors are ignored.
	 */
	void writeTextFile(String pfn,String txdata){
		try 
	    	   {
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
	 * Each entry is the scrambled user id, then "_,,_", then the text. Entries are joined with
	 * "_;;" on a single line. A stored line of 10 characters or fewer is dropped and replaced by
	 * the new entry. Because only the first line is read back, text containing a newline would
	 * lose everything after it.
	 */
	void appendUsageLog(String newlog){
		String s = rtnrnds(ec2.usid)+"_,,_"+newlog;
		String rtn = readFirstLine(txp2+"/usrlog.txt").trim();
		
		if(rtn.length()>10){
			rtn = rtn+"_;;"+s;
		}else{
			rtn=s;
		}
		writeTextFile(txp2+"/usrlog.txt",rtn);
		
		// Resetting oldup makes runnable2 treat the next reply as the probe answer.
		oldup=0;
		
		
		ec2.logi=1;
		
		try {
			URLEncoder.encode(s,"UTF-8");
			}catch(Exception e){
				
			}
		
		try {
			
			// The probe asks for a fixed drug number. runnable2 starts the upload only if that
			// number appears in the reply, which shows the server answered.
			String dfurtx1 = "http://m.hospital.example:8080/pharmacopoeia/intranet/init.do?drugno=04940";
			webtask2 web2 = new webtask2();
			web2.execute(dfurtx1);
			
			} catch (Exception e2) {
			
			}
		
	}
	
	int oldup=0;
	/**
	 * Runs only when the stored log is longer than 10 characters. Setting oldup to 1 makes
	 * runnable2 read the next reply as the upload result. If encoding fails, qs2 stays empty.
	 */
	void uploadUsageLog(){
		String rtn = readFirstLine(txp2+"/usrlog.txt").trim();
		if(rtn.length()>10){
			oldup=1;
			
			ec2.logi=1;
			String qs2="";
			try {
				qs2=URLEncoder.encode(rtn,"UTF-8");
				}catch(Exception e){
					
				}
			
			try {
				// This request goes through webtask4, which trusts only the certificate bundled in
				// the assets.
				String dfurtx2 = "https://m.hospital.example:8443/pharmacopoeia/intranet/applog.do?loginfo="+qs2;
				webtask4 web4 = new webtask4();
				web4.execute(dfurtx2);
				} catch (Exception e2) {
				
				}
			
		}
		
	}
	
	String wss2="";
	private Handler handler2 = new Handler();
	/**
	 * With oldup 0, a reply containing the probe number starts the upload; "norec" and error texts
	 * do not. With oldup 1, a reply containing "success" empties usrlog.txt.
	 */
	private Runnable runnable2 = new Runnable() {
		    @Override
		    public void run() {
			    handler2.removeCallbacks(runnable2);
		    	if(oldup==0){
		    		if(wss2.indexOf("04940")>=0){
		    			uploadUsageLog();
		    		}	
		    	}else{
		    		if(wss2.indexOf("success")>=0){
		    			readFirstLine(txp2+"/usrlog.txt").trim();
		    			writeTextFile(txp2+"/usrlog.txt","");
		    		}
		    	}
		
		    }
	};
	

	/**
	 * Applies the same reshaping as ibmtit, which leaves the substrings tested in runnable2
	 * intact, then posts after 50 ms.
	 */
	void ibmtit2(String aa){
		wss2=aa;
		
		String sps = "'",sps3="＇";
		wss2  = wss2.replaceAll(sps,sps3);
		wss2  = wss2.replaceAll("\\n","nn_nn");
		wss2  = wss2.replaceAll("\\r","nn_nn");
		
		handler2.postDelayed(runnable2, 50);
	}
	
	/**
	 * Works like webtask but with 3 second connect and read timeouts, so an unreachable server
	 * quickly yields "norec" and no upload starts.
	 */
	private class webtask2 extends AsyncTask < String, Void, String > {
		protected String doInBackground(final String...params) {
			String linet = "";
			HttpParams httpParameters = new BasicHttpParams();
			 HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
			 HttpConnectionParams.setSoTimeout(httpParameters, 3000);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpGet httpget = new HttpGet(params[0]);
			
			try {
					HttpResponse response = httpclient.execute(httpget);
				
					final HttpEntity ht = response.getEntity();

					final BufferedHttpEntity buf = new BufferedHttpEntity(ht);

					final InputStream is = buf.getContent();

					final BufferedReader r = new BufferedReader(new InputStreamReader(is));
                    String line;
					while ((line = r.readLine()) != null) {
						linet = linet+line+"\n";
					}
					
					return linet;
				
				
			} catch (final Exception e) {
				return "norec";
			}
		}
		protected void onProgressUpdate(Void...values) {}
		protected void onPreExecute() {}
		protected void onPostExecute(final String result) {
			ibmtit2(result);
		}
	}
	
	/**
	 * Builds a TLS context that trusts only the CA certificate read from the assets and uses it
	 * for this one connection. Any failure, including an HTTP error status that makes
	 * getInputStream throw, returns the exception text.
	 */
	private class webtask4 extends AsyncTask < String, Void, String > {
		protected String doInBackground(final String...params) {
			String linet = "";
			
			try {
				    // Load the server's CA certificate from the assets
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
				    // load(null, null) creates an empty keystore, which must happen before an
				    // entry can be added.
				    keyStore.load(null, null);
				    keyStore.setCertificateEntry("ca", ca);

				    // Create a TrustManager that trusts the CAs in our KeyStore
				    String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
				    TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
				    tmf.init(keyStore);

				    // Create an SSLContext that uses our TrustManager
				    SSLContext context = SSLContext.getInstance("TLS");
				    // Null key managers mean no client certificate is sent; a null SecureRandom
				    // selects the default.
				    context.init(null, tmf.getTrustManagers(), null);

		
		    // Tell the URLConnection to use a SocketFactory from our SSLContext
		    URL url = new URL(params[0]);
		    HttpsURLConnection urlConnection = 
		        (HttpsURLConnection)url.openConnection();
			urlConnection.setSSLSocketFactory(context.getSocketFactory());

			final InputStream iss = urlConnection.getInputStream();
			final BufferedReader r = new BufferedReader(new InputStreamReader(iss));
            String line;
			while ((line = r.readLine()) != null) {
				linet = linet+line+"\n";
			}
			
			return linet;
				
			} catch (final Exception e) {
				return e.toString();
			}
		}
		protected void onProgressUpdate(Void...values) {}
		protected void onPreExecute() {}
		protected void onPostExecute(final String result) {
			ibmtit2(result);
		}
	}
	
	 // Interleaves each character of the id with seven random characters; the
	 // fifth character of the first block holds the id length.
	 String rtnrnds(String usr){

			// Random indices run from 1 to 81, so the first character of alphabet is never picked.
			String alphabet ="ABCDEFGHIJKLMNOPQRSTUVWXYZ._abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
			String rs = "";
			for(int i=0;i<usr.length();i++){
				String ss="";
				
				// Each id character is preceded by seven filler characters, giving 8 characters
				// per id character. For "ab", block one is four random characters, then "2", then
				// two random characters, then 'a'; block two is seven random characters, then 'b'.
				// The id therefore sits at indices 7 and 15.
				for(int j=0;j<7;j++){
					int r = new Random().nextInt(81)+1;
					String s =alphabet.substring(r,r+1);
					
					if(i==0&&j==4){
						ss=ss+usr.length();
					}else{
						ss=ss+s;
					}
				}
				
				rs=rs+ss+usr.substring(i,i+1);
			}
			
			String rrs ="";
			// Reads the length digit back from index 4, and rrs collects every eighth character to
			// rebuild the id. An empty id leaves rs empty, so this substring call throws.
			int ki = Integer.parseInt(rs.substring(4,5));
			for(int i=0;i<ki;i++){
				
				String s = rs.substring((i+1)*8-1,(i+1)*8);
				rrs=rrs+s;
			}
			
			// The scrambled string rs is returned, not the rebuilt rrs.
			return rs;
	   }
    
}
