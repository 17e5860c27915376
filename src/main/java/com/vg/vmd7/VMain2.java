/*
 * Hosts a local HTML page in a WebView and acts as its native back end for one drug entry. The
 * page calls numbered actions through the JavaScript bridge named calland, and the activity
 * answers by loading javascript: URLs that call page functions. onCreate reads the caller's extras
 * into frmf1 and sname and builds the quoted argument list cajs; onPageFinished then passes cajs
 * to a page function chosen by frmf1. Notes, favourites and history go to SQLite files under
 * external storage, and images, PDFs and web text are fetched by AsyncTasks whose results go back
 * to the page. State is shared through fields and through ec2.genm, ec2.gei and ec2.dtfz, so the
 * order of actions matters: ec2.gei decides what gettb2 and onPageFinished do.
 */
package com.vg.vmd7;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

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
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class VMain2 extends Activity {
	/** Called when the activity is first created. */
	TableLayout tl,t2;
	int vw,vh;
	TableRow tr,tr2;	
	String cpdfnm,pcknm,pgver,dbver, imgpf, imgpp,frmid,sphstr;
	String txchk="";
	String frmf1;
	String pdfpf,pimgidstr,uqs5,uqid,imgpftmp,cajs;
	ArrayList<String>	matches_text;
	private EditText eda;
	private PopupWindow popupWindow;
	private static final int REQUEST_CODE=1234;		
	private String sdph=Environment.getExternalStorageDirectory().toString();
	private String dfph=Environment.getExternalStorageDirectory()+"/";
	private String dfname="drugi.zip";
	private String dftxname="ver3.txt";
	private String dfurl="http://www.files.example/cnk/"+dfname;
	private String dfurtx="http://www.files.example/cnk/"+dftxname;
	/**
	 * All working files sit under dr3 on external storage: dr3/db holds the databases and text
	 * files such as fz.txt and usrlog.txt, dr3/img holds drug images and dr3/pdf holds
	 * package-insert PDFs.
	 */
	String txp1=sdph+"/dr3",txp2=txp1+"/db",txpimg=txp1+"/img",txppdf=txp1+"/pdf";
	String txpstx=txppdf+"/20140716.txt",txph=txp2+"/ver3.txt",txfz=txp2+"/fz.txt",txnoti=txppdf+"/txnoti.txt";
	/**
	 * cusdb holds the user's notes in tb2 (a1 text, a3 name) and favourites in tb1; cushis holds
	 * the history list, also in a table named tb1.
	 */
	String cusdb=txp2+"/cus7.db",cushis=txp2+"/cushis.db";
	String zipp=sdph+"/dr3/db/", zipf="drugi.zip";
	String fstin="0",sname;
	/**
	 * hdiii is a one-shot flag: javsr2 sets it to 2 and ruaaa clears it when it delivers hdtojs to
	 * the page.
	 */
	Integer fsi=0,hdiii=0;
	
	String hdtojs="",hdin1s="";
	String mynotes="";	
	private String sdcn=Environment.getExternalStorageDirectory().toString();
	String dbp="/dr3/db/",imgp="/dr3/img";
	private String dbname="drug7.db";
	/**
	 * dbph and drugdb name the same drug database file, which getpdftb2, getimgstr, getgeid and
	 * getpdftb open.
	 */
	private String drugdb=sdcn+dbp+dbname;
	private String dbph=sdcn+dbp+dbname;
	private String imgw=sdcn+imgp;
	private String pdff=Environment.getExternalStorageDirectory()+"/tt.pdf";
	private SQLiteDatabase db=null;
	ProgressDialog mProgressDialog;
	LinearLayout[] trL=new LinearLayout[20];
	TextView[] TN=new TextView[20];
	TextView[] TV=new TextView[20];
	TextView[] TMSG=new TextView[20];
	String[] ANM=new String[20];
	ImageView[] IMV=new ImageView[20];
	int c2=0;
	WebView wv=null;
	String[] crs=new String[20];
	String[] igp=new String[70];
	String[] aas=new String[40];
	
	String ssjs="",ssjsid="",pimgnm="";
	String imgss="",dwnss="";
	/**
	 * imgar lists the image names found for a drug and dwnar the subset not yet on disk; todi and
	 * nowi count and index dwnar while DownloadTaskImg works through it one file at a time.
	 */
	String[] imgar,dwnar;
	String[] tit;
	int toti;
	int todi=0,nowi=0;	
	String tbname="dt2";
	int fr88=0;
	String wss2="";
	/**
	 * oldup tells runnable2 which request its text answers: 0 for the reachability probe started
	 * by appendUsageLog, 1 for the upload started by uploadUsageLog.
	 */
	int oldup=0;
	
	/**
	 * Each Handler is built while the activity is constructed on the main thread, so posting to it
	 * moves a page call from the JavaScript bridge thread onto the UI thread, where WebView calls
	 * must run; each runnable first removes its own pending posts, so repeated triggers collapse
	 * into one run.
	 */
	private Handler hdvv = new Handler();
	private Runnable ruvv = new Runnable() {
		public void run() {
			hdvv.removeCallbacks(ruvv);
			// Hands the page the name that gettb29, gettb62 or gettb72 last stored in ec2.genm.
			wv.loadUrl("javascript:andvv('"+ec2.genm+"')");
		}};
	
	private Handler hdaaa = new Handler();
	private Runnable ruaaa = new Runnable() {
		public void run() {
			hdaaa.removeCallbacks(ruaaa);
			// Runs only after javsr2 has set hdiii to 2 and then resets it, so a stray post does
			// nothing; hdin1s is passed as both the second and third argument.
			if(hdiii==2){
				hdiii=0;
				wv.loadUrl("javascript:getand('"+hdtojs+"','"+hdin1s+"','"+hdin1s+"')");
			}
		}};
	
	private Handler hdimg = new Handler();
	private Runnable ruimg = new Runnable() {
		public void run() {
			hdimg.removeCallbacks(ruimg);
			// Shows the page a progress toast with the current download index nowi.
			wv.loadUrl("javascript:getjtoast('下載圖片中.."+nowi+"')");
		}};
	
	private Handler hdno = new Handler();
	private Runnable runo = new Runnable() {
		public void run() {
			hdno.removeCallbacks(runo);
			wv.loadUrl("javascript:getnoimg('noimg')");
		}};
	
	private Handler hdrtn = new Handler();
	private Runnable rurtn = new Runnable() {
		public void run() {
			hdrtn.removeCallbacks(rurtn);
			// Passes the page the current ec2.gei value as a string.
			wv.loadUrl("javascript:jimgr('"+ec2.gei+"')");
		}};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vmain2);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The extras bundle and both keys are used without null checks, so a caller must always
		// supply dname and frmii. Codes 4 and 12 build cajs and load the page through gettb22, and
		// 72 goes through gettb2, which also depends on ec2.gei.
		sname=bundle.getString("dname");	
		frmf1=bundle.getString("frmii");	
		System.out.println("VMain2 oncreate frmf1"+frmf1);
		if(frmf1.equals("4")){
			gettb22(sname);
		}		
		if(frmf1.equals("12")){
			gettb22(sname);
		}		
		
		if(frmf1.equals("72")){
			gettb2(sname);
		}

		if(frmf1.equals("77")){
			gettbcov(sname);
		}
		if(frmf1.equals("78")){
			gettbccc(sname);
		}
		if(frmf1.equals("79")){
			gettbte(sname);
		}
        
	}		
	void nextv2(){
	};
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	  return true;
	}
	
	void getpix(){
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		vw=dm.widthPixels;
		vh=dm.heightPixels;
	}
	/**
	 * Returns 1 when the path exists as a file or directory, else 0.
	 */
	int fileExists(String pfn){
		File f =new File(pfn);
		if(f.exists()){return 1;}else{return 0;}
	}
	/**
	 * Returns 1 only when this call created the directory tree; an existing path and a failed
	 * mkdirs both give 0.
	 */
	int createDirectory(String fdrn){
		File mdir=new File(fdrn);
			
		if(mdir.exists() || mdir.isDirectory() ) //檢查該目錄是否存在
		{
			return 0;
		}else{
			if(mdir.mkdirs())
			{
				return 1;
			}else{
				return 0;
			}
		}
	}
	/**
	 * Reads the whole file into txchk with a newline after each line. txchk is cleared first, so a
	 * missing file leaves it empty and a read error leaves only the lines read before it.
	 */
	void readTextFile(String pfnm){
		txchk="";
		try{
			File myFile=new File(pfnm);
			FileInputStream fIn=new FileInputStream(myFile);
			BufferedReader myReader=new BufferedReader(new InputStreamReader(fIn));
			String aDataRow="";
			while((aDataRow=myReader.readLine())!=null){
				txchk=txchk+aDataRow+"\n";
			}			
			myReader.close();
		}
		catch(Exception e){

		}	
	}
	/**
	 * Reports reachability on handler without blocking the caller. An inner thread sets responded
	 * once a GET to a public host returns, while the outer thread polls every 100 ms; with timeout
	 * 3000 it sleeps at most 30 times and then sends message 0, and any earlier response sends 1.
	 */
	public static void isNetworkAvailable(final Handler handler,
            final int timeout) {
        // ask fo message '0' (not connected) or '1' (connected) on 'handler'
        // the answer must be send before before within the 'timeout' (in milliseconds)
        new Thread() {
            private boolean responded = false;
            @Override
            public void run() {
                // set 'responded' to TRUE if is able to connect with google mobile
                new Thread() {
                    @Override
                    public void run() {
                        HttpGet requestForTest = new HttpGet("http://m.google.com");
                        try {
                            new DefaultHttpClient().execute(requestForTest); // can last...
                            responded = true;
                        } catch (Exception e) {
                        }
                    }
                }.start();

                try {
                    int waited = 0;
                    while(!responded && (waited < timeout)) {
                        sleep(100);
                        if(!responded ) {
                            waited += 100;
                        }
                    }
                } catch(InterruptedException e) {} // do nothing
                finally {
                    // The answer is sent from finally, so an interrupted wait still yields exactly
                    // one message.
                    if (!responded) { handler.sendEmptyMessage(0); }
                    else { handler.sendEmptyMessage(1); }
                }
            }
        }.start();
    }


	/**
	 * Returns 2 when the display reaches 720x1280 or 600x1024 in either orientation, else 1; for
	 * example 1080x1920 gives 2 and 480x800 gives 1. The size is also left in vw and vh.
	 */
	int getScreenSizeClass(){
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		vw=dm.widthPixels;
		vh=dm.heightPixels;
		if((vw>=720 && vh>=1280)||(vw>=1280&&vh>=720)||((vw>=1024 && vh>=600))||(vw>=600&&vh>=1024)){return 2;}else{return 1;}
	}

	private void iniwv2(){		
		
	}
	
	
	/**
	 * Builds cajs as four single-quoted JavaScript arguments (frmf1, sname, the stored note and
	 * ec2.dtfz) and loads the page; onPageFinished later passes cajs on. For frmf1 "4", sname "X",
	 * no note and dtfz "1" the result is '4','X','','1'. inps is ignored, since the field sname is
	 * used.
	 */
	void gettb22(String inps){
		cajs="'"+frmf1+"'";
		cajs=cajs+",'"+sname+"'";
		mynotes=getnote(sname);
		mynotes=dbgstr(mynotes);
		cajs=cajs+",'"+mynotes+"'";

		cajs=cajs+",'"+ec2.dtfz+"'";	
		initWebView();
	}	
	
	
	/**
	 * Builds the same argument list as gettb22, but for the name in inps, and sends it to hpg2dt2
	 * in the page that is already loaded instead of reloading it.
	 */
	void gettb2fr(String inps){	
		sname=inps;
		cajs="'"+frmf1+"'";
		cajs=cajs+",'"+sname+"'";
		mynotes=getnote(sname);
		mynotes=dbgstr(mynotes);
		cajs=cajs+",'"+mynotes+"'";	

		cajs=cajs+",'"+ec2.dtfz+"'";	
		wvja2(cajs);
	}	
	
	/**
	 * When ec2.gei is neither 9 nor 71, it only reloads the page on the UI thread, and
	 * onPageFinished reuses whatever cajs already holds. Otherwise it rebuilds cajs for inps and
	 * either loads the page first, when wv is still null, or sends cajs straight to hpg2dt.
	 */
	void gettb2(String inps){	
		System.out.println("Vmain2 gettb2");
		if(ec2.gei!=9&&ec2.gei!=71){
			runOnUiThread(new Runnable(){public void run(){initWebView();}});
		}else{
		sname=inps;
		cajs="'"+frmf1+"'";
		cajs=cajs+",'"+sname+"'";
		mynotes=getnote(sname);
		mynotes=dbgstr(mynotes);
		cajs=cajs+",'"+mynotes+"'";	

		cajs=cajs+",'"+ec2.dtfz+"'";	
		if(wv==null){initWebView();}else{wvja(cajs);}
		}
	}	
	
	/**
	 * Prepares text for a single-quoted JavaScript literal holding HTML. ASCII apostrophes become
	 * full-width ones so they cannot close the quote, line feeds become <br> and carriage returns
	 * are dropped; for example a'b, a line feed and c become a＇b<br>c.
	 */
	String dbgstr(String ins){
		String rts=ins;
		rts=rts.replaceAll("'","＇");
		rts=rts.replaceAll("\\n","<br>");
		rts=rts.replaceAll("\\r","");
		return rts;
	}
	/**
	 * Stores the value and sets hdiii to 2 before posting, because ruaaa only acts when it finds
	 * that flag.
	 */
	void javsr2(String finp){
		hdin1s="android pass value";
		hdtojs=finp;
		hdiii=2;
		hdaaa.postDelayed(ruaaa, 1);		
	}
	
	/**
	 * Returns true as soon as one character falls in the CJK Unified Ideographs block U+4E00 to
	 * U+9FFF; setting i to the length ends the loop early. An empty string gives false.
	 */
	boolean ischn(String edx){
		int c;
		boolean rtb=false;
		for(int i=0;i<edx.length();i++){
		    c=edx.charAt(i);
		    if((c>=0x4E00)&&(c<=0x9FFF)){
		    	rtb=true;
		    	i=edx.length();
		    }
		}		
		return rtb;
	}
	
    /**
     * Runs on the bridge thread, so the blocking HTTP calls are allowed here. It fetches the
     * drug's show page, follows its image link to the image page, and offers one popup button per
     * distinct image plus a close button.
     */
    void imgini(String idstr) {
    	System.out.println("imgini"+idstr);
    	// idstr must contain a ';' followed by the drug id, because this split runs before the try
    	// and would throw out of the method.
    	String idstrs=idstr.split(";")[1];
    	String Url = "https://www7.vghtpe.gov.tw/drugsh/show.php?CDN=&IBC=&NHIC=&UDN="+idstrs;
    	System.out.println("idstrs"+idstrs);
    try {
    	HttpClient httpClient = new DefaultHttpClient();
        HttpGet _get = new HttpGet(Url);
        HttpResponse response = httpClient.execute(_get);
        HttpEntity resEntity = response.getEntity();
        String result = EntityUtils.toString(resEntity);
        
    	Document doc = Jsoup.parse(result);
        // The image page ID comes from the href of the elements that wrap class showImg, taking
        // the text after ID=; a page without such a link throws and ends in the catch below.
        Elements elements = doc.getElementsByClass("showImg").parents();      
        String searchId = elements.attr("href").split("ID=")[1];
        System.out.println("searchId"+searchId);
        
        Url = "https://www7.vghtpe.gov.tw/drugsh/drugImg.php?ID="+searchId;
                   
            _get = new HttpGet(Url);
            response = httpClient.execute(_get);
            resEntity = response.getEntity();
            result = EntityUtils.toString(resEntity);
            

            doc = Jsoup.parse(result);
            
            String imgUrls = "";
            List<String> imgUrlList = new ArrayList<String>();
            
            elements = doc.getElementsByClass("picShow");
            int num = 0;
            for(Element earr:elements){
                num++;
            }
            // Repeated src values are skipped, and each file name is the part of src after its
            // first backslash, joined with z_x as a separator.
            for(int i=0;i<num;i++){
                if(!imgUrlList.contains(elements.get(i).attr("src"))){
                    imgUrlList.add(elements.get(i).attr("src"));
                    imgUrls += elements.get(i).attr("src").split("\\\\")[1]+"z_x";
                }
            }
            
            System.out.println("imgUrls"+imgUrls);
            // With no picShow elements imgUrls is empty, and split still yields one empty entry,
            // so num becomes 1 and one button is made.
            String[] imgUrlArr = imgUrls.split("z_x");
            System.out.println("num"+num+"imgUrlArr.length"+imgUrlArr.length+"imgUrl"+imgUrls);
            num = imgUrlArr.length;
                        
            final View inflatedView = LayoutInflater.from(this).inflate(R.layout.popup_img, null);
            
            Button closeBtn = new Button(this);
            closeBtn.setText("關閉");
            closeBtn.setWidth(800);
			closeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					popupWindow.dismiss();
				}
			});
            
            List<Button> btnList = new ArrayList<Button>();
            for(int i=1;i<=num;i++){
                
                Button button = new Button(this);
                button.setText("圖片"+i);
                button.setWidth(800);
                button.setId(i);
                // The name is copied into a final local so each button's listener opens its own
                // image in the external viewer.
                final String url = imgUrlArr[i-1];
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try{
                            Uri uri = Uri.parse("https://www7.vghtpe.gov.tw/drugsh/vghdp_image/"+url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
            			
            		}});
                btnList.add(button);
            }
            
            LinearLayout myLayout = inflatedView.findViewById(R.id.myLinearLayout);            
            for(int i=0;i<num;i++){
                myLayout.addView(btnList.get(i));
            }
            myLayout.addView(closeBtn);
            
            
            popupWindow =new PopupWindow(inflatedView);
			popupWindow.setWidth(1000);
			// Height allows 135 pixels per row for the image buttons plus the close button; two
			// images give 135*3 = 405.
			popupWindow.setHeight(135*(num+1));
            
            // The popup is shown from the UI thread, anchored to the WebView, since this method
            // runs on the bridge thread.
            runOnUiThread(new Runnable(){public void run(){popupWindow.showAtLocation(wv,Gravity.CENTER_HORIZONTAL,0,0);}});
        
    } catch (Exception e) {
        e.printStackTrace();
    }
}

	
	/**
	 * Finds the drug's images in the drug database, downloads any missing ones and then shows
	 * them. The image code is the first five characters of the entry that getpdftb2 picks, so that
	 * entry must be at least five characters long.
	 */
	void getimgstr(String idstr,String nis){
		uqs5=getpdftb2(idstr,nis);
		uqs5=uqs5.substring(0,5);
		uqid=idstr;
		imgss="";
		// imgar starts as one empty entry, so dwnimgs still has an array to work on when the query
		// fails.
		imgar="".split("Z__X");
		try {
			db=this.openOrCreateDatabase(dbph, MODE_PRIVATE, null);
			String sqls="SELECT  *  FROM tb2 where id=?";
			Cursor csr=db.rawQuery(sqls, new String[]{idstr});
			csr.moveToFirst();
			while(!csr.isAfterLast()){
				// Scans columns 11 to 50 of each matching row and keeps non-blank values that
				// contain the five-character code; a null cell throws and ends the scan in the
				// catch.
				for(int j=11;j<=50;j++){
					if(csr.getString(j).trim().length()>0 && csr.getString(j).trim().indexOf(uqs5)>=0){
						imgss=imgss+csr.getString(j).trim()+"Z__X";
					}
				}
				csr.moveToNext();
			}
			csr.close();
			db.close();
			imgar=imgss.split("Z__X");		
		}catch (Exception e) {}
		dwnimgs();
	}
	
	/**
	 * Queues only the names whose file is missing under imgpp and starts downloading the first; if
	 * nothing is missing, it goes straight to getimg9s. An empty name maps to the directory
	 * itself, which exists, so it is never queued.
	 */
	void dwnimgs(){
		if(imgar.length>0){
		dwnss="";
		for(int k=0;k<imgar.length;k++){
			imgpf=imgpp+"/"+imgar[k];

			if(fileExists(imgpf)==0){
				dwnss=dwnss+imgar[k]+"Z__X";
				}
			}
		dwnar=dwnss.split("Z__X");
			if(dwnss.length()>0){
			// todi and nowi drive the chain that DownloadTaskImg.onPostExecute continues.
			todi=dwnar.length;
			nowi=0;
			downdaimg(dwnar[nowi]);
			}else{
				getimg9s();
			}
		}else{
			getimg9s();
		}
	}	
	
	/**
	 * Sets imgpf, the file DownloadTaskImg writes to, turning full-width apostrophes back into
	 * ASCII ones so the local name matches the server name.
	 */
	void downdaimg(String imgnm){
		String iurh;
		System.out.println("imgnm"+imgnm);
		String s = imgnm.replaceAll("＇","'");
		imgpf=imgpp+"/"+s;
	 
        DownloadTaskImg downloadTask2=new DownloadTaskImg(VMain2.this);
        iurh="https://www7.vghtpe.gov.tw/drugsh/vghdp_image/";
	 System.out.println(iurh+s);     
		for(int i=0;i<imgar.length;i++){
			System.out.println("Line 751 imgar"+i+":"+imgar[i]);
		}     
        
	}
	
	/**
	 * The first decode reads only the bounds; the second decodes at inSampleSize 2, which halves
	 * each side (2000x1000 becomes 1000x500), and the result is written as a JPEG at quality 100.
	 */
	private void rzjpg(String infm,String outimg){
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(infm, bmOptions);

		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = 2;
		bmOptions.inPurgeable = true;
		Bitmap bmp= BitmapFactory.decodeFile(infm, bmOptions);
		
		try {
			 FileOutputStream out = new FileOutputStream(outimg);
			 bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (Exception e){
			e.printStackTrace();
		}		
	}	
	
	void getimg9s(){
		String rtnstr="";
		String[] rtnarr=new String[30];
		for(int j=0;j<29;j++){rtnarr[j]="";}
		File fileDir=new File(imgpp);
		if((fileDir.exists()) && (fileDir.isDirectory())){
			String[] fis = fileDir.list();
			if(fis.length==0){
				hdno.postDelayed(runo, 1);
			}else{	
				for(int j=0;j<fis.length;j++){
					if(fis[j].indexOf(uqs5)>=0){
							// the first matching file starts the list
							if(rtnstr.length()==0){
								rtnstr="file://"+imgpp+"/"+fis[j];
							}else{
								rtnstr=rtnstr+"Z__X"+"file://"+imgpp+"/"+fis[j];
							}
						}
					}
				if(rtnstr.length()<1){
						hdno.postDelayed(runo, 1);
				}else{
					Intent intent =new Intent();
					intent.setClass(this, VMainpic.class);
					Bundle bundle=new Bundle();
					bundle.putString("imgname", rtnstr);
					bundle.putString("imgid", uqs5);
					intent.putExtras(bundle);
					startActivity(intent);
					}
				}
			}		
	}		
	
	/**
	 * Like getimg9s but with no name filter: every file in imgpp is passed to VMainpic under the
	 * key dname.
	 */
	void getimg9(){
		String rtnstr="noimg";
		String[] rtnarr=new String[30];
		for(int j=0;j<29;j++){rtnarr[j]="";}
		File fileDir=new File(imgpp);
		if((fileDir.exists()) && (fileDir.isDirectory())){
			String[] fis = fileDir.list();
			if(fis.length==0){
				hdno.postDelayed(runo, 1);
			}else{	
				for(int j=0;j<fis.length;j++){
					if( j==0){
						rtnstr="file://"+imgpp+"/"+fis[j];
					}else{
						rtnstr=rtnstr+"Z__X"+"file://"+imgpp+"/"+fis[j];
					}
					}
				Intent intent =new Intent();
				intent.setClass(this, VMainpic.class);
				Bundle bundle=new Bundle();
				bundle.putString("dname", rtnstr);
				intent.putExtras(bundle);
				startActivity(intent);
				}
			}		
	}	
	
    
    /**
     * Deletes only when getcnt finds at least one favourite row for the id.
     */
    void deltb(String idstr){
    	int k=getcnt(idstr);
    	if(k>0){    	   	
    		deltb1(idstr);
    	    	
    	}
    }		
	 // deletes the rows whose a3 matches idstr
	public void deltb1(String idstr)	{		
		try {
			db=this.openOrCreateDatabase(cusdb, MODE_PRIVATE,null);
			db.delete("tb1", "a3 = ?",new String[]{idstr});
		}catch (Exception e) {e.printStackTrace();}finally{db.close();}
	}

	/**
	 * Starts free-form speech recognition with REQUEST_CODE only when a network is connected;
	 * otherwise it shows a toast. The result comes back through onActivityResult.
	 */
	void voicefun(){
		if(isConnected()){			
			Intent intent=new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			startActivityForResult(intent, REQUEST_CODE);
		}else{
			Toast.makeText(getApplicationContext(), "Plese Connect to Internet",Toast.LENGTH_LONG).show();
		}
	}
	
		/**
		 * Stricter than online(): the network must be both available and fully connected, not just
		 * connecting.
		 */
		public boolean isConnected(){
		ConnectivityManager cm=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net=cm.getActiveNetworkInfo();
		if(net!=null && net.isAvailable() && net.isConnected()){ 
			return true;
		}else{
			return false;
		}
	}	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Request 9 is the note editor started by nextedi; its edited text goes back into the page.
	// REQUEST_CODE is speech recognition, and only the first match is passed on.
	if(requestCode==9&&resultCode==RESULT_OK){	
	rtnwv(data.getStringExtra("resultedi"));	
		}
	if(requestCode==REQUEST_CODE&&resultCode==RESULT_OK){
		matches_text=data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
		fnlvc(matches_text.get(0));
	}
	super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The edited note is escaped with dbgstr before it is placed inside the quoted argument.
	 */
	void rtnwv(String editxr){
		wv.loadUrl("javascript:getnotex('"+dbgstr(editxr)+"')");
	}
	
	
	void fnlvc(String vce){
		wv.loadUrl("javascript:getvoice('"+vce+"')");
	}
		
	void nextdvd(String idstr) {
		System.out.print("nextdvd idstr:"+idstr);
		
	}
	
	/**
	 * Tells the page 1 when a network is up and 9 when not, switching to the UI thread first
	 * because bridge calls arrive on another thread.
	 */
	void geton(String genm){
		runOnUiThread(new Runnable(){public void run(){
		if(online()){
			wv.loadUrl("javascript:ison(1)");
		}else{
			wv.loadUrl("javascript:ison(9)");	
		}
		}});
	}
	
	/**
	 * Switches the shared state to the note view for idsss (ec2.gei 9, ec2.genm set), then pushes
	 * the stored note, escaped by dbgstr, to andht.
	 */
	void ghnote(String idsss){
		runOnUiThread(new Runnable(){public void run(){
		sname=idsss;
		ec2.g152=1;
		ec2.genm=idsss;
		ec2.gei=9;
		mynotes=getnote(idsss);
		mynotes=dbgstr(mynotes);
		wv.loadUrl("javascript:andht('"+mynotes+"')");		
		}});
	}
	
	/**
	 * Stores the name and sets ec2.gei to 71, then lets ruvv pass the name to the page; a later
	 * chkkk then rebuilds the view through gettb2. gettb72 does the same.
	 */
	void gettb62(String genm){
		ec2.genm=genm;
		sname=ec2.genm;
		ec2.gei=71;
		hdvv.postDelayed(ruvv,1);
	}	
	
	void gettb72(String genm){
		ec2.genm=genm;
		sname=ec2.genm;
		ec2.gei=71;
		hdvv.postDelayed(ruvv,1);
	}	
	
	
	void htmrtn(String genm){
		hdrtn.postDelayed(rurtn,1);
	}
	
	/**
	 * Rebuilds the view for ec2.genm only in the two states that gettb2 handles fully, 9 and 71.
	 */
	void chkkk(String genm){
		System.out.println("Vmain2 chkkk"+Integer.toString(ec2.gei));
		if(ec2.gei==9){gettb2(ec2.genm);}
		if(ec2.gei==71){gettb2(ec2.genm);}
	}
	
	void gettb29(String genm){
		System.out.println("genm:"+genm);
		ec2.genm=genm;
		ec2.gei=9;
		hdvv.postDelayed(ruvv,1);
	}
	
	/**
	 * Keeps the value in ec2.dtfz for later argument lists and saves it to fz.txt, replacing the
	 * previous content.
	 */
	void wrfz(String fz){
		ec2.dtfz=fz;
		writeTextFile(txfz,fz);
	}
	void wrnoti(String fz){
		ec2.noti="0";
	}

	void closeActivity(){
		finish();
	}
	
	/**
	 * Returns result 112 to the caller and clears the WebView cache on the UI thread before
	 * closing.
	 */
	void fnhrtnhome(){
		Intent returnIntent = new Intent();
		returnIntent.putExtra("result","112");
		setResult(RESULT_OK,returnIntent);	
		try{
			runOnUiThread(new Runnable(){public void run(){wv.clearCache(true);}});
		}catch(Exception e){
		}
		finish();
	}	
	
	@SuppressWarnings("deprecation")
	private void initWebView(){
		System.out.println("VMain2 iniwv");
		// The page's own functions can only be called after am2.html has loaded, which is why the
		// first data push happens in onPageFinished.
		wv=findViewById(R.id.webview);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setBuiltInZoomControls(true);	
		wv.setWebViewClient(new MyWebViewClient());	
		wv.setWebChromeClient(new MyWebChromeClient());
		
		WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
      	// Web databases of the page are kept in the dr3/db folder on external storage.
      	webSettings.setDatabasePath(txp2+"/");
	
		wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		wv.setVerticalScrollBarEnabled(false);		
		wv.setHorizontalScrollBarEnabled(false);
		// Exposes jsif to the page as the object calland; every page action enters through
		// jsif.startVideo.
		wv.addJavascriptInterface(new jsif(this), "calland"); 
		wv.setVisibility(View.VISIBLE);
		wv.loadUrl("file:///android_asset/am2.html");
	}
	public class MyWebViewClient extends WebViewClient{

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        // Asset pages without .. stay in this WebView; any other URL is handed to an external
	        // app, and a RuntimeException such as no matching app is ignored. Returning true means
	        // the WebView never loads these URLs itself.
	        if (url.startsWith("file:///android_asset/") && !url.contains("..")) view.loadUrl(url);
	        else try { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))); } catch (RuntimeException e) { }
	        return true;
	    }		
	    @Override
	    public void onPageFinished(WebView view, String url){
	    	super.onPageFinished(view,url);
	    	if(frmf1.equals("4")){
	    		wvja(cajs);
	    	}		    
	    	if(frmf1.equals("72")){
		       	// When ec2.gei is 72, hpg2dt72 gets only frmf1, ec2.dtfz and ec2.pei instead of
		       	// the full argument list.
		       	if(ec2.gei==72){
		    		String tmpcajs="'"+frmf1+"'";
		    		tmpcajs=tmpcajs+",'"+ec2.dtfz+"'";
		    		wv.loadUrl("javascript:hpg2dt72("+tmpcajs+",'"+ec2.pei+"')");		    		
		    	}else{
		    		wvja(cajs);	    		
		    	}
	    	}

	    	
	    	if(frmf1.equals("12")){
	    		wvja(cajs);
	    	}		    	
	    	if(frmf1.equals("77")){
	    		wv.loadUrl("javascript:hpg2cov("+cajs+")");
	    	}
	    	if(frmf1.equals("78")){
	    		wv.loadUrl("javascript:hpg2ccc("+cajs+")");
	    	}
	    	if(frmf1.equals("79")){
	    		wv.loadUrl("javascript:hpg2te("+cajs+")");
	    	}
	    }		    
	}	
	
	private class MyWebChromeClient extends WebChromeClient {
	    @Override
	    //Override onJsAlert
	    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {         
	    new AlertDialog.Builder(view.getContext())
	            .setMessage(message)
	            .setCancelable(true)
	            .show();
	    // Confirming at once lets the page's alert() return without waiting for the dialog to
	    // close.
	    result.confirm();
	    return true;      
	    }
	}
	
	/**
	 * Posts to the WebView's thread because callers may be on the bridge thread; cajs must already
	 * be a complete, quoted argument list.
	 */
	private void wvja(final String cajs){
		wv.post(new Runnable(){
			public void run(){
				wv.loadUrl("javascript:hpg2dt("+cajs+")");
		}});		
	}	
	
	private void wvja2(final String cajs){
		wv.post(new Runnable(){
			public void run(){
				wv.loadUrl("javascript:hpg2dt2("+cajs+")");
		}});		
	}

	/**
	 * Saves the note for the current sname as one row in tb2 of cusdb: it inserts when getcnt2
	 * finds none and updates otherwise. It also sets ec2.noti to 2.
	 */
	void wrnote(String sstr){
			ec2.noti="2";
			mynotes=sstr;
			try{
			if(getcnt2()==0){instb2(mynotes);
			}else{uptb2(mynotes);}
			}catch(Exception e){
			}		
	}
	
	void instb2(String sstr) {
		try{						
			db=this.openOrCreateDatabase(cusdb, MODE_PRIVATE,null);
			ContentValues cv=new ContentValues();
			cv.put("a1",sstr);
			cv.put("a3",sname);
			db.insert("tb2", null, cv);
			db.close();		
		}
		catch (Exception e) {}
	}
	/**
	 * Updates every tb2 row whose a3 equals the current sname.
	 */
	void uptb2(String sstr) {
		try{						
			db=this.openOrCreateDatabase(cusdb, MODE_PRIVATE,null);
			ContentValues cv=new ContentValues();
			cv.put("a1",sstr);
			db.update("tb2", cv, "a3=?", new String[]{sname});
			db.close();		
		}
		catch (Exception e) {}		
	}

	/**
	 * Counts the note rows for sname; when the query fails rtns stays "0", so failures read as
	 * zero.
	 */
	int getcnt2(){
		String rtns="0";
		String sqls="SELECT  COUNT(*)  FROM tb2 where a3=?";
		try{						
			db=this.openOrCreateDatabase(cusdb, MODE_PRIVATE,null);
			Cursor csr=db.rawQuery(sqls, new String[]{sname});
			csr.moveToFirst();
			while(!csr.isAfterLast()){
				rtns=csr.getString(0);
				break;
			}
			csr.close();
			db.close();		
		}
		catch (Exception e) {}
		return Integer.parseInt(rtns);		
	}	
	/**
	 * Reads the a10 list of the drug row and returns the entry at index nis, clamped to the last
	 * one; for a10 A1234;B5678 and nis 5 the result is B5678. No row or a database error gives
	 * 00015, and nis must parse as a non-negative integer, because the parse runs outside the try.
	 */
	public String getpdftb2(String inid,String nis)	{
		String rstr="00015";	
		try{
		db=this.openOrCreateDatabase(dbph, MODE_PRIVATE, null);
		String sqls="SELECT  a10  FROM tb2 where id=?";	
		Cursor csr=db.rawQuery(sqls, new String[]{inid});		
		csr.moveToFirst();
			while(!csr.isAfterLast()){rstr=csr.getString(0).trim();break;}
		csr.close();
		db.close();}catch(Exception e){return "00015";}
		String[] ars=rstr.split(";");
		int ni=Integer.parseInt(nis);
		if(ni>ars.length-1){ni=ars.length-1;}
		return ars[ni];
	}	
	
	/**
	 * Returns the id of the first rxtable row whose a4 contains genm, as text, or an empty string
	 * when none matches or the query fails.
	 */
	String getgeid(String genm){
		String rtns="";
		String sqls="SELECT  id"  
				  +"  FROM rxtable where a4 like ? ";	
		try{
   	    db=this.openOrCreateDatabase(dbph, MODE_PRIVATE, null);
	    Cursor csr=db.rawQuery(sqls, new String[]{"%"+genm+"%"});
	    csr.moveToFirst();
	    while(!csr.isAfterLast()){rtns=rtns+csr.getInt(0);break;}
	    csr.close();
	    db.close();	
		}catch(Exception e){}
		return rtns;	
	}		
	/**
	 * Stores the text and posts runnable7, so the page call happens on the UI thread even when
	 * this is called from onPostExecute.
	 */
	void ibmtit(String aa){
		wss7=aa;
		handler7.postDelayed(runnable7,1);
	}	
	String wss7="";	
	private Handler handler7 = new Handler();
	private Runnable runnable7 = new Runnable() {
		public void run() {
			handler7.removeCallbacks(runnable7);
			// Line breaks become nn_nn markers and apostrophes become full-width ones before the
			// extra escaping by VMain5s.jsEscape.
			wss7=wss7.replaceAll("'","＇");
		    wss7=wss7.replaceAll("\\n","nn_nn");
		    wss7=wss7.replaceAll("\\r","nn_nn");
			wv.loadUrl("javascript:andsho('"+VMain5s.jsEscape(wss7)+"')");
			
		}};		
		
	/**
	 * tidstr is id zx_xz a1 zx_xz a2, for example 123zx_xzNamezx_xzInfo; only the id is used for
	 * the duplicate check. It inserts and shows a success toast when the id is new, and otherwise
	 * only shows the "already added" toast.
	 */
	void instbfav(String tidstr){
		String idstr=tidstr.split("zx_xz")[0];
		int k=getcnt(idstr);
		if(k<1){
			instb1(tidstr);
			System.out.println("instb1"+tidstr);
			Toast toast= Toast.makeText(getApplicationContext(), 
					"成功加入最愛", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);		
			toast.show();
		}else{
			Toast toast= Toast.makeText(getApplicationContext(), 
				"已加入過最愛", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);		
			toast.show();
		}	
	}	
	
	/**
	 * Adds to history only when the id is not yet there, trimmed on both sides; no message is
	 * shown.
	 */
	void inshis(String tidstr){

		String idstr=tidstr.split("zx_xz")[0];
		int k=getcnthis(idstr);
		if(k<1){instb1his(tidstr);}

	}
	public void deltb1his(String idstr)	{		
		try {
			db=this.openOrCreateDatabase(cushis, MODE_PRIVATE,null);
			db.delete("tb1", "a3 = ?",new String[]{idstr});
		}catch (Exception e) {e.printStackTrace();}finally{db.close();}
	}	
	/**
	 * Stores aas[3] and aas[4] under idstr, tagged with the table name in tbname.
	 */
	void instb1_favold(String idstr) {
		try{						
			db=this.openOrCreateDatabase(cusdb, MODE_PRIVATE,null);
			ContentValues cv=new ContentValues();
			cv.put("a1",aas[3]);
			cv.put("a2",aas[4]);
			cv.put("a3",idstr);
			cv.put("a4",tbname);
			db.insert("tb1", null, cv);
			db.close();		
		}
		catch (Exception e) {}
	}


	/**
	 * Splits id, a1 and a2 out of tidstr and stores them with the tag dt2fav and a 14-digit
	 * timestamp in a5. tidstr needs at least three parts, because the indexing runs outside the
	 * try.
	 */
	void instb1(String tidstr) {
		String[] ars=tidstr.split("zx_xz");
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		String dtstr = df.format(Calendar.getInstance().getTime());
		try{						
			db=this.openOrCreateDatabase(cusdb, MODE_PRIVATE,null);
			ContentValues cv=new ContentValues();
			cv.put("a1",ars[1]);
			cv.put("a2",ars[2]);
			cv.put("a3",ars[0]);
			cv.put("a4","dt2fav");
			cv.put("a5",dtstr);
			db.insert("tb1", null, cv);
			db.close();		
		}
		catch (Exception e) {e.printStackTrace();}
	}	
	/**
	 * Same layout as instb1, written to the history database with the tag dt2his.
	 */
	void instb1his(String tidstr) {

		String[] ars=tidstr.split("zx_xz");
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		String dtstr = df.format(Calendar.getInstance().getTime());
		try{						
			db=this.openOrCreateDatabase(cushis, MODE_PRIVATE,null);
			ContentValues cv=new ContentValues();
			cv.put("a1",ars[1]);
			cv.put("a2",ars[2]);
			cv.put("a3",ars[0]);
			cv.put("a4","dt2his");
			cv.put("a5",dtstr);
			db.insert("tb1", null, cv);
			db.close();		
		}
		catch (Exception e) {}
	}
	/**
	 * Compares trimmed ids, so an id stored with extra spaces still counts as a duplicate.
	 */
	int getcnthis(String idstr){
		String rtns="0";

		String sqls="SELECT  COUNT(*)  FROM tb1 where trim(a3)=?";	
	    try{db=this.openOrCreateDatabase(cushis, MODE_PRIVATE, null);
	    Cursor csr=db.rawQuery(sqls, new String[]{idstr.trim()});
	    csr.moveToFirst();
	    while(!csr.isAfterLast()){rtns=csr.getString(0); break;}
	    csr.close();
	    db.close();}catch(Exception e){}
		
	    return Integer.parseInt(rtns);		
	}	
	/**
	 * Counts rows by walking the cursor, using an exact a3 match in cusdb; a failed query returns
	 * 0.
	 */
	int getcnt(String idstr){

		String sqls="SELECT  *  FROM tb1 where a3=?";	
		int k=0;
	    try{db=this.openOrCreateDatabase(cusdb, MODE_PRIVATE, null);
	    Cursor csr=db.rawQuery(sqls, new String[]{idstr});
	    csr.moveToFirst();
	    while(!csr.isAfterLast()){k++; csr.moveToNext();}
	    csr.close();
	    db.close();}catch(Exception e){}
	    return k;		
	}	
	/**
	 * Checks reachability by resolving a public host and probing it for up to 3 seconds, and also
	 * tells the page the answer as 1 or 9.
	 */
	public Boolean online_old() {  
	    try {  
	        //check if can connect to google or internet  
	        InetAddress address = InetAddress.getByName("www.google.com");  
	        if(address.isReachable(3000)) {  
	        	wv.loadUrl("javascript:ison(1)");
	            return true;  
	        } else {
	        	wv.loadUrl("javascript:ison(9)");
	                return false;
	        }  
	      } catch (Exception e) {  
	             e.printStackTrace();  
	             return false;  
	        }  
	    }  
	
	
	/**
	 * Runs one system ping and treats exit code 0 as reachable; this blocks until the process
	 * ends.
	 */
	public Boolean online_2() {  
	    try {    
	        Process process = Runtime.getRuntime().exec(
	                "ping -c 1 www.google.com");
	        int returnVal = process.waitFor();
	        boolean reachable = (returnVal==0);
	        return reachable;
	    } catch (Exception e) {  
	             e.printStackTrace();  
	             return false;  
	        }  
	    }  
	
	/**
	 * Looser than isConnected(): a network that is still connecting also counts as online.
	 */
	public boolean online() {
	    ConnectivityManager cm =
	        (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
		return false;
	}
	

	
	/**
	 * Returns the first line of the file, or an empty string when the file is missing, empty or
	 * unreadable.
	 */
	String readFirstLine(String pfnm){
		String pfz="";
		if(fileExists(pfnm)==1){
			try{
				File myFile=new File(pfnm);
				FileInputStream fIn=new FileInputStream(myFile);
				BufferedReader myReader=new BufferedReader(new InputStreamReader(fIn));
				String aDataRow="";

					if((aDataRow=myReader.readLine())!=null){							
						pfz=aDataRow;			
					}	
				myReader.close();
			}
			catch(Exception e){}
		}
		return pfz;
	}
	
	/**
	 * Prefixes the entry with the value from rtnrnds and _,,_, then appends it to the stored log
	 * with _;; as the separator. The whole log stays on one line because readFirstLine reads only
	 * the first line back. The probe that follows starts the upload chain through runnable2.
	 */
	void appendUsageLog(String newlog){
		String newlogs=rtnrnds(ec2.usid)+"_,,_"+newlog;
		
		String rtn=readFirstLine(txp2+"/usrlog.txt");
		rtn=rtn.trim();
		// A stored log of ten characters or fewer is replaced rather than extended.
		if(rtn.length()>10){
			rtn=rtn+"_;;"+newlogs;
		}else{
		rtn=newlogs;
		}		
		writeTextFile(txp2+"/usrlog.txt",rtn);
		// oldup 0 tells runnable2 that the next answer is the probe's reply.
		oldup=0;
		ec2.logi=1;
		String qs2="";
		try {qs2=URLEncoder.encode(newlogs, "UTF-8");}catch(Exception e) {}
		try {
			String dfurtx1="https://m.vghtpe.gov.tw:8443/pharmacopoeia/intranet/init.do?drugno=04940";
			webtask2 web1=new webtask2();	
			web1.execute(dfurtx1);
		}catch(Exception e) {}
	}
	
	
	/**
	 * Sends the whole stored log, URL-encoded, through webtask4 when it is longer than ten
	 * characters; setting oldup to 1 tells runnable2 to clear the file after a reply that contains
	 * success.
	 */
	void uploadUsageLog(){
		String rtn=readFirstLine(txp2+"/usrlog.txt");	
		rtn=rtn.trim();
		if(rtn.length()>10){
		oldup=1;
		ec2.logi=1;
		String qs2="";
		try {qs2=URLEncoder.encode(rtn, "UTF-8");}catch(Exception e) {}
		try {
			String dfurtx2="https://m.vghtpe.gov.tw:8443/pharmacopoeia/intranet/applog.do?loginfo="+qs2;
			
		webtask4 web4=new webtask4();	
		web4.execute(dfurtx2);
		}catch(Exception e) {}
	 }
	}
	
	
	
	
	/**
	 * Escapes apostrophes and line breaks, then waits 50 ms before runnable2 checks the answer on
	 * the UI thread.
	 */
	void ibmtit2(String aa){	
		wss2=aa;
		wss2=wss2.replaceAll("'","＇");
		wss2=wss2.replaceAll("\\n","nn_nn");
		wss2=wss2.replaceAll("\\r","nn_nn");
		handler2.postDelayed(runnable2,50);
	}	
	
	
	/**
	 * With oldup 0, a reply that contains the drug number from the probe URL counts as proof that
	 * the server is reachable, and the upload starts; with oldup 1, a reply that contains success
	 * empties usrlog.txt. Any other reply leaves the log for a later attempt.
	 */
	private Handler handler2 = new Handler();
	private Runnable runnable2 = new Runnable() {
		public void run() {
			handler2.removeCallbacks(runnable2);
			if(oldup==0){
				if(wss2.indexOf("04940")>=0){
					uploadUsageLog();	
				}					
			}else{
				if(wss2.indexOf("success")>=0){
				String rtn=readFirstLine(txp2+"/usrlog.txt");
				rtn=rtn.trim();
				rtn="";
				writeTextFile(txp2+"/usrlog.txt",rtn);				
				}	
			}
			
		}};			

	/**
	 * webtask reads the URL from the field dfurtx, not from its argument, so the field must be set
	 * before execute; the reply reaches the page through ibmtit. nextcvv does the same.
	 */
	void nextsho(String idstr){
		dfurtx="https://m.vghtpe.gov.tw:8443/pharmacopoeia/intranet/initXML.do?drugno="+idstr;
		System.out.println("Vmain2 nextsho"+dfurtx);
		webtask web1=new webtask();	
		web1.execute("aa");
	}
	void nextcvv(String idstr){
		dfurtx="https://m.vghtpe.gov.tw:8443/pharmacopoeia/intranet/initXML.do?drugno="+idstr;
		webtask web1=new webtask();	
		web1.execute("aa");
	}
	
	/**
	 * Replaces the file's content, because the stream is opened without append; errors are
	 * ignored.
	 */
	void writeTextFile(String pfn,String txdata){
		try{
			File myFile=new File(pfn);
			myFile.createNewFile();
			FileOutputStream fOut=new FileOutputStream(myFile);
			OutputStreamWriter myOutWriter=new OutputStreamWriter(fOut);		
			myOutWriter.append(txdata);
			myOutWriter.close();
			fOut.close();
		}catch(Exception e){}	
	}
	void gettbcov(String inps){

	}	
	
	void gettbccc(String inps){

	}

	void gettbte(String inps){

	}

	/**
	 * Opens the note editor with request code 9; its result is handled in onActivityResult.
	 */
	void nextedi(String finp) {
		Intent in = new Intent();
		in.setClass(this, VMainedi.class);
		Bundle bl = new Bundle();
		bl.putString("dname", finp);
		in.putExtras(bl);
		startActivityForResult(in, 9);	  
	}		
	
	/**
	 * Returns column 1 of the first tb2 row for the name, or an empty string when there is none or
	 * the query fails.
	 */
	String getnote(String insname){	
		String rtns="";
		String sqls="SELECT  *  FROM tb2 where a3=?";				
		try{   			
			db=this.openOrCreateDatabase(cusdb, MODE_PRIVATE,null);
			Cursor csr=db.rawQuery(sqls, new String[]{insname});
			csr.moveToFirst();
			while(!csr.isAfterLast()){
				rtns=csr.getString(1);				
				break;
			}
			csr.close();	
			db.close();
		}catch(Exception e){}	
		return rtns;				
	}	
	
	/**
	 * Opens the package-insert lookup for the unit-dose code in an external browser.
	 */
	void nextpdf(String idstr) {
		String url = "https://www7.vghtpe.gov.tw/api/find-package-insert-by-udCode?udCode="+idstr;
		System.out.println("connect udcode"+idstr+"url:"+url);
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,  Uri.parse(url));
		startActivity(browserIntent);
	}
	
	/**
	 * idstr is id;index. The five-character code from getpdftb2 plus .pdf names the file, which is
	 * downloaded when it is missing from dr3/pdf and opened when it is there.
	 */
	void nextpdf_old(String idstr){
		String uqf5;
		String[] ars=idstr.split(";");
		uqf5=getpdftb2(ars[0],ars[1]);
		uqf5=uqf5.substring(0,5);
		cpdfnm=ars[0];
		cpdfnm=uqf5+".pdf";
		if(fileExists(txppdf+"/"+cpdfnm)==0){downpdf(cpdfnm);
		}else{openpdf2(txppdf+"/"+cpdfnm);}
	}	

	
	/**
	 * Opens the PDF in any app that handles application/pdf; no such app, or a missing file,
	 * leaves the screen as it is.
	 */
	void openpdf2(String fnm){
		File file=new File(fnm);
		if(file.exists()){
			Uri path=Uri.fromFile(file);
			Intent intent=new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(path, "application/pdf");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			try{startActivity(intent);}catch(ActivityNotFoundException e){}
		}
	}
	
	/**
	 * pdfpf must be set before execute, because DownloadTaskpdf writes to that field and later
	 * opens it.
	 */
	void downpdf(String pdfnm){
		String iurh;
		pdfpf=txppdf+"/"+pdfnm;
        DownloadTaskpdf downloadTask3=new DownloadTaskpdf(VMain2.this);
        iurh="https://pharm.vghtpe.gov.tw/rx/";
        downloadTask3.execute(iurh+pdfnm);
	}
	
	/**
	 * Returns a2 of the first pdftb row whose a1 matches, or 00015 when no row matches.
	 */
	public String getpdftb(String inid)	{
		String rstr="00015";
		try{
			db=this.openOrCreateDatabase(dbph, MODE_PRIVATE, null);
			String sqls="SELECT  a2  FROM pdftb where a1=?";	
			Cursor csr=db.rawQuery(sqls, new String[]{inid});
			csr.moveToFirst();
			while(!csr.isAfterLast()){
				rstr=csr.getString(0);
				break;
			}
			csr.close();
			db.close();
			return rstr;
		}catch(Exception e){return "rstr";}
	}		
	
	
    /**
     * Downloads one image into the file named by imgpf at the time doInBackground runs, and on
     * completion moves to the next entry of dwnar.
     */
    private class DownloadTaskImg extends AsyncTask<String, Integer, String> {
        private Context context;

        public DownloadTaskImg(Context context) {
            this.context = context;
        }

        /**
         * Background Asynchronous Task to download file
         * */
        @Override
        protected String doInBackground(String... sUrl) {
        	
            InputStream input = null;
            OutputStream output = null;           

            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                System.out.println("url"+sUrl[0]);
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
                output = new FileOutputStream(imgpf);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // allow canceling with back 
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // A failed transfer deletes the file, so a partial image is not counted as present
                // by dwnimgs next time.
                new File(imgpf).delete();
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
           // Advances nowi whether or not the download worked; while entries remain it shows
           // progress and continues with the next one, and after the last it shows the images
           // through getimg9s.
           nowi=nowi+1;
           if(nowi<todi){
        	   hdimg.postDelayed(ruimg,1);
        	   downdaimg(dwnar[nowi]);
           }else{
        	   getimg9s();
           }
        }        
    }
	
    /**
     * Downloads one PDF into pdfpf and then opens it, or tells the page that no insert exists.
     */
    private class DownloadTaskpdf extends AsyncTask<String, Integer, String> {
        private Context context;

        public DownloadTaskpdf(Context context) {
            this.context = context;
        }

        /**
         * Background Asynchronous Task to download file
         * */
        @Override
        protected String doInBackground(String... sUrl) {
        	
            InputStream input = null;
            OutputStream output = null;           

            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }
                

                // download the file
                input = connection.getInputStream();
                output = new FileOutputStream(pdfpf);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // allow canceling with back 
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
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
             // A non-null result is an HTTP status text or an exception text from doInBackground,
             // so the file is not opened.
             if (result != null){
            	 
            	wv.loadUrl("javascript:getjtoast('!!無此仿單資料!!')");
             }else{		
            	 openpdf2(pdfpf);
             }
        }        
    }
  /**
   * Fetches the text at dfurtx and hands it to ibmtit; any failure yields the word norec, which
   * the page then receives as the text.
   */
  private class webtask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String Linet = "";
            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(dfurtx);

                    try {
                        HttpResponse response = httpclient.execute(httpget);
                        HttpEntity ht = response.getEntity();
                        BufferedHttpEntity buf = new BufferedHttpEntity(ht);
                        InputStream is = buf.getContent();
                        BufferedReader r = new BufferedReader(new InputStreamReader(is));
                        String line;
                        
                        while ((line = r.readLine()) != null) {
                            Linet = Linet+line+"\n";
                        }  
                        System.out.println("Linet"+Linet);
                        return Linet;
                        }catch (Exception e) {
                        return "norec";
                        }   
        }

        @Override
        protected void onPostExecute(String result) {
                ibmtit(result);
        
        }

        @Override
        protected void onPreExecute() {
                
        }

        @Override
        protected void onProgressUpdate(Void... values) {
                
        }
        }
  
  
  /**
   * Like webtask, but it uses the given URL with 3-second connect and read timeouts, and passes
   * the reply or norec to ibmtit2.
   */
  private class webtask2 extends AsyncTask<String, Void, String> {

      @Override
      protected String doInBackground(String... params) {
          String Linet = "";
          HttpParams httpParameters = new BasicHttpParams();
          int timeoutConnection = 3000;
          HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
          int timeoutSocket = 3000;
          HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);	        
          
          DefaultHttpClient httpclient2 = new DefaultHttpClient(httpParameters);

           HttpGet httpget2 = new HttpGet(params[0]);

                  try {
                      HttpResponse response2 = httpclient2.execute(httpget2);
                      HttpEntity ht2 = response2.getEntity();
                     BufferedHttpEntity buf = new BufferedHttpEntity(ht2);
                      InputStream is = buf.getContent();
                    BufferedReader r = new BufferedReader(new InputStreamReader(is));
                      String line="";
                     while ((line = r.readLine()) != null) {
                              Linet = Linet+line+"\n";
                      }  
                      return Linet;
                      }catch (Exception e) {
                      return "norec";
                      }
          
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
  
  
/**
 * Sends the request over HTTPS that trusts only the certificate bundled in the app's assets: that
 * one certificate fills a fresh KeyStore, which backs the TrustManagerFactory and the TLS
 * SSLContext used for this connection.
 */
private class webtask4 extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params) {
    	String Linet = "";
        try {
        	

            // Load CAs from an InputStream

            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = null;	        
    
       		caInput = getAssets().open("mvghtpegovtw.crt");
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

            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);

            // Tell the URLConnection to use a SocketFactory from our SSLContext
            
            URL url = new URL(params[0]);
            HttpsURLConnection urlConnection = (HttpsURLConnection)url.openConnection();
       
            // The socket factory must be set before getInputStream opens the connection, or the
            // default trust store would be used.
            urlConnection.setSSLSocketFactory(context.getSocketFactory());

            InputStream iss = urlConnection.getInputStream();
            BufferedReader r = new BufferedReader(new InputStreamReader(iss));
            String line;
            while ((line = r.readLine()) != null) {
                Linet = Linet+line+"\n";
            }
            return Linet;
        }catch (Exception e) {

        	// On failure the exception message, not norec, is what runnable2 checks.
        	return e.getMessage();
        	}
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
	public class jsif {		 
		private Activity activity;
     
		public jsif(Activity activity) {
		this.activity = activity;
		}
		/**
		 * Single entry point for the page: inpi selects the action and finp carries its argument.
		 * It runs on the WebView's bridge thread, which is why the actions it calls post their
		 * page updates to the UI thread. Each code is tested separately, and the codes are
		 * distinct, so at most one action runs per call.
		 */
		@JavascriptInterface
		public void startVideo(String finp,int inpi) {
			System.out.println("finp:"+finp+"inpi:"+inpi);
			if(inpi==66){
				Uri uri = Uri.parse("https://www.youtube.com/watch?v=VNpqhZ996A0");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);				
			}
			if(inpi==2){
				gettb2(finp);
			}
			if(inpi==88){
				// fr88 records that the page used action 88.
				fr88=1;
				gettb2fr(finp);
			}			
			if(inpi==29){
				gettb29(finp);				
			}
			if(inpi==28){
				chkkk(finp);				
			}					
			if(inpi==72){
				gettb72(finp);
			}		
			
			if(inpi==62){
				gettb62(finp);
			}								
			if(inpi==711){
				htmrtn(finp);
			}
			if(inpi==3){
				imgini(finp);	
				
			}
			if(inpi==5){//ins favdb
				instbfav(finp);
			}
			if(inpi==55){//ins hisdb
				inshis(finp);
			}
			if(inpi==6){
				voicefun();
			}			
			if(inpi==11){
				closeActivity();
			}
			if(inpi==112){
				fnhrtnhome();
			}
			
			if(inpi==14){
				nextedi(finp);
			}
			if(inpi==15){
				nextpdf(finp);
			}
			// Code 95 opens whatever URI the page passes in an external app.
			if(inpi==95){
				System.out.println("nextdvd"+finp);
				Uri uri = Uri.parse(finp);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);		
			}					
			if(inpi==73){
				nextsho(finp);
			}	
			if(inpi==74){
				nextcvv(finp);
			}
			if(inpi==18){
				wrfz(finp);
			}				
			if(inpi==81){
				wrnote(finp);
			}				
				
			if(inpi==82){
				wrnoti(finp);
			}	
			if(inpi==152){
				ghnote(finp);
			}
			if(inpi==99){
				geton(finp);
			}	
			if(inpi==900){
				appendUsageLog(finp);
			}
		}
	}
	  
	/**
	 * An InetAddress never equals a String, so the result is true whenever the name resolves and
	 * false when the lookup throws.
	 */
	public boolean iscnn(){
		try{
		boolean tst=InetAddress.getByName("google.com").equals("");
		if(tst){
			return false;
		}else{return true;}
		}catch(Exception e){
			return false;
		}
	}
	/**
	 * Wraps usr in random filler: each of its characters is preceded by seven characters drawn
	 * from alphabet, except that the fifth slot of the first block holds the decimal length of
	 * usr. For usr "ab", rs has 16 characters: four random, "2", two random, 'a', seven random,
	 * 'b'.
	 */
	String rtnrnds(String usr){
		String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ" 
		        +"._"
			    +"abcdefghijklmnopqrstuvwxyz"
		        +"0123456789"
			    +"ABCDEFGHIJKLMNOPQRSTUVWXYZ"
		        +"abcdefghijklmnopqrstuvwxyz"
		        +"0123456789";		
		String rs="",rrs="",ss=""; int r;
		for(int i=0;i<usr.length();i++){
			ss="";
			for(int j=0;j<7;j++){
				
				// r is between 1 and 81, so index 0 is never drawn and r+1 stays within the
				// alphabet string.
				r=new Random().nextInt(81)+1;
				String s = alphabet.substring(r,r+1);
				if(i==0&&j==4){
					ss=ss+usr.length();
				}else{
				ss=ss+s;
				}
			}
			rs=rs+ss+usr.substring(i,i+1);
		}
		
		// Reads the length digit back from position 4; with usr shorter than ten characters, it
		// equals the length, and the loop then collects the character at every eighth position,
		// which is usr itself.
		int ki=Integer.parseInt(rs.substring(4,5));
		for(int i=0;i<ki;i++){
			String s = rs.substring((i+1)*8-1,(i+1)*8);
			rrs=rrs+s;
		}

		
		return rs;
	}		
	
}
