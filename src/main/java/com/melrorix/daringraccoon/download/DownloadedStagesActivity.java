/*
 * Shows the stages saved in the local database as a list and lets the user delete them one at a
 * time. Each onResume closes any previous cursor, gets a fresh one from AppData.queryStages(3) and
 * wraps it in an adapter whose getView fills DownloadedStageListRow views from the cursor's _id,
 * TITLE, CREATED, OWNER and BLOBIMG columns. Each row's delete button carries that row's _id as
 * its tag. The shared lnDelRow listener removes that row from the database and requeries the
 * adapter's cursor, so the list refreshes in place.
 */
package com.melrorix.daringraccoon.download;

import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.melrorix.daringraccoon.AppData;
import com.melrorix.daringraccoon.R;
import com.melrorix.daringraccoon.utils.AudioController;

/**
 * Lists the stages stored in the local database.
 */
public class DownloadedStagesActivity extends ListActivity {
	
	/**
	 * Fills each row itself in getView by moving the shared cursor to the position and reading the
	 * columns, instead of relying on the base class's column-to-view binding.
	 */
	public class DownloadedStageListAdapter extends SimpleCursorAdapter {
        private Context context;
        /**
         * Kept so getNUM, getView and the delete listener all move and requery the same cursor the
         * adapter was built with.
         */
        private Cursor currentCursor;
        
        public DownloadedStageListAdapter(Context context,int layout,Cursor c,String[] from,int[] to) {
        	super(context,layout,c,from,to);
        	currentCursor = c;
        	this.context = context;
        }
        
        /**
         * Moves the cursor to pos and returns that row's _id; the cursor is left at pos, which
         * getView relies on when it reads the other columns right after.
         */
        public int getNUM(int pos) {
        	currentCursor.moveToPosition(pos);
        	return currentCursor.getInt(currentCursor.getColumnIndex("_id"));
        }
        
        public View getView(int pos, View inView, ViewGroup parent) {
            DownloadedStageListRow v;
            if (inView == null) {
                // downloadedstages_row must have DownloadedStageListRow as its root element for
                // this cast to succeed.
                v = (DownloadedStageListRow)View.inflate(context, R.layout.downloadedstages_row, null);
            } else {
                v = (DownloadedStageListRow)inView;
            }
        	
            currentCursor.moveToPosition(pos);
            // BLOBIMG holds encoded image bytes; a null blob leaves bm null, so the row's avatar
            // is set to no bitmap.
            byte[] png = currentCursor.getBlob(currentCursor.getColumnIndex("BLOBIMG"));
            Bitmap bm = null;
            if (png != null) {
            	bm = BitmapFactory.decodeByteArray(png, 0, png.length);
            }
            // The _id from getNUM becomes the delete button's tag; the user argument is always
            // null here.
            v.setValue(DownloadedStagesActivity.this,
            		pos,
            		getNUM(pos),
            		null,
            		currentCursor.getString(currentCursor.getColumnIndex("TITLE")),
            		currentCursor.getString(currentCursor.getColumnIndex("CREATED")),
            		currentCursor.getString(currentCursor.getColumnIndex("OWNER")),
            		bm
            		);
            // Alternates backgrounds by position: rows 0, 2, 4 get item_state and rows 1, 3, 5 get
            // item_state2.
            if (pos % 2 == 0) {
            	v.setBackgroundResource(R.drawable.item_state);
            } else {
        		v.setBackgroundResource(R.drawable.item_state2);
            }
            return v;
        }
        
    }

    /**
     * Replaced on every resume and closed in onDestroy.
     */
    Cursor stageCursor;
    private DownloadedStageListAdapter adapter;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downloadedstages);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this tab reloads the list from the database.
        loadDownloadedIfNotLoaded();
    }
        
    @Override
    protected void onDestroy() {
    	if (stageCursor != null) {
    		if (!stageCursor.isClosed()) {
    			stageCursor.close();
    		}
    	}

    	adapter = null;
    	getListView().setAdapter(null);

    	super.onDestroy();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	
    }

    private void loadDownloadedIfNotLoaded() {
    	ListView l = getListView();
        // The old cursor is closed before the new query replaces it, and the old adapter is
        // detached so the list does not keep reading a closed cursor.
        if (stageCursor != null) {
        	stageCursor.close();
        }
        if (l.getAdapter() != null) {
        	l.setAdapter(null);
        }
        stageCursor = AppData.sharedData().queryStages(3);
        
        // The base mapping covers only _id to dls_num; getView overwrites that field with pos+1
        // through setValue.
        int to[] = new int[]{  R.id.dls_num  }; // the fields to which to assign data in the cursor
        String[] from = new String[] { "_id" };
        adapter = new DownloadedStageListAdapter(this, R.layout.downloadedstages_row, stageCursor, from, to);
        
        l.setAdapter(adapter);
        l.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapter.notifyDataSetChanged();
    }

	protected void finishedLoadingList() {
		setListAdapter(adapter);
	}

	/**
	 * Shared by every row; the cast expects the Integer _id tag that
	 * DownloadedStageListRow.setValue puts on the button.
	 */
	public View.OnClickListener lnDelRow = new View.OnClickListener() {
		public void onClick(View v) {
			AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_ITEM);
			int num = ((Integer)v.getTag()).intValue();
			
			AppData.sharedData().removeRowDB2(num);
			// Requerying makes the cursor reread the table and notify the list, so the deleted row
			// disappears without building a new adapter.
			adapter.currentCursor.requery();
		}
	};

}
