package com.melrorix.daringraccoon.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorix.daringraccoon.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import twitter4j.User;

/**
 * A single downloaded stage row within a ListView.
 */
public class DownloadedStageListRow extends RelativeLayout {

	public DownloadedStageListRow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private ImageView avatarView;
    private TextView screenName;
    private TextView statusText;
	private TextView createdText;
	private TextView numText;
	private DownloadedStagesActivity activity;
	private Button delRowButton;

    

    /**
     * Fills this row with the stored stage values and wires the delete button
     * to the activity's delete listener, tagged with the row's database id.
     * An unparsable creation date falls back to the current date.
     */
	public void setValue(DownloadedStagesActivity activity,int pos,int num,User user,String title, String created, String sn, Bitmap bm) {
        this.activity = activity;
        // Views are looked up on every call because the row may be newly inflated or recycled from
        // another position.
        findViews();
        
        screenName.setText(sn);
        avatarView.setImageBitmap(bm);
        statusText.setText(title);
        Date dt = null;
        try {
        	// This is the same pattern StageDetailActivity uses to format CREATED. Any parse
        	// failure, including a null string, shows the current time instead.
        	SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZ");
        	dt = f.parse(created);
        } catch (Exception e) {
        	dt = new Date();
        }
        createdText.setText(dt.toLocaleString());
        // pos is zero-based, so the first row displays 1.
        numText.setText(String.valueOf(pos+1));
        // The tag carries the database _id, not the list position. lnDelRow reads it back as an
        // Integer to delete that row.
        delRowButton.setTag(new Integer(num));
        delRowButton.setOnClickListener(activity.lnDelRow);
    }
    
    /**
     * Convenience method to find each of the important view elements within this row.
     */
    private void findViews() {
        avatarView = (ImageView) findViewById(R.id.dls_avatar);
        screenName = (TextView) findViewById(R.id.dls_user_name_text);
        statusText = (TextView) findViewById(R.id.dls_text);
        createdText = (TextView) findViewById(R.id.dls_date);
        numText = (TextView) findViewById(R.id.dls_num);
        delRowButton = (Button) findViewById(R.id.dls_delRow);
    }
    
	
}
