/*
 * Shows an editor for one note, keyed by the dname extra of the starting Intent and stored in
 * table tb2 of cus7.db under the dr3/db folder. onCreate reads the key, then credi builds three
 * table rows in order: an EditText preloaded with the saved note, a clickable image and a
 * clickable label. Edits with non-blank text go straight to the database, inserting a row when
 * none exists for the key and updating it otherwise. Clicking the image or the label saves the
 * text, returns it to the caller as the resultedi extra with RESULT_OK, and finishes.
 */
package com.vg.vmd7;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

public class VMainedi extends Activity {
	TableRow tr;
	TableLayout tl;
	int vw, vh;
	
	String sname;
	String pcknm;
	int toti;
	private String sdph = Environment.getExternalStorageDirectory().toString();
	
    String fstin ="0";
   
    private String sdcn = Environment.getExternalStorageDirectory().toString();
	String dbp = "/dr3/db/" ;
	private String dbph= sdcn + dbp + "drug7.db";
	
	String cusdb = Environment.getExternalStorageDirectory() + dbp + "cus7.db";
	private SQLiteDatabase db = null;
	
	String[] aas = new String[20];
	TextView[] TN = new TextView[20];
	TextView[] TV = new TextView[20];
	ImageView[] IMV = new ImageView[20];
	int  c2 = 0,fsi =0;

    private EditText eda;

   
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vmainedi);
        
        Intent ii = getIntent();
        // getExtras() must be non-null, so this activity has to be started with at least one
        // extra.
        sname= ii.getExtras().getString("dname");
        
        credi();
    }
    
    /**
     * Empties every TableRow in maintable but leaves the empty rows in place, so the table's child
     * count stays the same.
     */
    void cleart(){
        TableLayout table = findViewById(R.id.maintable);
        int count = table.getChildCount();
        for(int i=0;i<count;i++){
        	View child = table.getChildAt(i);
        	if(child instanceof TableRow){
        		((ViewGroup)child).removeAllViews();
        	}
        }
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
    
	void credi() {
		tl = findViewById(R.id.maintable);
		tr = new TableRow(this);
		tr.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		final EditText enotx = new EditText(this);
		enotx.setText(getnote());
		LayoutParams lparams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		enotx.setLayoutParams(lparams);
		// save the note on every non-blank edit
		enotx.addTextChangedListener(new TextWatcher(){
	    	public void afterTextChanged(Editable s) {
	    	}
	    	public void beforeTextChanged(CharSequence s, int start, int count, int after){
	    	}
	    	public void onTextChanged(CharSequence s, int start, int before, int count){
	    	 try{
	    		 // Blank or whitespace-only text is never saved here, so clearing the field keeps
	    		 // the last non-blank note in the database. Each keystroke opens and closes the
	    		 // database once for the count and once more for the write.
	    		 if(s.toString().trim().length()>0){
		    	 if(getcnt2()==0){
		    		 instb2(enotx.getText().toString());
		    	 }else{
		    		 uptb2(enotx.getText().toString());
		    	 }
	    	 }
	    	}catch (Exception e){ 			}
	    	}
	    	});

		tr.addView(enotx);
		tl.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));

		tr = new TableRow(this);
		tr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));

		IMV[1] = new ImageView(this);
		IMV[1].setScaleType(ImageView.ScaleType.FIT_CENTER);

		
		if (getScreenSizeClass() == 1) {
			// TableRow.LayoutParams takes width, height and weight. With a 1-pixel width and a
			// weight, the image takes the row's spare width. Its height is 72 pixels on smaller
			// screens and 128 on large ones.
			IMV[1].setLayoutParams(new TableRow.LayoutParams(1, 72, 72f));

		} else {
			IMV[1].setLayoutParams(new TableRow.LayoutParams(1, 128, 128f));

		}

		IMV[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the text watcher, this path saves blank text too, so an emptied field is
				// stored before the activity returns.
				if (getcnt2() == 0) {
					instb2(enotx.getText().toString());
				} else {
					uptb2(enotx.getText().toString());
				}
				
				Intent returnIntent = new Intent();
				returnIntent.putExtra("resultedi",enotx.getText().toString());
				setResult(RESULT_OK,returnIntent); 
				finish();//finishing activity
			}
		});
		tr.addView(IMV[1]);

		tl.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));

		setimgtx(1,enotx.getText().toString());

	}
	
	 /**
	  * Returns the second column of the first tb2 row whose a3 equals sname. It returns an empty
	  * string when no row matches or the query fails, and it opens and closes the database on each
	  * call.
	  */
	 String getnote(){
		 String rtns="";

	    String sqls = "SELECT  *  FROM tb2 where a3=?";
	    try{
	       db = openOrCreateDatabase(cusdb, Context.MODE_PRIVATE, null);
	       Cursor csr = db.rawQuery(sqls, new String[]{String.valueOf(sname)});
 	        csr.moveToFirst();
 	       if (!csr.isAfterLast()) {
 	    	  rtns = csr.getString(1);
 	       	}
 	       csr.close();
 	        db.close();	
	  }catch (Exception e){ 	 		}
	    return rtns;
	 }
	 
	 /**
	  * Adds a row with the text in a1 and the key in a3. Callers check getcnt2 first, so a key
	  * normally has only one row.
	  */
	 void instb2(String sstr){
		    try{	        
			   db = openOrCreateDatabase(cusdb, Context.MODE_PRIVATE, null);
			   ContentValues cv = new ContentValues();
			   cv.put("a1", sstr);
			   cv.put("a3", sname);
			 	db.insert("tb2", null, cv);	
			 	db.close();	 
		    }catch (Exception e){ 		    	
		    }			   	
	   }
	 
	 /**
	  * Overwrites a1 in every row whose a3 matches sname, so any duplicate rows for a key all get
	  * the same text.
	  */
	 void uptb2(String sstr){
		    try{	        
			   db = openOrCreateDatabase(cusdb, Context.MODE_PRIVATE, null);
			   ContentValues cv = new ContentValues();
			   cv.put("a1", sstr);
			   db.update("tb2", cv, "a3=?", new String[]{String.valueOf(sname)});
			 	db.close();	 
		    }catch (Exception e){ 		    	
		    }			   	
	 }
	 
	 /**
	  * Returns the number of tb2 rows for sname. COUNT(*) yields exactly one row, which is read as
	  * text and parsed. If the query fails, rtns stays "0", so the caller falls back to inserting.
	  */
	 int getcnt2(){
		 String rtns="0";
		 String sqls = "SELECT  COUNT(*)  FROM tb2 where a3=?";
		    try{
		       db = openOrCreateDatabase(cusdb, Context.MODE_PRIVATE, null);
		       Cursor csr = db.rawQuery(sqls, new String[]{String.valueOf(sname)});
	 	        csr.moveToFirst();
	 	       if (!csr.isAfterLast()) {
	 	    	  rtns = csr.getString(0);
	 	       	}
	 	       csr.close();
	 	        db.close();	
		  }catch (Exception e){ 	 		}
		 return Integer.parseInt(rtns);
	 }

		// adds the "save" label row below the editor
		void setimgtx(int k,String edtx) {
			tr = new TableRow(this);
			tr.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			// The loop runs once, for j = 1, and fills TV[1]. k selects the label text and the
			// click action, and only k = 1 is handled.
			for (int j = 1; j <= 1; j++) {
				try {
					TV[j] = new TextView(this);
					TV[j].setGravity(Gravity.CENTER);
					if (k == 1 && j == 1) {
						TV[j].setText("儲存編輯");
					}

					TV[j].setClickable(true);
					TV[j].setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
					TV[j].setPadding(0, 0, 0, 6);
					TV[j].setTypeface(Typeface.DEFAULT, Typeface.BOLD);

					if (getScreenSizeClass() == 1) {
						TV[j].setTextSize(TypedValue.COMPLEX_UNIT_DIP, Float.parseFloat("20"));
								
					} else {
						TV[j].setTextSize(TypedValue.COMPLEX_UNIT_DIP,
								Float.parseFloat("26"));

					}
					final int pdj = j;
					final int pdk = k;
					TV[j].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(pdk == 1 && pdj == 1){
							// saves the current text and returns it, as the image click does
							IMV[1].performClick();
							}
						}
					});
					tr.addView(TV[j]);

				} catch (Exception e) {
					// A failure while building the label is shown as the window title instead of
					// being thrown.
					setTitle(e.toString());
				}

			}
			tl.addView(tr, new TableLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
		
		}

		// 2 for large screens, 1 otherwise
		int getScreenSizeClass(){
			DisplayMetrics dm = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(dm);
	        vw = dm.widthPixels;
	        vh = dm.heightPixels;
	        // Example: 720 x 1280 gives 2 and 540 x 960 gives 1; vw and vh are updated along the
	        // way.
	        if( (vw >= 720 && vh >= 1280) || (vw >= 1280 && vh >= 720)
	            || (vw >= 1024 && vh >= 600) || (vw >= 600 && vh >= 1024)){
	          return 2;
	        }      
	        return 1;
		}
	 
		 
}
