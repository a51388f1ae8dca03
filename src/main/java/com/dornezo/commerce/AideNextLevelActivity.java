/*
 * Shows a help screen with no title bar, filling a top text, an image and a bottom text from the
 * launching intent's extras.
 */
package com.dornezo.commerce;

import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.lanretro.dornezo.R;

public class AideNextLevelActivity  extends BaseDorneZoSherlockActivity {

	public final static String TAG = "AideNextLevelActivity";
	private TextView mTv;
    private ImageView mImageView;
    private String textIn;
    private String ImageIn;
    private TextView mTvBottom;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Must run before setContentView, because window features cannot be requested once content
    	// is added.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aide_next_level);
        // The intent must carry extras; otherwise getExtras() returns null and this call throws.
        textIn=getIntent().getExtras().getString("titre");
        ImageIn=getIntent().getExtras().getString("imgeId");
        mTv =(TextView)findViewById(R.id.mTextViewHelp);
        mTv.setText(textIn);
        
        // The "imgeId" extra holds a drawable name, which is resolved to a resource id here;
        // getIdentifier returns 0 when no such drawable exists.
        int imgId = getResources().getIdentifier(ImageIn, "drawable", getPackageName());
        mImageView=(ImageView) findViewById(R.id.mImageViewHelp);
        mImageView.setImageResource(imgId);
        mTvBottom =(TextView)findViewById(R.id.mTextViewHelpII);
        mTvBottom.setText(getIntent().getExtras().getString("TextBottom"));
        
    }
    
}
