/*
 * Hosts a local HTML menu in a WebView and serves the page's requests through a JavaScript bridge.
 * onCreate reads a stored setting from a text file under the external-storage dr3/db folder into
 * ec2.dtfz2, then loads the page with that value in its query. The page can later save a new
 * value, ask for it back, close the activity, or add a usage-log entry. Entries are kept in
 * usrlog.txt; each addition starts a plain HTTP check, and if the reply holds the marker 04940,
 * the stored log is sent over HTTPS that trusts only a bundled certificate, and the file is
 * emptied when the reply contains "success". Both replies pass through ibmtit2 and runnable2, and
 * the oldup field tells them which request answered.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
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

public class VMainc0 extends Activity {
	 int vh,vw;
	 String  cajs,imgpf,imgpp,pdfpf,sphstr,pgver,dbver,sname,toj,pimgidstr,pcknm,cpdfnm;  
	 String[] dwnar,imgar;
	 int toti;
	 private String  sdph = Environment.getExternalStorageDirectory().toString(),
             dfph  = Environment.getExternalStorageDirectory()+"/",
             dfname= "drugi.zip",
             dftxname= "ver3.txt",
             dfurl = "http://www.vendor.example/cnk/drugi.zip",
                 dfurtx= "http://www.vendor.example/cnk/ver3.txt";

         /**
          * All working paths hang off the external-storage root: dr3 holds db, img and pdf
          * folders, and the setting file fz2.txt and the usage log live in dr3/db.
          */
         String txp1 = sdph + "/dr3";
         String txp2 = txp1 + "/db";
         String txpimg = txp1 + "/img";
         String txppdf = txp1 + "/pdf";
         String txpstx = txppdf + "/20140716.txt";
         /**
          * File whose first line is the setting loaded at start and rewritten by saveFz.
          */
         String txfz2 = txp2 + "/fz2.txt";
         String txph = txp2 + "/ver3.txt";
         String cusdb = txp2 + "/cus.db";
         String  txchk="";
         String zipp = sdph + "/dr3/db/";
         String zipf ="drugi.zip";

		 String  fstin="0";
		 Integer fsi=0;
		    private String  sdcn = Environment.getExternalStorageDirectory().toString();
		    String dbp = "/dr3/db/";
		    String imgp = "/dr3/img";
		    private String  dbname = "drug7.db";
		    private  String drugdb = sdcn+dbp+dbname;
		    private String  dbph = sdcn+dbp+dbname;
		    private String  imgw = sdcn+imgp;
		    private String pdff = Environment.getExternalStorageDirectory()+"/tt.pdf";
		    private  SQLiteDatabase db = null;
		    private EditText eda;
		    ProgressDialog mProgressDialog;
		    ProgressDialog mprog1;
		    TableLayout t2,tl;
		    TableRow tr,tr2;
		    LinearLayout trL[] = new LinearLayout[20];

        TextView TN[] = new TextView[20];
		    TextView TV[] = new TextView[20];
		    
		    TextView TMSG[] = new TextView[20];
		    String ANM[] = new String[20];
		    ImageView IMV[] = new ImageView[20];
		    ArrayList<String> matches_text;

		    int  c2=0;
             WebView wv = null;
             String igp[] = new String[70]; 
             String aas[] = new String[20]; 
             String  ssjs="",ssjsid="",pimgnm="",imgss="",dwnss="";
             int min=51,max=60,i1=58,todi=0,nowi=0;
             String tbname="dt2";
             
             /**
              * Phase flag shared by the two network requests: 0 while the connection check is
              * pending, 1 while the log upload is pending; runnable2 reads it to decide how to
              * treat the reply in wss2.
              */
             int oldup=0;
             /**
              * Last network reply after ibmtit2 has replaced apostrophes and line breaks.
              */
             String wss2="";
    		    
		    @Override
		    protected void onCreate(Bundle savedInstanceState) {
		        super.onCreate(savedInstanceState);
		        // Window features must be requested before setContentView, so these calls come
		        // first.
		        this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
                requestWindowFeature(Window.FEATURE_PROGRESS); 
                setProgressBarVisibility(true);
		        setContentView(R.layout.vmainc0);
          	// Must run before initWebView, because the page URL carries ec2.dtfz2; a missing or
          	// empty file yields "18".
          	ec2.dtfz2 = readFirstLineOrDefault(txfz2);	           
          	
          	initWebView();
		    }

				@Override
				public boolean onCreateOptionsMenu(Menu menu) {
					return true;
				}
	    void getpix(){
       	 DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            vw = dm.widthPixels;
            vh = dm.heightPixels;
        }	
	    /**
	     * Returns 1 when the path exists, whether file or folder, else 0.
	     */
	    int fileExists(String pfn ){
	    	  int sss=0;
	    	  File f = new File(pfn); 	   
	    	 if (f.exists()) {
	    		 sss=1; 
	    	 } else {
	    	   sss=0; 
	    	 }  
	      return sss;  
	    }	
	    /**
	     * Returns 1 only when mkdirs created the folder now; an existing folder also gives 0, so 0
	     * alone does not mean failure.
	     */
	    int createDirectory(String fdrn) {  //若文件夾不存在 則建立新文件夾 
	    	int  ojb=0;
	  	    File mdir = new File(fdrn);  	
	  	    if(!mdir.exists()&&!mdir.isDirectory()){			      	
	  	    	if (mdir.mkdirs()) {
	  	    	 ojb=1;	 
	  	    	} else {
	  	    	ojb=0;	 
	  	    	}
	  	     } else {
	  	    	 ojb=0;	 
	  	     }
	  	  return ojb;  
		}	    
	    /**
	     * Collects the whole file into txchk with a newline after every line; txchk is reset
	     * first, so a missing file or read error leaves it empty or holding only the lines read so
	     * far.
	     */
	    void readTextFile(String pfnm) {
	    	 	txchk ="";       
	     	  try {   	               
	          File myFile = new File(pfnm);
	          FileInputStream fIn = new FileInputStream(myFile);
	          BufferedReader myReader = new BufferedReader( new InputStreamReader(fIn));
	          String aDataRow = "";
	         
	          while ((aDataRow = myReader.readLine()) != null) {
	        	  txchk=txchk+aDataRow+"\n";
	           }
	 		    myReader.close();

	    	 } catch(Exception e){  
		    }	
		}     	
		    // 2 for large screens, 1 otherwise
		    int getScreenSizeClass()  {
		        // Also refreshes vw and vh. Example: 800x1280 meets the first test and gives 2;
		        // 480x800 meets none and gives 1. The swapped pairs accept both portrait and
		        // landscape.
		        DisplayMetrics dm = new DisplayMetrics();
		        getWindowManager().getDefaultDisplay().getMetrics(dm);
		        vw = (dm.widthPixels);
		        vh = (dm.heightPixels);

		        if (   vw >= 720 && vh >=1280
		            || vw >=1280 && vh >=720
		            || vw >=1024 && vh >=600
		            || vw >=600  && vh >=1024)  {

		            return 2;

		        }
		        return 1;
		    }    
		    boolean ischn(String edx){
		        // An empty string never enters the loop and returns false; "abc中" returns true at
		        // its fourth character.
		        boolean rtb=false;

		        for (int i = 0; i < edx.length(); i++) {
		            int c = edx.charAt(i);
		     
		        // true as soon as one character lies in the CJK ideograph range
		        if (c < 0x4E00 || c > 0x9FFF) {
		        	rtb=false;
		        } else {
		        	rtb=true;
		        	break;
		        }
		        }       
		       return rtb;
		       }  
		
		public boolean isConnected() {
		    ConnectivityManager cm = (ConnectivityManager) 
		             getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo net = cm.getActiveNetworkInfo();
		    // Requires an active network that is both available and connected; with no active
		    // network cm returns null and the result is false.
		    if (net!=null && net.isAvailable() && net.isConnected()) {
		        return true;
		    } else {
		        return false;
		    }
		}	 
		
        /**
         * finp is ignored; the page always receives the value held in ec2.dtfz2. Bridge calls
         * arrive on a WebView background thread, and the Handler, created with the activity on the
         * main thread, moves loadUrl onto that thread after 100 ms.
         */
        void sendFz2ToWeb(String finp) {
            handler.postDelayed(runnable, 100);
        }

        private Handler handler = new Handler();

        private Runnable runnable = new Runnable() {

            @Override
            public void run() {
                wv.loadUrl("javascript:anfz2('"+ escapeJsString(ec2.dtfz2.toString()) +"')");
                // Drops any further pending posts of this runnable, so several requests queued
                // within the delay produce one reply to the page.
                handler.removeCallbacks(runnable);
            }

        };
        private static String escapeJsString(String s) {
            StringBuilder sb = new StringBuilder(s.length());
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                    sb.append(c);
                } else {
                    sb.append(String.format("\\u%04x", (int) c));
                }
            }
            return sb.toString();
        }

	    void nextv(String finp) {
	    }
	    
	    void closeActivity() {
	    	this.finish();
	    }
	    
	    /**
	     * Bridge object registered under the name "calland"; the page calls
	     * calland.startVideo(text, code).
	     */
	    public class jsif { 
	           private Activity activity; 

	        /** 
	         * Instantiate the interface and set the context 
	         */ 
	           public jsif(Activity activity) {
	                  this.activity = activity; 
	            } 

	        /** 
	         * Dispatches calls from the page by command code 
	         */ 

	           @JavascriptInterface 
	           public void startVideo (String finp,int inpi) { 
	                  // Each code is tested on its own and unknown codes do nothing: 11 closes the
	                  // activity, 18 saves text as the setting, 19 sends the setting back to the
	                  // page, 900 adds text to the usage log.
	                  if (inpi==11) {VMainc0.this.closeActivity();} 
	                  if (inpi==18) {VMainc0.this.saveFz(finp);}  
                      if (inpi==19) {VMainc0.this.sendFz2ToWeb(finp);}
                      if (inpi==900) {VMainc0.this.appendUsageLog(finp);}
	                  }
	    } 
	  
	    /**
	     * Sets up JavaScript, zoom, file access, DOM storage and web databases, installs the link
	     * and alert handlers and the bridge, then loads the bundled menu page with the current
	     * setting as fze and ini=1.
	     */
	    private void initWebView() {
	           wv = findViewById(R.id.webview);
	           wv.getSettings().setJavaScriptEnabled(true);
	           wv.getSettings().setBuiltInZoomControls(true);
	           wv.setWebViewClient(new MyWebViewClient());
	           wv.setWebChromeClient(new MyWebChromeClient());
	           
	           WebSettings settings = wv.getSettings();
	           settings.setJavaScriptEnabled(true);
	           settings.setAllowFileAccess(true);
	           settings.setDomStorageEnabled(true);
	           settings.setDatabaseEnabled(true);
	           // Web database files go in the same dr3/db folder as the setting and log files.
	           settings.setDatabasePath(txp2+"/");
	           
	           wv.addJavascriptInterface(new jsif(this), "calland"); // web end related to this calland name declare
	           wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
	           wv.setVerticalScrollBarEnabled(false);
	           // The setting is placed in the query as is, without URL encoding.
	           wv.loadUrl("file:///android_asset/amcmenu.html?fze="+ ec2.dtfz2.toString()+"&ini=1");
	           wv.setVisibility(View.VISIBLE);
	       }  

	      void showWebView() {
	            wv.setVisibility(View.VISIBLE);
	       } 

	       @Override
	       public boolean onKeyDown(int keyCode, KeyEvent event) {
	           // Back steps through the WebView history first; only with no earlier page does it
	           // fall through to the default, which leaves the activity.
	           if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) { 
	               wv.goBack();
	               return true;
	           } else {
	               return super.onKeyDown(keyCode, event);
	           }
	       }
	    
	    void saveFz(String fz){
	    	 // Updating ec2.dtfz2 first means a later code-19 request returns the new value even
	    	 // if the file write fails.
	    	 ec2.dtfz2 = fz; // also save in variable
	    	 writeTextFile(txfz2,fz);
	    }
	    
		    /**
		     * Overwrites the whole file with txdata in the platform default charset; the parent
		     * folder must already exist, and any error is swallowed with no signal to the caller.
		     */
		    void writeTextFile(String pfn,String txdata) {
		     	  try {                  
		          File myFile = new File(pfn);
		          myFile.createNewFile();
		          FileOutputStream fOut = new FileOutputStream(myFile);
		          OutputStreamWriter myOutWriter =  new OutputStreamWriter(fOut);

		          myOutWriter.append(txdata);
		          myOutWriter.close();
		          fOut.close();

		     	 } catch(Exception e){	    		    
			     }			
			}    
		    
		   /**
		    * Returns the first line, or "18" when the file is missing, empty or cannot be read.
		    */
		   String readFirstLineOrDefault(String pfnm) {
			   String  pfz = "18";
			   if (fileExists(pfnm)==1) {
		     	  try {                 
		          File myFile = new File(pfnm);
		          FileInputStream fIn = new FileInputStream(myFile);
		          BufferedReader myReader = new BufferedReader( new InputStreamReader(fIn));
		          String aDataRow = "";
		          if ((aDataRow = myReader.readLine()) != null) {
		        	  pfz =aDataRow;
		           } 
		 		    myReader.close();
		             
		    	 } catch(Exception e){	    		    
			     }
			   }
			  return pfz;	
		   }
		   
		   /**
		    * Same as readFirstLineOrDefault but falls back to an empty string; the usage log is
		    * written as a single line, so this returns it whole.
		    */
		   String readFirstLine(String pfnm) {
			   String  pfz = "";
			   if (fileExists(pfnm)==1) {
		     	  try {                 
		          File myFile = new File(pfnm);
		          FileInputStream fIn = new FileInputStream(myFile);
		          BufferedReader myReader = new BufferedReader( new InputStreamReader(fIn));
		          String aDataRow = "";
		          if ((aDataRow = myReader.readLine()) != null) {
		        	  pfz =aDataRow;
		           } 
		 		    myReader.close();
		             
		    	 } catch(Exception e){	    		    
			     }
			   }
			  return pfz;	
		   }		   

		   public class MyWebViewClient extends WebViewClient {
		        @Override
		        public void onPageStarted(WebView view, String url, Bitmap favicon) {
		            super.onPageStarted(view, url, favicon);
		        }

		        @Override
		        public boolean shouldOverrideUrlLoading(WebView view, String url) {
		            // Every link opens inside this same WebView instead of being handed to another
		            // app.
		            view.loadUrl(url);
		            return true;
		        }

		        @Override
		        public void onPageFinished(WebView view, String url) {
		            super.onPageFinished(view, url);
		            // The WebView is shown once each page has finished loading.
		            showWebView();
		        }
		    }

		    private class MyWebChromeClient extends WebChromeClient {

		        @Override
		        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		            // Shows the page's alert as a native dialog and confirms at once, so page
		            // script resumes without waiting for the user.
		            new AlertDialog.Builder(view.getContext()).setMessage(message).setCancelable(true).show();
		            result.confirm();
		            return true;
		        }
		    }

        void appendUsageLog(String newlog) {
            // append the padded user id and the new entry to the stored log, then check the connection
            String s = padUserId(ec2.usid) + "_,,_"+ newlog;
            String rtn =readFirstLine(txp2 +"/usrlog.txt").trim();
            if (rtn.length() > 10) {
            	rtn = rtn + "_;;"+ s;
              } else {
            	rtn = s;
              }
              writeTextFile(txp2 +"/usrlog.txt", rtn); // write log

              // Marks the coming reply as the connection check, so runnable2 answers it by calling
              // uploadUsageLog.
              oldup = 0;
              ec2.logi = 1;  

             String qs2 = "";
             try {
                qs2 = URLEncoder.encode(s, "UTF-8");
              } catch(Exception e){
               }  	            

              try {
               String dfurtx1 = "http://m.pharmacy.example:8080/pharmacopoeia/intranet/init.do?drugno=04940";

               // The check reply travels webtask2 → ibmtit2 → runnable2; the upload only starts if
               // the reply contains 04940.
               webtask2 web2 = new webtask2();
                web2.execute(dfurtx1);
              } catch(Exception e){
              }            
        }

        
        void uploadUsageLog() {
        	// upload the stored log if it holds any entries
            String rtn =readFirstLine(txp2 +"/usrlog.txt").trim();
            // Uses the same over-10-character threshold as appendUsageLog, so an empty or
            // near-empty log sends nothing and oldup keeps its value.
            if (rtn.length() > 10) {
                // Set before the request so runnable2 treats the reply as the upload result and
                // may clear the file.
                oldup = 1;
                ec2.logi = 1;          	
            	   String qs2 = "";
	                try {
	                  // The whole stored log goes URL-encoded in the query string of a GET.
	                  qs2 = URLEncoder.encode(rtn, "UTF-8");
	                } catch(Exception e){
	                }  	            
	
	                try {
	                  String dfurtx2 = "https://m.pharmacy.example:8443/pharmacopoeia/intranet/applog.do?loginfo="+ qs2;
	                  webtask4 web4 = new webtask4();
	                  web4.execute(dfurtx2);
	                } catch(Exception e){
	                }            
            }
        }

	    private class webtask2 extends AsyncTask<String,Void, String>{
	       @Override
	       protected String doInBackground(String... params) {
	                   String linet="";
	                                 HttpParams httpParameters = new BasicHttpParams();
	                                 // Three-second limits on both connecting and reading keep the
	                                 // check short when the server is unreachable.
	                                 HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
	                                 HttpConnectionParams.setSoTimeout(httpParameters, 3000);               
	                                 HttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpGet httpget = new HttpGet(params[0]);
	                   
	                                 try {
		                                 HttpResponse response = httpclient.execute(httpget);
		                                 HttpEntity ht = response.getEntity();
		                                 BufferedHttpEntity buf = new BufferedHttpEntity(ht);
		                                 InputStream is = buf.getContent(); 
		                                                         
		                                 BufferedReader r = new BufferedReader(new InputStreamReader(is));
		                                 String line;
		                                 while ((line = r.readLine()) != null) {
		                              	   linet = linet+ line +"\n";
		                                 }
	                                 } catch (Exception e) {
	                              	   // Any failure yields "norec", which lacks the 04940 marker,
	                              	   // so no upload follows.
	                              	   linet="norec";
	                                 }
	                  return linet;                    
            } 	                              
	       @Override
	       protected void onPostExecute(String result) {
	                 // onPostExecute runs on the main thread and hands the body to the shared
	                 // reply handler.
	                 ibmtit2(result);
	       }
	       @Override
	       protected void onPreExecute() {
	       }
	       @Override
	       protected void onProgressUpdate(Void... values) {

	       }
	      }
	    
	    private class webtask4 extends AsyncTask<String,Void, String>{

           @Override
           protected String doInBackground(String... params) {
	            String linet="";          
                // Builds an in-memory key store holding only the bundled certificate and uses it
                // for the trust managers, so the server chain must verify against that
                // certificate.
                try {
                    // trust only the certificate bundled in the assets
                    CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    InputStream caInput = getAssets().open("mvghtpegovtw.crt");
                    Certificate ca;
                    try {
                        ca = cf.generateCertificate(caInput); } finally { caInput.close(); }

                    String keyStoreType = KeyStore.getDefaultType();
                    KeyStore keyStore = KeyStore.getInstance(keyStoreType);
                    keyStore.load(null, null);
                    keyStore.setCertificateEntry("ca", ca);

                    String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                    TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
                    tmf.init(keyStore);

                    SSLContext context = SSLContext.getInstance("TLS");
                    context.init(null, tmf.getTrustManagers(), null);

                    URL url = new URL(params[0]);
                    HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                    urlConnection.setSSLSocketFactory(context.getSocketFactory());
                    InputStream iss = urlConnection.getInputStream();

	               BufferedReader r = new BufferedReader(new InputStreamReader(iss));
	       
	               String line;
	               while ((line = r.readLine()) != null) {
	            	   linet = linet+line+"\n";
	               }
                } catch (Exception e) {
            	   // On failure the exception text becomes the result and still goes through
            	   // ibmtit2.
            	   linet=e.toString();
               }

               return linet;
	
	           }               
	           @Override
	           protected void onPostExecute(String result) {
                  ibmtit2(result);
	           }
	           @Override
	           protected void onPreExecute() {

	           }
	           @Override
	           protected void onProgressUpdate(Void... values) {

	           }
	        }
			
	  // interleaves each input character with 7 random characters; the fifth character of the first group holds the input length
	  String padUserId(String input) {
          // Each random pick takes one character from positions 1 to 81 of this string.
          String charset = "ABCDEFGHIJKLMNOPQRSTUVWXYZ._abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
          String rs = "";
          // Every input character is preceded by seven random characters, giving eight per input
          // character. Example: "ab" yields 16 characters with "2" at index 4, 'a' at index 7 and
          // 'b' at index 15.
          for (int i=0;i<input.length();i++) {
             String ss = "";
             for (int j=0;j<7;j++) {
                 int r = new Random().nextInt(81)+1;
                 String s = charset.substring(r,r+1);
                 ss = ss + (i==0&&j==4 ? (input.length()) : s);

             }
             rs = rs + ss + input.substring(i,i+1);
          }
          String rrs="";
          int ki = Integer.parseInt(rs.substring(4,5));
          for (int i=0;i<ki;i++) {
        	  String s = rs.substring((i+1)*8-1,(i+1)*8);
        	  rrs = rrs + s;
          }
         return rs;
       }
       
	  void ibmtit2(String aa) {
		  
		  // Apostrophes become full-width ones and CR and LF become "nn_nn", so wss2 holds no
		  // quote or line break; the 04940 and "success" checks are unaffected.
		  wss2 = aa;   
		   String sps,sps3;
		   sps = "'";
		   sps3 = "＇";
		  

		   wss2 = wss2.replaceAll(sps,sps3);
		   wss2 = wss2.replaceAll("\\n", "nn_nn");
		   wss2 = wss2.replaceAll("\\r", "nn_nn");		   


         // The 50 ms post defers the decision in runnable2 to a later pass of the main message
         // loop.
         handler2.postDelayed(runnable2, 50);

	   }
	   
      private Handler handler2 = new Handler();

      private Runnable runnable2 = new Runnable() {

          @Override
          public void run() {

              // Removes any other queued run, so replies that land close together are judged once
              // from the latest wss2.
              handler2.removeCallbacks(runnable2);
              if (oldup==0) {
            	// connection check answered: upload the stored log
            	  if (wss2.indexOf("04940")>=0 ) {
            		  uploadUsageLog();
            	  }
            	  
              } else {
            	// upload succeeded: clear the stored log
            	  if (wss2.indexOf("success")>=0)  {
                        String rtn = readFirstLine(txp2 +"/usrlog.txt").trim();
                       // Writing an empty string leaves the log below the length threshold, so the
                       // next appendUsageLog starts a fresh log.
                       writeTextFile(txp2 +"/usrlog.txt", "");
            	  }
              }
          }
      };
	
}
