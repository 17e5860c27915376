/*
 * Shows a drug-substitution notice as a list of text rows whose font size the user can step down
 * or up, with the size saved to a small text file. On create, it restores the saved size, fills
 * tit with sample rows and wires the search, size and return buttons. A search puts a query URL in
 * dfurtx and runs webtask, which fetches the reply off the main thread and passes it to ibmtit;
 * ibmtit rebuilds tit from it and calls relist. MyAdapter reads tit and fze live, so both must be
 * set before relist builds a new adapter. File helpers copy bundled PDFs out of the assets and
 * open them in a viewer, and a WebView bridge lets a local page close the screen or get text
 * echoed back.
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
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class VMain7s extends Activity {

	int vw,vh;
	String[] tit;
	/**
	 * Overwritten in onCreate before tit is built from it.
	 */
	String wsstr = " / / / / / / /";	
	ListView lstPrefer;
	/**
	 * Returns 1 when the trimmed text is exactly five characters, each found in n10, and 0
	 * otherwise. Example: " 04947 " trims to "04947" and gives 1; "0494a" gives 0 at the 'a';
	 * "049" gives 0 on length alone.
	 */
	int chk5n(String idstr){
		int rti=1;
		String n10 = "01234567890";
		String s=idstr.trim();
		if(s.length()!=5){
			return 0;
		}
		for (int ii=0;ii<=4;ii++) {
			if(n10.indexOf(s.substring(ii,ii+1))<0){
				rti=0;     
				break;
			}
		}
		return rti;
	}

    
	private String sdph = Environment.getExternalStorageDirectory().toString();
    private EditText eda;
	private String dfph = Environment.getExternalStorageDirectory() + "/";	
	private String dfname = "drugi.zip";
	private String dftxname = "ver3.txt" ;

	private String dfurl = "http://www.files.example/cnk/drugi.zip" ;
	private String dfurtx = "http://www.files.example/cnk/ver3.txt" ;

	/**
	 * Folder tree under dr3 on external storage, with db, img and pdf subfolders.
	 */
	String txp1 = sdph+"/dr3";
	String txp2 = txp1+"/db";
	String txpimg = txp1+"/img";
	String txppdf = txp1+"/pdf";
	String txpstx = txppdf+"/20140716.txt";
	String txph = txp2+"/ver3.txt";
	/**
	 * Holds the list font size as a single line of text, such as "14".
	 */
	String txfze = txp2+"/short.txt";
	String cusdb = txp2+"/cus.db";

	String txchk="";

	String zipp = sdph+"/dr3/db/";
	String zipf = "drugi.zip";

	String fstin = "0";
	Integer fsi = 0;


	private String sdcn = Environment.getExternalStorageDirectory().toString();
	String dbp = "/dr3/db/";
	String imgp = "/dr3/img";
	private String dbname = "drug7.db";
	private String drugdb = sdcn + dbp + dbname;
	private String dbph = sdcn + dbp + dbname;
	private String imgw = sdcn+imgp;
	private String pdff =  Environment.getExternalStorageDirectory() + "/tt.pdf";
	private SQLiteDatabase db=null;
	String cajs;
    LinearLayout []  trL = new LinearLayout [20];
    TextView []  TN = new TextView [20];
    TextView []  TV = new TextView [20];
    TextView []  TMSG = new TextView [20];
			
			String []  ttx,ttp1;
		    String [] ANM = new String [20];
		    ImageView [] IMV = new ImageView [20];

        int c2=0;
        TableLayout tl , t2;
		TableRow tr , tr2;
		EditText medit,edtx;
		Button serb;
		ImageButton serb1;
		ImageButton serb2;
		ImageButton serrtn;

		
	    WebView wv =null;
		String [] igp = new String [70];
		String crs3,crs4;
		String [] edp1;
		String pcknm,dbver,pgver,imgpf;
		String pdfpf,cpdfnm;
		String pimgnm="",imgpp;
		
		String shtx2;
		String [] aas = new String [20];
		String ssjs="";
		String ssjsid="";
		
		String sname;
		String sphstr;
		
		String imgss="";
		String dwnss="";
		String pimgidstr;
		String [] imgar;
		String [] dwnar;

		
	int todi=0;
	int nowi=0;
	int toti;
	String toj;
	String tbname="dt2";
    List<String> lsta = new ArrayList<String>();
    MyAdapter adapter =null;
    
    ProgressDialog mProgressDialog;
    
    String roomtx="全部手術室";
    
    int spni=0;
    int tsti=0;
    
    String inpstr = "C01";
    int titi=0;
    
    ArrayList<String> matches_text;
	/**
	 * List text size in sp; the size buttons keep it between 8 and 28.
	 */
	int fze=14;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vmain7s);
		ec2.pshoar(); 
		// readFirstLineOrDefault gives "14" when the file is absent, so a first launch uses 14.
		fze = Integer.parseInt(readFirstLineOrDefault(txfze));
		medit =  findViewById(R.id.edi);
		medit.setBackgroundResource(R.drawable.myedit);		
		
		// spss separates rows inside wsstr; splitting on it below gives one list row per piece.
		String spss="zx_xz";
		
		wsstr="藥名:abc";
		wsstr=wsstr+spss+"原因:輔導會聯標暫停採購";
		wsstr=wsstr+spss+"建議:以同樣成份藥品取代";
		
		
		// The sample drug lines go on from the 藥名/原因/建議 rows set just above.
		wsstr=wsstr+spss+"04947 - Atanaal * cap 5 mg - Nifedipine Toyo * cap 5 mg";
		
		wsstr=wsstr+spss+"01782, Coracten * cap 20 mg , Nifedipine-SP * cap 20 mg";
		wsstr=wsstr+spss+"04816, Nifedipine CYH SRFC *tab 30 mg, Nifedipine CYH SRFC *tab 30 mg";
		wsstr=wsstr+spss+"02408, Adalat OROS * tab 30 mg , Nifedipine OROS * tab 30 mg";
		
		// Gives seven rows: 藥名, 原因, 建議 and the four drug lines. MyAdapter colors row 3, the first
		// drug line here, blue.
		tit=wsstr.split(spss);
		
		serb = findViewById(R.id.serbtn);
		serb.setBackgroundResource(R.drawable.mybutton);
		
		serb.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				String sers=medit.getText().toString().trim();
				// A five-digit code goes straight into the query. Other input of four or more
				// characters goes through getxx, and shorter input does nothing.
				if(chk5n(sers)==1){
					// dfurtx is read by webtask.doInBackground, so it must be set before execute.
					dfurtx="http://m.hospital.example:8080/pharmacopoeia/intranet/init.do?drugno="+sers;
					webtask web1= new webtask();
					// The "aa" argument is not read by doInBackground.
					web1.execute("aa");
					
				}else{	
					if(sers.length()>=4){
						dfurtx="http://m.hospital.example:8080/pharmacopoeia/intranet/init.do?drugno="+getxx(sers);
						webtask web1= new webtask();
						web1.execute("aa");
						
					}
				}
			}
		});
		
		serb1 = findViewById(R.id.imgb1);
		
		serb1.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Decrement, then clamp: 9 becomes 8, and 8 becomes 7 and is raised back to 8. The
				// value is saved and relist rebuilds the adapter so every row takes the new size.
				fze--;
				if(fze<=8){fze=8;}
				writeTextFile(txfze,""+fze);
				relist();
			}
		});
		
		
		serb2 = findViewById(R.id.imgb2);
		
		serb2.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Same as the smaller button but capped at 28: 28 becomes 29 and is lowered back
				// to 28.
				fze++;
				if(fze>=28){fze=28;}
				writeTextFile(txfze,""+fze);
				relist();
				
			}
		});
		
		serrtn = findViewById(R.id.imgrtn);
		
		serrtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
			
		
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		return true;
	}
	/**
	 * Returns "00000" for any input, so every non-numeric search of four or more characters
	 * queries that code.
	 */
	String getxx(String idstr){
		return "00000";
	}
	
	
	void getpix(){
		
	   DisplayMetrics dm = new DisplayMetrics();
       getWindowManager().getDefaultDisplay().getMetrics(dm);

       // screen Pixel
       vw = dm.widthPixels;
       vh = dm.heightPixels;

	}
		
		
		/**
		 * Returns 1 only when the path did not exist and mkdirs succeeded. It returns 0 when the
		 * path already exists or creation fails.
		 */
		int createDirectory(String fdrn) {
			int rti=0;
			File mdir= new File(fdrn);
			if (!mdir.exists() && !mdir.isDirectory()) { 
				if (mdir.mkdirs()) // directory is created;
					rti=1;
				else // error
					rti=0;
			}
			return rti;
		}
		
		

			/**
			 * Leaves the text in txchk, with each line ending in "\n". The reset first means a
			 * missing file leaves txchk empty.
			 */
			void readTextFile(String pfnm){
				
				txchk="";
				try
				{
					
					File myFile = new File(pfnm);
					FileInputStream fIn = new FileInputStream(myFile);
					BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
					String aDataRow = "";
					while ((aDataRow = myReader.readLine()) != null) {
						txchk += aDataRow + "\n";
					}
					myReader.close();
				}
				catch (Exception e) {
				}

			}

			// 2 for large screens, 1 otherwise
			int getScreenSizeClass(){
				
				int rti=1;
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				vw = dm.widthPixels;
				vh = dm.heightPixels;
					
				// Large means at least 720x1280 or 600x1024 in either orientation. Example:
				// 1080x1920 gives 2; 480x800 gives 1.
				if(vw>=720&&vh>=1280||vh>=720&&vw>=1280||vw>=1024&&vh>=600||vh>=1024&&vw>=600){
					rti=2; 
				}else{
					rti=1; 
				}
				return rti;
		}	
		
		
			/**
			 * An empty string gives false.
			 */
			boolean ischn(String edx){
				boolean rtb=false;
				
						for (int i = 0; i < edx.length(); i++) {
							int c = edx.charAt(i);
							// True as soon as one character falls in U+4E00 up to and
							// including U+9FFF. Latin-only text gives false.
							if(c >= '\u4E00' && c <= '\u9FFF') {
									
								rtb=true;
								break;
							}
						}
						
							
				
				return rtb;
				
			}	
		
			


		/**
		 * Needs an active network that is both available and connected; with no active network the
		 * result is false.
		 */
		public boolean isConnected(){
		    ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		    NetworkInfo net = cm.getActiveNetworkInfo();
		    if (net!=null && net.isAvailable() && net.isConnected()) {
		        return true;
		    } else {
		        return false;
		    }
		}
		
/**
 * Runs the GET for dfurtx in the background and delivers the body to ibmtit on the UI thread.
 */
private class webtask extends AsyncTask<String,Void,String>{
	 
	 
	@Override
	protected void onPreExecute(){
	}
	@Override
	protected String doInBackground(String... params) {
		String linet="";    
		DefaultHttpClient httpclient = new DefaultHttpClient();
	    HttpGet httpget = new HttpGet(dfurtx);
	    try {
	    HttpResponse response = httpclient.execute(httpget);
	    HttpEntity ht = response.getEntity();
	    // Buffers the whole entity so it can be read line by line below. Each line goes into linet
	    // with "\n" appended.
	    BufferedHttpEntity buf = new BufferedHttpEntity(ht);
	    InputStream is = buf.getContent();
	    BufferedReader r = new BufferedReader(new InputStreamReader(is));

	         String line;
	         
	          while ((line = r.readLine()) != null) {
	        	  linet+=line+"\n";	
	        	
	        }
	           
	    } catch (Exception e) {
	    	// Any failure returns "norec", which has no "<br/>", so ibmtit returns without
	    	// changing the list.
	    	return "norec";
	    }
	    return linet;
	    
	}
	@Override
	protected void onProgressUpdate(Void...progresss){
		
	}
	@Override
	protected void onPostExecute(String result){ 
	    ibmtit(result);
	}
	}



/**
 * Example reply: first line "x<br/>Atanaal * cap 5 mg - Nifedipine<br/>" gives the name row
 * "藥名：Atanaal * cap 5 mg-Nifedipine", since the dash-split pieces are trimmed and rejoined. Each
 * later line is split on commas and its first field dropped, so "01782, Coracten * cap 20 mg ,
 * Nifedipine-SP * cap 20 mg" becomes "1. Coracten * cap 20 mg,Nifedipine-SP * cap 20 mg". Rows
 * come out as name, reason, advice, the "替代藥品：" header at position 3, then the numbered
 * substitutes.
 */
void ibmtit(String aa){
		
		// Blank lines are dropped and the rest are trimmed before being joined with "zx_zx". The
		// lines are kept apart from the list's tit, so a reply without a name leaves the list as it is.
		String[] tit=aa.split("\n");
		String ats="";
		// afi counts non-blank lines; an empty or all-blank reply leaves the list unchanged.
		int afi=0;
		for(int i=0;i<tit.length;i++){
			if( tit[i].trim().length()>0){
				afi++;
				if(afi==1){
					ats=ats+tit[i].trim();
				}else{
					ats=ats+"zx_zx"+tit[i].trim();
				}
			}
		}
		
		if(afi>0){
			String spss="zx_zx";
			tit=ats.split("zx_zx");
			String[] wsa=tit[0].split("<br/>");
			// no name part in the reply (e.g. "norec" on a failed request)
			if(wsa.length<2){
				return;
			}
			String[] wsat = wsa[1].split("-");
			String tms = wsat[0].trim();

			for(int i=1;i<wsat.length;i++){
			  	tms=tms + "-"+wsat[i].trim();
			}
			String wss="藥名："+tms.trim();
			if(tit.length>1){
				wss=wss+spss+"原因：輔導會聯標暫停採購";
				wss=wss+spss+"建議：以同樣成份藥品取代";
				wss=wss+spss+"替代藥品：";
				for(int i=1;i<tit.length;i++){
					// A line without a comma has only field 0, so the inner loop adds nothing and
					// the row is empty.
					String[] tmsa=tit[i].replaceAll("<br/>", "").trim().split(",");
					tms="";
					for(int j=1;j<tmsa.length;j++){
						if(j==1){tms=tms + i+". "+tmsa[j].trim();}else{tms=tms + ","+tmsa[j].trim();}
						
					}
					
					wss=wss+spss+tms.trim();
				}
			}
			// The new rows show only after relist below.
			this.tit = wss.split("zx_zx");
			relist(); 
		}
	}

	/**
	 * Builds a new adapter each time, so getView picks up the current tit and fze.
	 */
	void relist(){		
			lstPrefer=findViewById(R.id.lstPrefer);
			lstPrefer.setBackgroundColor(Color.WHITE);
	    	lstPrefer.setCacheColorHint(Color.WHITE);
			lstPrefer.setDivider(null);
			lstPrefer.setDividerHeight(0); 

			adapter = new MyAdapter(this);        


			lstPrefer.setAdapter(adapter);
			lstPrefer.setOnItemClickListener(lstPreferListener);
                        	
	}
	



	
  
	/**
	 * Count and items come straight from the tit array, so replacing tit takes effect once a new
	 * adapter is set.
	 */
	public class MyAdapter extends BaseAdapter {
		  private LayoutInflater myInflater;     
		  public MyAdapter(Context c) {
		    myInflater = LayoutInflater.from(c);
			}
			@Override
			public int getCount() {       
			  return tit.length;
			}
			@Override      
			public Object getItem(int position) {       
			  return tit[position];
			}
			@Override     
			public long getItemId(int position) {    
			  return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
			  // A fresh view is inflated on every call, with no convertView reuse, so the blue
			  // color given to row 3 never carries over to other rows.
			  View view = myInflater.inflate(R.layout.ma7lay, null);
	      TextView txtName = view.findViewById(R.id.txtit);
	        // Row 3 is the first drug line for the onCreate rows and the "替代藥品：" header after
	        // ibmtit.
	        if (position == 3) txtName.setTextColor(Color.BLUE);
			txtName.setText(tit[position]);
			txtName.setTextSize(TypedValue.COMPLEX_UNIT_SP, fze);
			txtName.setBackgroundColor(Color.WHITE);		        
			return view;	
		  }
		}
	
    
    private AdapterView.OnItemClickListener lstPreferListener = new AdapterView.OnItemClickListener() {	
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
		}
	};

	/**
	 * Prefixes "hello" and passes the text to the page function andgj as a single-quoted string.
	 * wv must already be set by initWebView.
	 */
	void calljs(String finp) {
		String aa="hello"+finp;
		wv.loadUrl("javascript:andgj('"+aa+"')");
	}

	void closeActivity(){
		finish();
	}
	
	/**
	 * The view stays hidden until onPageFinished calls showWebView. The page reaches jsif through the
	 * name "calland".
	 */
	private void initWebView() {
    	wv=findViewById(R.id.webview);
    	wv.getSettings().setJavaScriptEnabled(true);  
    	wv.getSettings().setBuiltInZoomControls(true);  
    	
       wv.setWebViewClient(new MyWebViewClient());
       wv.setWebChromeClient(new MyWebChromeClient());
       
       WebSettings settings = wv.getSettings();
       
       settings.setJavaScriptEnabled(true);
       settings.setAllowFileAccess(true);
       settings.setDomStorageEnabled(true);
       settings.setDatabaseEnabled(true);
       // Web database files go into the same db folder as the other data files.
       settings.setDatabasePath(txp2+"/");
       
       wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
       wv.setVerticalScrollBarEnabled(false);
       wv.addJavascriptInterface(new jsif(this), "calland");
       wv.loadUrl("file:///android_asset/amw73.html");
       wv.setVisibility(View.INVISIBLE);
       
 } 
        
public class MyWebViewClient extends WebViewClient {

        	@Override
        public void onPageStarted(WebView view,String url,Bitmap favicon){
                super.onPageStarted(view, url, favicon);
        }

        	@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    // Every link loads in this same WebView instead of handing off to another app.
		    view.loadUrl(url);
			return true;
		}
		
    	    @Override
		public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                showWebView();
		}

}

/**
 * Shows page alerts as a native dialog and confirms at once, so the page script continues without
 * waiting for the dialog to close.
 */
private class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			new AlertDialog.Builder(view.getContext()).setMessage(message).setCancelable(true).show();
			result.confirm();
			return true;
		}

}

/**
 * Its methods are called by the page's script through the "calland" name; any code other than 11
 * or 73 is ignored.
 */
public class jsif {

        	private Activity activity;
        	public jsif(Activity activity){
        		this.activity=activity;
        	}
        	// 11 closes the screen, 73 echoes the text back to the page
        	@JavascriptInterface
        	public void startVideo(String finp,int inpi){
        	   if(inpi==11){
        		   closeActivity();
        	   }
        	   
           if(inpi==73){
           
           calljs(finp);
           }
           }
        }	

   		
		void showWebView(){
		wv.setVisibility(View.VISIBLE);
		}

		/**
		 * Opens the file only if it exists, as a PDF view intent. If no app can handle it, the
		 * exception is caught and nothing happens.
		 */
		void openpdfys(String fnm){
				File file = new File(fnm); 
		 		if (file.exists())  {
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
			 * Maps a number to an asset name: 1 to 5 give a1_N.pdf, and higher values give
			 * a2_(N-5).pdf. Example: "3" gives a1_3.pdf and "7" gives a2_2.pdf. The asset is
			 * copied only when no copy is in the pdf folder yet, and then opened.
			 */
			void flpdf(String pds){
					int pfi=Integer.parseInt(pds);
					String pdfr ;
					if(pfi<=5){
						pdfr="a1_"+pds+".pdf";
						
					}else{
						pfi-=5;
						pdfr="a2_"+pfi+".pdf";
					}
							
					String     pdfs = txppdf+"/"+pdfr;
							if(fileExists(pdfs)==0){
							copyAssets(pdfr);
							}
							openpdfys(pdfs);
							}

			
			
	     /**
	      * Writes the asset under the same name into the pdf folder, which must already exist. An
	      * IOException is swallowed, leaving no copy or a partial one.
	      */
	     private void copyAssets(String fnm) { 
	    	    AssetManager assets = getAssets(); 

	    	        InputStream in;
	    			try {
	    				in = assets.open(fnm);
	    		
	    	        File outFile = new File(txppdf, fnm);
	    	        OutputStream out = new FileOutputStream(outFile);
	    	        copyFile(in, out);
	    	        in.close();
	    	        out.flush();
	    	        out.close();
	    	    } catch (IOException e) { 

	    	        }  
	    	    
	    	}
	     /**
	      * Copies in 1 KB chunks until read returns -1. It does not close either stream;
	      * copyAssets does that.
	      */
	     private void copyFile(InputStream in, OutputStream out) throws IOException {
	    	        byte[] buffer = new byte[1024];
	    	        int read;
	    	        while ((read = in.read(buffer)) != -1) {
	    	            out.write(buffer, 0, read);
	    	             
	    	        }
	    }	
			
			
			   /**
			    * Returns only the first line. A missing or empty file gives "14", and so does a
			    * read error before any line is read.
			    */
			   String readFirstLineOrDefault(String pfnm){
				   String pfz="14";
				   if(fileExists(pfnm)==1){
				   try
					{
						
						File myFile = new File(pfnm);
						FileInputStream fIn = new FileInputStream(myFile);
						BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
						String aDataRow = "";
						while ((aDataRow = myReader.readLine()) != null) {
							pfz=aDataRow;
							break;
						}
						myReader.close();
					}
					catch (Exception e) {

					}
				   }
				return (pfz);
			   }


			   /**
			    * Replaces the whole file content, since the stream is opened without append;
			    * saving "15" leaves just "15". Errors are ignored.
			    */
			   void writeTextFile(String pfn,String txdata) {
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
			    * Returns 1 if the path exists and 0 otherwise; callers compare the result with
			    * these ints.
			    */
			   int fileExists(String pfn){
					int ri=0;
					try{
						File f = new File(pfn);
						if(f.exists()) {
							ri=1;
						}
						else {
							ri=0;
						}
						
					}catch(Exception e){}
					return ri;
				}	
		   
		   
}
