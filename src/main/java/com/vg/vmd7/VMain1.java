/*
 * Creates the dr3/db, dr3/img and dr3/pdf folders and the SQLite tables the other screens use,
 * then loads the saved detail-page font size into ec2.dtfz and shows am1.html in a WebView. The
 * page calls back through the "calland" bridge, and code 16 is routed to nextscr. nextscr starts
 * the screen at that index of scrs. The folders must exist before crtb runs, because the databases
 * are opened by full path inside dr3/db.
 */
package com.vg.vmd7;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * The launcher: prepares dr3/db, dr3/img, dr3/pdf and the user tables, reads the detail page's
 * font size from fz.txt, and shows the home page, whose controls open the other screens.
 */
public class VMain1 extends Activity {
	private String sdph=Environment.getExternalStorageDirectory().toString();
	String txp1=sdph+"/dr3",txp2=txp1+"/db",txpimg=txp1+"/img",txppdf=txp1+"/pdf";
	String txfz=txp2+"/fz.txt";
	/**
	 * Full paths, so the databases live under dr3/db, where other code can also open them by path.
	 */
	String cusdb=txp2+"/cus7.db",cushis=txp2+"/cushis.db",drugdb=txp2+"/drug.db";
	WebView wv=null;
	// the screens the home page opens with code 16, by index
	Class<?>[] scrs={VMain3.class,VMain5.class,VMain5s.class,VMain6.class,VMain7.class,
			VMain72.class,VMain7s.class,VMainc0.class,VMainc2cmp.class,VMainfav.class,
			VMainhis.class,VMainjn.class,VMainjnd.class,Bcd2.class};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vmain1);
		new File(txp2).mkdirs();
		new File(txpimg).mkdirs();
		new File(txppdf).mkdirs();
		crtb(cusdb,"tb1",5);
		crtb(cusdb,"tb2",3);
		crtb(cushis,"tb1",5);
		crtb(drugdb,"rxtable",13);
		crtb(drugdb,"tb2",70);
		// The current ec2.dtfz is passed as the default, so a missing fz.txt leaves it unchanged.
		ec2.dtfz=readFirstLineOrDefault(txfz,ec2.dtfz);
		initWebView();
	}

	// creates table tbn(id, a1..an) unless the database has it
	void crtb(String dbn,String tbn,int n){
		// For example, crtb(cusdb,"tb1",5) runs "CREATE TABLE IF NOT EXISTS tb1 (id INTEGER
		// PRIMARY KEY AUTOINCREMENT, a1 TEXT, a2 TEXT, a3 TEXT, a4 TEXT, a5 TEXT)". A table that
		// already exists is kept as it is, whatever its columns.
		String sqls="CREATE TABLE IF NOT EXISTS "+tbn+" (id INTEGER PRIMARY KEY AUTOINCREMENT";
		for(int i=1;i<=n;i++){sqls=sqls+", a"+i+" TEXT";}
		SQLiteDatabase db=openOrCreateDatabase(dbn,MODE_PRIVATE,null);
		db.execSQL(sqls+")");
		db.close();
	}

	// first line of the file, or dft when the file is missing or empty
	String readFirstLineOrDefault(String pfnm,String dft){
		String pfz=dft;
		try{
			BufferedReader myReader=new BufferedReader(new InputStreamReader(new FileInputStream(pfnm)));
			String aDataRow=myReader.readLine();
			// A blank or whitespace-only first line counts as empty, and a non-empty value is
			// stored trimmed.
			if(aDataRow!=null&&aDataRow.trim().length()>0){pfz=aDataRow.trim();}
			myReader.close();
		}catch(Exception e){}
		return pfz;
	}

	private void initWebView(){
		wv=findViewById(R.id.webview);
		WebSettings webSettings=wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		wv.addJavascriptInterface(new jsif(this),"calland");
		wv.loadUrl("file:///android_asset/am1.html");
	}

	void nextscr(String finp){
		// finp is an index as text: "0" opens VMain3 and "13" opens Bcd2. Text that is not a
		// number, or an index outside 0..13, throws here before any screen starts.
		Class<?> scr=scrs[Integer.parseInt(finp)];
		Intent intent=new Intent();
		intent.setClass(this,scr);
		// VMainjnd is the only screen started with an extra.
		if(scr==VMainjnd.class){
			intent.putExtra("imgid","0");
		}
		startActivity(intent);
	}

	public class jsif {
		private Activity activity;
		public jsif(Activity activity) {
			this.activity=activity;
		}
		@JavascriptInterface
		public void startVideo(String finp,int inpi) {
			// Every other code is ignored.
			if(inpi==16){
				nextscr(finp);
			}
		}
	}
}
