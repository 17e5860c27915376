/*
 * Hosts one full-screen WebView that shows a bundled HTML page and lets its script call back into
 * Java through the "calland" interface, either to close the screen, open one of five external
 * links, or record a usage entry. Usage entries are appended to a one-line text file under the
 * external-storage data folder, and each append fires a plain HTTP probe. When the probe reply
 * contains "04940", the whole log is URL-encoded and sent over HTTPS that trusts only a CA
 * certificate shipped in the assets. Both network tasks hand their reply to ibmtit2, which stores
 * a sanitized copy in wss2 and schedules runnable2 on the main thread. oldup tells runnable2 which
 * request the reply belongs to, and a reply containing "success" to an upload empties the log.
 */
package com.vg.vmd7;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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

public class VMain6 extends Activity {
	
	private String sdph = Environment.getExternalStorageDirectory().toString(); 
	private String dfph = Environment.getExternalStorageDirectory()+"/"; 
	private String dfname = "drugi.zip"; 
	private String dftxname = "ver3.txt"; 
	private String dfurl = "http://www.files.example/cnk/"+dfname;  
	private String dfurtx = "http://www.files.example/cnk/"+dftxname;  
	/**
	 * Data paths are built from the external-storage root when the activity object is created;
	 * with a root of /sdcard, txp2 is /sdcard/dr3/db and the usage log used below is
	 * /sdcard/dr3/db/usrlog.txt.
	 */
	String txp1 = sdph+"/dr3";
	String txp2 = txp1+"/db";
	String txpimg = txp1 + "/img";
	String txppdf = txp1 + "/pdf";
	String txpstx = txppdf + "/20140716.txt";
	String txph = txp2 + "/"+dftxname; 
	String cusdb = txp2 + "/cus.db"; 
	String txchk = "";
	
	String zipp = sdph+"/dr3/db/";
	String zipf = "drugi.zip";
	
	String fstin = "0";
	Integer fsi = 0;
	
	
	private String sdcn = Environment.getExternalStorageDirectory().toString();
	String dbp = "/dr3/db/";
	String imgp = "/dr3/img";
	private String dbname = "drug7.db";
	private String drugdb = sdcn+dbp+dbname; 
	private String dbph = sdcn+dbp+dbname; 
	private String imgw = sdcn+imgp; 
	private String pdff = Environment.getExternalStorageDirectory()+"/tt.pdf"; 
			
	private SQLiteDatabase db = null;
	
	ProgressDialog mProgressDialog;
	LinearLayout [] trL = new LinearLayout [20]; 
	TextView [] TN = new TextView [20]; 
	TextView [] TV = new TextView [20]; 
	TextView [] TMSG = new TextView [20]; 
	String [] ANM = new String [20]; 
	ImageView [] IMV = new ImageView[20]; 

	
	
	int vw,vh,c2,toti;
	TableLayout tl;
	TableRow tr;
	TableLayout t2;
	TableRow tr2;
	private EditText eda;
	String sname,toj;
	ArrayList<String> matches_text;
	WebView wv = null;
	

    
	String cpdfnm;
	
	String cajs,pgver,imgpf,imgpp,pdfpf;
	

	String [] igp = new String [70];
	String [] imgar; 
	String [] aas = new String [20];
	String [] dwnar;
	String dbver,pcknm,sphstr ;
	
	String ssjs = "",ssjsid = "" ;
	String pimgnm = "";
	String pimgidstr; 
	
	String imgss = "" ; 
	String dwnss = "" ; 
	int todi=0;
	int nowi = 0;
	String tbname = "dt2"; 
	/**
	 * Last network reply after ibmtit2 has replaced apostrophes and line breaks; runnable2
	 * searches it for marker text.
	 */
	String wss2 = ""; 
	/**
	 * 0 while the pending reply belongs to the probe sent by appendUsageLog, 1 once uploadUsageLog
	 * has sent the log, so runnable2 knows which marker to look for.
	 */
	int oldup = 0; 
	
	 /**
	  * Created with the activity instance on the main thread, so runnable2 always runs on the UI
	  * looper even though the replies arrive from AsyncTask callbacks.
	  */
	 private Handler handler2 = new Handler();  
     private Runnable runnable2 = new Runnable(){    
          public void run() {                

        	 // Drops any further queued copy of itself, so if ibmtit2 posted twice within 50 ms
        	 // the check runs only once.
        	 handler2.removeCallbacks(runnable2); 
        	 // After a probe, a reply containing "04940" triggers the real upload; after an
        	 // upload, a reply containing "success" truncates the log file to empty so the same
        	 // entries are not sent again.
        	 if (oldup == 0) {
            	 if (wss2.indexOf("04940") >= 0) {
            		 uploadUsageLog();
            	 }
             } else {
            	 if (wss2.indexOf("success") >= 0) {
            		 readFirstLine(txp2+"/usrlog.txt").trim(); 
            		 writeTextFile(txp2+"/usrlog.txt",""); 
            	 }
             }
        	 
        	 
          }    
     };    
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	     
		// The layout must contain R.id.webview, because initWebView looks it up right after and
		// dereferences it without a null check.
		setContentView(R.layout.vmain6);
		initWebView() ; 
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true with no inflated items gives the activity an empty options menu.
		return true;
	}
	
	/**
	 * Caches the current display size in pixels in vw and vh.
	 */
	void getpix() {
	    DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    vw = dm.widthPixels;
	    vh = dm.heightPixels;
	}
	
	int fileExists(String pfn) {
		File f = new File(pfn);
		if (f.exists()) {
			return 1;
		}
		return 0;
	}
	

	/**
	 * Returns 1 only when the folder was missing and mkdirs created it; an already existing folder
	 * also gives 0, so 0 does not by itself mean failure.
	 */
	int createDirectory(String fdrn) {
		File mdir = new File(fdrn);
		if (!mdir.exists() && !mdir.isDirectory()) {
			if (mdir.mkdirs()) {
				return 1;
			}else {
				return 0;
			}
		}	
		
		return 0;
	}
	
	
	
	/**
	 * Fills the shared field txchk instead of returning a value; each line gets a trailing "\n",
	 * and a read error leaves whatever was read before it.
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
	   * Returns 2 when either orientation reaches a tablet-like size and 1 otherwise; for example,
	   * 800x1280 meets w>=720 and h>=1280 and gives 2, while 480x800 fails all four tests and
	   * gives 1. It also refreshes vw and vh.
	   */
	  int getScreenSizeClass(){
		    DisplayMetrics dm = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(dm);
		    int w=dm.widthPixels;
		    int h=dm.heightPixels;
		    vw=w;vh=h;
		    int rtb=1;
		    if (w>=720&&h>=1280) rtb=2;
		    if (w>=1280&&h>=720) rtb=2;
		    if (w>=1024&&h>=600) rtb=2;
		    if (w>=600&&h>=1024) rtb=2;
		    
		    return rtb;		    
	  }
	  
	  /**
	   * True as soon as one character falls in the CJK Unified Ideographs block U+4E00 to U+9FFF;
	   * "abc中" gives true, and an empty string gives false.
	   */
	  boolean ischn(String input) {
		  boolean rtb = false;
		    
		    for (int i = 0; i < input.length(); i++) {
		        int cc = input.charAt(i);
		        if (cc >= 0x4E00 && cc <= 0x9FFF ) { 
		            rtb = true; 
		            break;
		        }
		    }
		    
	        return rtb;
		}
	  
	  
	  public boolean isConnected()
		{
			ConnectivityManager cm
				= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo returns null when no network is active, which the null test
			// turns into false.
			NetworkInfo net = cm.getActiveNetworkInfo();

			if (net != null && net.isAvailable() && net.isConnected()) {
				return true;
			} else {
				return false;
			}
		}
	  
	  void nextv(String finp) {
		}
	  
	  void closeActivity(){
		    finish();
		}
	  
	  private void initWebView() {
		    wv = findViewById(R.id.webview);                    
		    wv.getSettings().setJavaScriptEnabled(true);
		    wv.getSettings().setBuiltInZoomControls(true);
		    wv.setWebViewClient(  
		    		  new MyWebViewClient());  
		    wv.setWebChromeClient( new MyWebChromeClient());  
		    WebSettings settings = wv.getSettings();
		    settings.setJavaScriptEnabled(true);
		    settings.setAllowFileAccess(true);
		    // Exposes a jsif instance to page script as window.calland; startVideo is the only
		    // method the page can call.
		    wv.addJavascriptInterface(new jsif(this), "calland");

		    wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);  
		    wv.setVerticalScrollBarEnabled(false); 
		    wv.loadUrl("file:///android_asset/am6.html");
		    // stays hidden until the page has finished loading
		    wv.setVisibility(View.INVISIBLE);

		}
	  
	  
	  void showWebView(){
		    wv.setVisibility(View.VISIBLE);
		}
	  
	  
	  private class MyWebChromeClient extends WebChromeClient {  //直接看js的alert消息  
              @Override  
              public boolean onJsAlert(WebView view, String url, String message,  
                              final JsResult result)  
              {  
                      // Shows the script's alert text in a native dialog and confirms the JsResult
                      // at once, so page script resumes without waiting for the dialog to be
                      // dismissed.
                      new AlertDialog.Builder(view.getContext())  
                                      .setMessage(message)  
                                      .setCancelable(true)  
                                      .show();  
                      result.confirm();  
                      return true;  
              };  
}
	  public class jsif{
		  private Activity activity;
		  
		  public jsif(Activity activity) {
			  this.activity=activity;
		  }
		 
		  
		    /**
		     * Dispatches on the numeric code sent by the page: 11 finishes the activity, 16 opens
		     * the link selected by finp, 900 records finp as a usage entry; any other code does
		     * nothing.
		     */
		    @JavascriptInterface
			public void startVideo(String finp,int inpi) {
				if (inpi ==11) closeActivity();
				if (inpi ==16) nextweb(finp);
				if ((inpi ==900)) {
					appendUsageLog(finp); 
				}
			}
		  
	  }
	  
	  /**
	   * Each id from "1" to "5" opens one fixed address in an external viewer through ACTION_VIEW;
	   * any other id is ignored.
	   */
	  void nextweb(String idname) {
		  if (idname.equals("1")) {
			  Uri uri = Uri.parse("http://homepage.hospital.example/~pharm/");
			  Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			  startActivity(intent);
		  }
		  if (idname.equals("2")) {
			  Uri uri = Uri.parse("https://wd.hospital.example/pharm/Fpage.action?muid=4075");
			  Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			  startActivity(intent);
		  }
		  if (idname.equals("3")) {
			  Uri uri = Uri.parse("https://wd.hospital.example/pharm/Fpage.action?muid=4077");
			  Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			  startActivity(intent);
		  }
		  if (idname.equals("4")) {
			  Uri uri = Uri.parse("https://wd.hospital.example/pharm/Fpage.action?muid=4079");
			  Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			  startActivity(intent);
		  }
		  if (idname.equals("5")) {
			  Uri uri = Uri.parse("https://wd.hospital.example/pharm/Fpage.action?muid=4803");
			  Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			  startActivity(intent);
		  }
	  }
	  
	  public class MyWebViewClient extends WebViewClient {  
		    @Override  
		    public void onPageStarted(WebView view, String url, Bitmap favicon) {  

		        super.onPageStarted(view, url, favicon);  
		    }  

		    @Override  
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        Uri uri = Uri.parse(url);
		        String path = uri.getPath();
		        if ("file".equalsIgnoreCase(uri.getScheme()) && path != null
		                && path.startsWith("/android_asset/") && !path.contains("..")) {
		            view.loadUrl(url);  
		        } else {
		            // A link that no installed app can open is dropped silently instead of ending
		            // the activity.
		            try {
		                startActivity(new Intent(Intent.ACTION_VIEW, uri));
		            } catch (Exception e) {
		            }
		        }
		        // Always returning true means the WebView never navigates on its own; every load
		        // goes through the branch above.
		        return true;  
		    }  

		    @Override  
		    public void onPageFinished(WebView view, String url) {  
		        super.onPageFinished(view, url);  
		        // Reveals the WebView that initWebView hid, so the page is not shown
		        // half-rendered.
		        showWebView();
		    }  
		}
	  
	  /**
	   * Overwrites the whole file with txdata in the platform default charset; writeTextFile(path,
	   * "") is how the log is emptied, and any I/O error is swallowed.
	   */
	  void writeTextFile(String pfn, String txdata) {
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
	   * Returns only the first line; a missing file, an empty file or a read error all give "".
	   */
	  String readFirstLine(String pfnm) {
		    String pfz = "";
		    if (fileExists(pfnm) == 0) {
		    	return pfz; 
		    }
			try {
				File myFile = new File(pfnm);
				FileInputStream fIn = new FileInputStream(myFile);
				BufferedReader myReader = new BufferedReader(
						new InputStreamReader(fIn));
				String aDataRow = "";
				String aBuffer = "";
				if ((aDataRow = myReader.readLine()) != null) {
					aBuffer = aDataRow ; 
				}
				pfz = aBuffer;
				myReader.close();
			} catch (Exception e) {
			}
			
			return  pfz;
		}
	  
	  void appendUsageLog(String newlog) {
		  // Each entry is the scrambled user id, the separator "_,,_", then the text sent by the
		  // page.
		  String s = obfuscateUserId(ec2.usid)+"_,,_"+newlog;
		  
		  
		  String rtn = readFirstLine(txp2+"/usrlog.txt").trim();
		  // Entries are kept on a single line joined by "_;;", since readFirstLine reads back only
		  // the first line; a stored value of 10 characters or fewer is treated as empty and
		  // replaced.
		  if (rtn.length() > 10) {
			  rtn = rtn +"_;;"+s; 
		  } else {
			  rtn = s; 
		  }
		  writeTextFile(txp2+"/usrlog.txt", rtn);
		  
		  // Marks the coming reply as the probe's, so runnable2 checks it for "04940" and not for
		  // "success".
		  oldup = 0; 
		  
		  ec2.logi = 1; 
		  
		  try {
			URLEncoder.encode(s, "UTF-8");
		} catch (Exception e8) {
		 }
		  
		  try {
	  			// Plain HTTP GET whose only use is its reply: webtask2 passes it to ibmtit2, and
	  			// runnable2 starts the upload if it contains "04940".
	  			String dfurtx1 = "http://m.hospital.example:8080/pharmacopoeia/intranet/init.do?drugno=04940"; 
	  			webtask2 web2 = new webtask2(); 
	  			web2.execute(dfurtx1);
		  } catch (Exception e) {
		  }
		  
	  }
	  
	  
	  void uploadUsageLog() {
		  String rtn = readFirstLine(txp2+"/usrlog.txt").trim();
		  // Nothing is sent when the log holds 10 characters or fewer; for a longer log, oldup is
		  // set first so the reply is checked for "success".
		  if (rtn.length() > 10) {
			  oldup = 1; 
			  ec2.logi = 1; 
			  String qs2 = ""; 
			  
			  try {
				// The whole log line goes into the loginfo query parameter; if UTF-8 encoding
				// failed, qs2 would stay "" and an empty loginfo would be sent.
				qs2 = URLEncoder.encode(rtn, "UTF-8");
			} catch (Exception e8) {
			 }
			  
			  try {
		  			String dfurtx2 = "https://m.hospital.example:8443/pharmacopoeia/intranet/applog.do?loginfo="+qs2; 
		  			webtask4 web4 = new webtask4(); 
		  			web4.execute(dfurtx2);
			  } catch (Exception e) {
			 }
 
			  
		
		  }
	  }
	  

	    
			private class webtask2 extends AsyncTask<String, Void, String> {    
				
		        @Override    

		        protected void onProgressUpdate(Void... values) {    
		        }    

		        @Override    
		        protected void onPostExecute(String result) {    
		        	// Runs on the main thread with the body text or "norec"; "norec" contains no
		        	// "04940", so a failed probe never starts an upload.
		        	ibmtit2(result); 
		        }    

		        @Override    
		        protected void onPreExecute() {    
		        }    

		        @Override    
		        protected String doInBackground(String... params) {    
		        	
		        	String linet = "";
		        	
		            HttpParams httpParameters = new BasicHttpParams();
		      	  	// Set the timeout in milliseconds until a connection is established.
		      	  	int timeoutConnection = 3000;
		      	  	
		      	  	// Connection and read are each limited to 3000 ms, so an unreachable host ends
		      	  	// in the catch and returns "norec".
		      	  	HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		      	  	// Set the default socket timeout (SO_TIMEOUT) 
		      	  	// in milliseconds which is the timeout for waiting for data.
		      	  	int timeoutSocket = 3000;
		      	  	HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		      	  	HttpClient httpclient = new DefaultHttpClient(httpParameters);

		      	  	HttpGet httpget = new HttpGet(params[0]);
		      	    try {
		      	        HttpResponse response = httpclient.execute(httpget);
		      	        HttpEntity ht=response.getEntity();
		      	        
		      	      BufferedHttpEntity buf = new BufferedHttpEntity(ht);
		                InputStream is = buf.getContent();
		                BufferedReader r = new BufferedReader(new InputStreamReader(is));
		                String line;
		                while ((line = r.readLine()) != null) {
		                
		                		linet = linet + line + "\n"; 
		                	
		                }
		                
		      	        // Lines are joined with "\n", which ibmtit2 later replaces with "nn_nn".
		      	        return linet; 
		      	    }
		      	    catch (Exception e) {
		      	        return "norec"; 
		      	    }

		        }    

		    }   
			
			
			
		private class webtask4 extends AsyncTask<String, Void, String> {    
			
	        @Override    

	        protected void onProgressUpdate(Void... values) {    
	 
	        }    

	        @Override    
	        protected void onPostExecute(String result) {    
	        	// Receives either the response body or an exception's text, since doInBackground
	        	// returns both as plain strings; runnable2 clears the log only if the text
	        	// contains "success".
	        	ibmtit2(result); 
	        }    

	        @Override    
	        protected void onPreExecute() {    
	        }    

	        @Override    
	        protected String doInBackground(String... params) {    
	        	
	        	String linet = ""; 
	        	
	        	try {
	        		
                    InputStream ins = null;
                    HttpsURLConnection urlConnection = null;
                    URL url = null;
                    
        			// Builds a trust store holding only the certificate bundled in the assets, so
        			// the HTTPS request accepts a server chain only if it leads to that CA.
        			CertificateFactory cf = CertificateFactory.getInstance("X.509");
        			AssetManager am = getAssets();
        			InputStream caInput = am.open("mvghtpegovtw.crt"); 
        			Certificate ca;
        			try {
        			    ca = cf.generateCertificate(caInput);
        			} finally {
        			    caInput.close();
        			}

        			// Create a KeyStore containing our trusted CAs
        			String keyStoreType = KeyStore.getDefaultType();
        			KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        			keyStore.load(null, null);
        			keyStore.setCertificateEntry("ca", ca);

        			// Create a TrustManager that trusts the CAs in our KeyStore
        			String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        			TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        			tmf.init(keyStore);

        			// Create an SSLContext that uses our TrustManager
        			SSLContext context = SSLContext.getInstance("TLS");
        			context.init(null, tmf.getTrustManagers(), null);

        			url = new URL(params[0]);
                    urlConnection = (HttpsURLConnection) url.openConnection();
                    
                    // The custom socket factory applies to this connection only; other HTTPS
                    // traffic in the app keeps the default trust settings.
                    urlConnection.setSSLSocketFactory(context.getSocketFactory());
                    
    			    ins = urlConnection.getInputStream();
                    
                    BufferedReader r = new BufferedReader(new InputStreamReader(ins));
	                String line;
	                while ((line = r.readLine()) != null) {
	                		linet = linet + line + "\n"; 
	                }
			    return linet;  				
			    
	        	} catch (Exception e) {
	        		return e.toString(); 
	        	}
	        }    

	    }  
		
		void ibmtit2(String aa) {
	   	// Apostrophes become the full-width '＇' and both "\n" and "\r" become "nn_nn", so a CRLF
	   	// line end turns into "nn_nnnn_nn"; the 50 ms delay hands the marker check to runnable2 on
	   	// the main thread.
	   	wss2 = aa; 
	   	String sps = "'"; 		
	   	String sps3 = "＇"; 
	   	wss2 = wss2.replaceAll(sps, sps3);
	   	wss2 = wss2.replaceAll("\\n", "nn_nn"); 
	   	wss2 = wss2.replaceAll("\\r", "nn_nn"); 
	   	handler2.postDelayed(runnable2, 50); 
	   }

	   /**
	    * The id must not be empty, since rs.substring(4,5) needs at least one 8-character group.
	    * Each id character follows 7 characters drawn at random from alphabet positions 1 to 81,
	    * and in the first group the fifth slot holds the id length; for "ab" the result is 16
	    * characters, shaped like "xxxx2xxa" + "xxxxxxxb". The returned value is rs.
	    */
	   String obfuscateUserId(String usr) {
		   String alphabet="ABCDEFGHIJKLMNOPQRSTUVWXYZ._abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		   String rs = ""; 
		   // each character of the id is preceded by 7 random characters; the 5th one of the first group holds the id length
		   for (int i=0; i<usr.length(); i++) {
		   String ss = ""; 
			   for (int j=0; j<7; j++) {
				   int r = new Random().nextInt(81)+1;
				   String s = alphabet.substring(r,r+1);
				   if ((i == 0) && (j == 4)) {
					   ss += usr.length(); 
				   } else {
					   ss +=s; 
				   }
			   }
			   rs += ss+usr.substring(i,i+1);
		   }
		   String rrs = ""; 
		   int ki = Integer.parseInt(rs.substring(4,5));
		   for (int i=0; i<ki; i++) {
			   String s = rs.substring((i+1)*8-1,(i+1)*8);
			   rrs += s; 
		   }
		   return rs; 
	   }
	   

}
