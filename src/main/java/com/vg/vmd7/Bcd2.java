/*
 * Runs a barcode scan through the ZXing IntentIntegrator and hands the scanned text on to VMain2.
 * Tapping scan_button, or either of the optional menu cells built into the menutab table, calls
 * initiateScan on the one shared integrator. The scanner's answer comes back through
 * onActivityResult, which shows the format and contents and starts VMain2 with the contents under
 * "dname" and the fixed "frmii" value "12". buildImageMenu sizes its cell from getScreenSizeClass.
 * buildTextMenu adds to menuTable, which only buildImageMenu assigns, so buildImageMenu must run
 * first.
 */
package com.vg.vmd7;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class Bcd2 extends Activity {

    Button scanBtn;
    TextView formatTxt, contentTxt;
    IntentIntegrator scanIntegrator;
    TextView[] titleTexts = new TextView[2];
    int viewWidth, viewHeight;
    TableLayout menuTable;
    TableRow currentRow;
    ImageView[] menuImages = new ImageView[2];
    TextView[] valueTexts = new TextView[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bcd2);
        formatTxt = findViewById(R.id.scan_format);
        formatTxt.setText(" 條碼類型:");

        contentTxt = findViewById(R.id.scan_content);
        contentTxt.setText(" 條碼內容:");

        scanBtn = findViewById(R.id.scan_button);
        // 0xFFFFFF00 is ARGB with full alpha, red and green on and blue off, so the button text is
        // opaque yellow.
        scanBtn.setTextColor(0xFFFFFF00);
        // One integrator, bound to this activity so scan results come back to its
        // onActivityResult, is shared by every click listener in the class.
        scanIntegrator = new IntentIntegrator(this);

        try {
            scanBtn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    scanIntegrator.initiateScan();
                }
            });
        } catch (ActivityNotFoundException e) {
        }
    } // on Create

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for request codes that are not the integrator's own, so
        // results of other started activities fall through untouched.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        if (scanningResult != null) {
            // A cancelled scan still gives a non-null result with null contents and format; string
            // concatenation shows these as "null", and the null contents are still passed on as
            // "dname".
            String scanContent = scanningResult.getContents();
            String scanFormat = scanningResult.getFormatName();

            formatTxt.setText(" 條碼類型 :" + scanFormat);
            contentTxt.setText(" 條碼內容:" + scanContent);
            Intent intent2 = new Intent();
            intent2.setClass(Bcd2.this, VMain2.class);
            Bundle bundle = new Bundle();
            // The receiving activity reads the scanned text from "dname"; "frmii" is stored as a
            // String, so it must be read with getString, not getInt.
            bundle.putString("dname", scanContent);

            bundle.putString("frmii", "12");
            intent2.putExtras(bundle);
            startActivity(intent2);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is added to the menu; returning true still lets the empty menu be displayed.
        return true;
    }

    void buildImageMenu() {
        menuTable = findViewById(R.id.menutab);
        // Both loops run exactly once, with k = 1 and j = 0, so they build one row holding one
        // image cell; rowIndex and colIndex capture those values, so the click check below always
        // matches.
        for (int k = 1; k <= 1; k++) {
            currentRow = new TableRow(Bcd2.this);
            currentRow.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            for (int j = 0; j <= 0; j++) {
                final int rowIndex = k;
                final int colIndex = j;
                try {
                    // Slot 1 of menuImages is overwritten on each call, so it only holds the most
                    // recently built cell.
                    menuImages[1] = new ImageView(Bcd2.this);
                    menuImages[1].setScaleType(ImageView.ScaleType.FIT_CENTER);
                    // TableRow.LayoutParams takes width, height and weight: small screens get
                    // width 1, height 50 and weight 32, and larger ones get width 1, height 128
                    // and weight 128.
                    if (getScreenSizeClass() == 1) {
                        menuImages[1].setLayoutParams(new TableRow.LayoutParams(1, 50, 32));
                    } else {
                        menuImages[1].setLayoutParams(new TableRow.LayoutParams(1, 128, 128));
                    }

                    menuImages[1].setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (rowIndex == 1 && colIndex == 0) {
                                try {
                                    scanIntegrator.initiateScan();
                                } catch (ActivityNotFoundException ex) {
                                }
                            }
                        }
                    });
                    currentRow.addView(menuImages[1]);
                } catch (Exception e) {
                    // A failure while building the cell is shown in the title bar instead of being
                    // thrown; the row is still added below, possibly empty.
                    setTitle(e.toString());
                }
            }
            menuTable.addView(currentRow, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        }
    }

    // 回傳值:1:小尺寸、2:大尺寸
    int getScreenSizeClass() {
        //檢查 DisplayMetrics
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The measured size is also kept in viewWidth and viewHeight as a side effect.
        viewWidth = dm.widthPixels;
        viewHeight = dm.heightPixels;
        // The four pairs accept 720x1280 and 600x1024 in either orientation. Example: 1080x1920
        // meets the first pair and gives 2, while 800x480 meets none, because 480 is below every
        // height bound, and gives 1.
        if ((viewWidth >= 720 && viewHeight >= 1280)
                || (viewWidth >= 1280 && viewHeight >= 720)
                || (viewWidth >= 1024 && viewHeight >= 600)
                || (viewWidth >= 600 && viewHeight >= 1024)) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Adds one bold, centred, clickable text cell to menuTable. Only k = 1 gives the cell the scan
     * label and a working click; any other k leaves the text empty and the click inert.
     */
    void buildTextMenu(int k) {
        currentRow = new TableRow(Bcd2.this);
        currentRow.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        for (int j = 0; j <= 0; j++) {
            try {
                final int rowIndex = k;
                final int colIndex = j;
                valueTexts[1] = new TextView(Bcd2.this);
                valueTexts[1].setGravity(Gravity.CENTER);
                if (k == 1 && j == 0) valueTexts[1].setText("　開始掃描　");
                valueTexts[1].setClickable(true);
                valueTexts[1].setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                valueTexts[1].setPadding(0, 0, 0, 6);
                valueTexts[1].setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                // The size is in density-independent pixels, so the label keeps its physical size
                // across screen densities.
                valueTexts[1].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                valueTexts[1].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (rowIndex == 1 && colIndex == 0) {
                            try {
                                scanIntegrator.initiateScan();
                            } catch (ActivityNotFoundException ex) {
                            }
                        }
                    }
                });
                currentRow.addView(valueTexts[1]);
            } catch (Exception e) {
                setTitle(e.toString());
            }
        }
        // menuTable must already have been found by buildImageMenu, or this call throws a
        // NullPointerException that is not caught here.
        menuTable.addView(currentRow, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
