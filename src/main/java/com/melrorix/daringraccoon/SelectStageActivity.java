/*
 * Lists the stages of one of three play types and starts the stage the player picks. Each tab
 * button calls a prepare method, which tints the list and marks its button through buttonSelected,
 * sets playType, then rebinds the list through fillListView to a new cursor from
 * AppData.queryStages. CustomSqlCursorAdapter draws each row from that cursor and reads playType
 * to decide how rows look and which are locked. Tapping a row stores currentStageNo and
 * currentPlayType in AppData, loads the stage into a rowStage and asks SceneManager for the next
 * scene before this activity finishes. onDestroy releases the cursor, the adapter and the button
 * listeners.
 */
package com.melrorix.daringraccoon;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.melrorix.daringraccoon.utils.AudioController;
import com.melrorix.daringraccoon.utils.drActivity;
import com.melrorix.daringraccoon.utils.rowStage;

public class SelectStageActivity extends drActivity {
	CustomSqlCursorAdapter stageAdapter;
	Cursor stageCursor;
	int playType;
	/**
	 * getView writes this exact text into the total-score field of locked rows, and lnClick
	 * refuses a row by comparing that field with it, so both sides must keep using this constant.
	 */
	private static final String lockedstr = " LOCKED ";
	/**
	 * Music is stopped here because leaving for the main menu ends the background track started in
	 * onCreate.
	 */
	private View.OnClickListener lnMainMenu = new View.OnClickListener() {

		public void onClick(View v) {
			AudioController.sharedAudioController().stopMusic();
			backToMainMenu();
		}
	};
	private View.OnClickListener lnCoonStage = new View.OnClickListener() {

		public void onClick(View v) {
			AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_CLICK);
			prepareCoonStage();
		}
	};
	private View.OnClickListener lnBuiltStage = new View.OnClickListener() {

		public void onClick(View v) {
			AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_CLICK);
			prepareBuiltStage();
		}
	};
	private View.OnClickListener lnTwitterStage = new View.OnClickListener() {

		public void onClick(View v) {
			AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_CLICK);
			prepareTwitterStage();
		}
	};
	private View.OnClickListener lnContinue = new View.OnClickListener() {

		public void onClick(View v) {
			AudioController.sharedAudioController().stopMusic();
			AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_CLICK);
			int pt = AppData.sharedData().getInt("currentPlayType");
			if ((pt == rowStage.ROWSTAGE_COONSTAGE)
					&& (AppData.sharedData().getInt("currentStageNo") == 1)) {
				AudioController.sharedAudioController().stopMusic();
				AppData.sharedData().setInt("currentPlayType", rowStage.ROWSTAGE_COONSTAGE);
				SceneManager.sharedManager().changeScene("ATO_INTROSCENE",
						null);
				finishThis();
			} else {
				int tNUM = AppData.sharedData()
						.getNumForNextStageWithStageNoDB2(
								AppData.sharedData().getInt("currentStageNo"),
								pt);
				if (tNUM != -1) {
					rowStage rs = new rowStage(0);
					AppData.sharedData().getNextStageInRowStageDB2(rs,
							tNUM - 1, pt);
					rs.STGNO = AppData.sharedData()
							.getInt("currentStageNo");
					SceneManager.sharedManager().changeScene(
							"ATO_PLAYSCENE", rs);
					finishThis();
				}
			}
		}
	};
	private AdapterView.OnItemClickListener lnClick = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> arg0, View v, int position,
				long arg3) {
			AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_CLICK);
			// In coon-stage mode the first row opens the intro scene instead of a play scene, and
			// it is handled before the lock check below, so that check never applies to it.
			if (playType == rowStage.ROWSTAGE_COONSTAGE && position == 0) {
				AudioController.sharedAudioController().stopMusic();
				AppData.sharedData().setInt("currentPlayType", rowStage.ROWSTAGE_COONSTAGE);
				SceneManager.sharedManager().changeScene("ATO_INTROSCENE",
						null);
				finishThis();
			} else {
				// Only coon stages can be locked; rows of the other play types are always
				// playable.
				switch (playType) {
				case rowStage.ROWSTAGE_COONSTAGE:
					if (((TextView) v.findViewById(R.id.ss_totalscore))
							.getText().equals(lockedstr))
						return;
					break;
				}
				AudioController.sharedAudioController().stopMusic();
				// The stored stage number is the 1-based list position, e.g. the third row
				// (position 2) stores 3.
				AppData.sharedData().setInt("currentStageNo",
						position + 1);
				AppData.sharedData().setInt("currentPlayType", playType);
				// tNUM is the row's _id column, and the lookup receives tNUM - 1, e.g. _id 5 is
				// passed as 4.
				int tNUM = stageAdapter.getNUM(position);
				rowStage rs = new rowStage(0);
				AppData.sharedData().getNextStageInRowStageDB2(rs,
						tNUM - 1, playType);
				// After loading, STGNO is replaced with the 1-based position stored above.
				rs.STGNO = AppData.sharedData().getInt("currentStageNo");
				SceneManager.sharedManager().changeScene("ATO_PLAYSCENE", rs);
				finishThis();
			}
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The entry animation comes from SceneManager's animIn and animOut, unlike the fixed
		// animations used when leaving.
		overridePendingTransition(SceneManager.sharedManager().animIn,
				SceneManager.sharedManager().animOut);
		setContentView(R.layout.selectstage);
		SceneManager.sharedManager().setAdView(
				(RelativeLayout) findViewById(R.id.ss_adview),
				5);
		ListView l = (ListView) findViewById(R.id.ListView01);
		l.setBackgroundColor(Color.rgb(0, 247, 0));
		// A cache colour hint of 0 is transparent, so the list does not paint its default cache
		// colour over the custom background while scrolling.
		l.setCacheColorHint(0);
		l.setClickable(true);
		l.setOnItemClickListener(lnClick);
		((ImageButton) findViewById(R.id.ss_mm)).setOnClickListener(lnMainMenu);
		((ImageButton) findViewById(R.id.ss_ps)).setOnClickListener(lnCoonStage);
		((ImageButton) findViewById(R.id.ss_bs)).setOnClickListener(lnBuiltStage);
		((ImageButton) findViewById(R.id.ss_dl)).setOnClickListener(lnTwitterStage);

		// An unrecognised play type falls back to coon stages, and playType is set so later clicks
		// and rows use that type.
		playType = AppData.sharedData().getInt("currentPlayType");
		switch (playType) {
		case rowStage.ROWSTAGE_COONSTAGE:
			prepareCoonStage();
			break;
		case rowStage.ROWSTAGE_BUILTSTAGE:
			prepareBuiltStage();
			break;
		case rowStage.ROWSTAGE_TWITTERSTAGE:
			prepareTwitterStage();
			break;
		default:
			prepareCoonStage();
			playType = rowStage.ROWSTAGE_COONSTAGE;
			break;
		}
		AudioController.sharedAudioController().playMusic(AudioController.MUSIC_BGM4, -1);
		
	}

	@Override
	public void onDestroy() {
		// The cursor is closed and the adapter detached before the base class runs, so no row is
		// drawn from a closed cursor.
		ListView l = (ListView) findViewById(R.id.ListView01);

		if (stageCursor != null)
			stageCursor.close();
		if (l.getAdapter() != null)
			l.setAdapter(null);
		stageAdapter = null;
		((ImageButton) findViewById(R.id.ss_mm)).setOnClickListener(null);
		((ImageButton) findViewById(R.id.ss_ps)).setOnClickListener(null);
		((ImageButton) findViewById(R.id.ss_bs)).setOnClickListener(null);
		((ImageButton) findViewById(R.id.ss_dl)).setOnClickListener(null);
		super.onDestroy();
	}

	/**
	 * Keeps its own cursor reference so getNUM and getView can seek by position, and getView fills
	 * every row field itself rather than using the from/to mapping.
	 */
	public class CustomSqlCursorAdapter extends SimpleCursorAdapter {

		private Context context;
		private int sLayout;
		private Cursor currentCursor;

		public CustomSqlCursorAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to) {
			super(context, layout, c, from, to);
			currentCursor = c;
			this.context = context;
			sLayout = layout;
		}

		/**
		 * Moves the shared cursor to pos, so the cursor stays there after the call; getView always
		 * seeks again before reading.
		 */
		public int getNUM(int pos) {
			currentCursor.moveToPosition(pos);
			return (currentCursor.getInt(currentCursor
					.getColumnIndex("_id")));
		}

		@Override
		public View getView(int pos, View inView, ViewGroup parent) {

			View v = inView;
			// Recycled rows are reused and only inflated when null, so each branch below must
			// reset every field or an old row's values would show.
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(sLayout, null);
			}
			TextView txtStageNo = (TextView) v.findViewById(R.id.ss_stageno);
			txtStageNo.setText(String.valueOf(pos + 1));
			if (playType == rowStage.ROWSTAGE_COONSTAGE) {
				// A row is unlocked when unlockedStageNo is at least its 1-based number, e.g.
				// unlockedStageNo 3 unlocks positions 0 to 2 and locks position 3 onward.
				if (AppData.sharedData().getInt("unlockedStageNo") >= pos + 1) {
					currentCursor.moveToPosition(pos);
					v.setBackgroundColor(Color.argb(160, 0, 220, 0));
					ImageView Image = (ImageView) v
							.findViewById(R.id.ss_stgimg);
					// Column 3 is read by index as a PNG blob; a null blob shows no picture, so a
					// recycled row does not keep its previous image.
					byte[] png = currentCursor
							.getBlob(3);
					if (png != null) {
						Image.setImageBitmap(BitmapFactory.decodeByteArray(png, 0,
								png.length));
						png = null;
					} else {
						Image.setImageBitmap(null);
					}
					((TextView) v.findViewById(R.id.ss_totalscore))
							.setText(currentCursor
									.getString(currentCursor.getColumnIndex("TS"))
									+ " ");
					((TextView) v.findViewById(R.id.ss_coonused))
							.setText(currentCursor
									.getString(currentCursor.getColumnIndex("CU")));
					((TextView) v.findViewById(R.id.ss_stagebest))
							.setText(currentCursor
									.getString(currentCursor.getColumnIndex("BS"))
									+ " ");
				} else {
					// Locked rows get a darker green, the lock icon and placeholder text; the
					// score field gets lockedstr, which lnClick checks.
					v.setBackgroundColor(Color.argb(160, 0, 150, 0));
					currentCursor.moveToPosition(pos);
					((ImageView) v.findViewById(R.id.ss_stgimg))
							.setImageResource(R.drawable.lockedicon);
					((TextView) v.findViewById(R.id.ss_totalscore))
							.setText(lockedstr);
					((TextView) v.findViewById(R.id.ss_coonused)).setText("-");
					((TextView) v.findViewById(R.id.ss_stagebest))
							.setText("-  ");
				}
			} else {
				currentCursor.moveToPosition(pos);

				// Other play types have no locking and alternate two tints by even and odd
				// position.
				if (pos % 2 == 0) {
					v.setBackgroundColor(Color.argb(160, 161, 212, 121));
				} else
					v.setBackgroundColor(Color.argb(160, 212, 191, 191));

				ImageView Image = (ImageView) v.findViewById(R.id.ss_stgimg);
				// Same blob handling as unlocked coon rows: a null blob clears the picture so a
				// recycled row does not keep its old image.
				byte[] png = currentCursor.getBlob(3);
				if (png != null) {
					Image.setImageBitmap(BitmapFactory.decodeByteArray(png, 0,
							png.length));
					png = null;
				} else {
					Image.setImageBitmap(null);
				}
				((TextView) v.findViewById(R.id.ss_totalscore))
						.setText(currentCursor
								.getString(currentCursor.getColumnIndex("TS"))
								+ " ");
				((TextView) v.findViewById(R.id.ss_coonused))
						.setText(currentCursor
								.getString(currentCursor.getColumnIndex("CU")));
				((TextView) v.findViewById(R.id.ss_stagebest))
						.setText(currentCursor
								.getString(currentCursor.getColumnIndex("BS"))
								+ " ");
			}

			return v;
		}
	}

	/**
	 * Closes the previous cursor and detaches its adapter before querying again, so switching tabs
	 * repeatedly leaves only one open cursor.
	 */
	private void fillListView() {
		ListView l = (ListView) findViewById(R.id.ListView01);
		if (stageCursor != null)
			stageCursor.close();
		if (l.getAdapter() != null)
			l.setAdapter(null);
		// The query depends on playType, so callers must set playType before calling this.
		stageCursor = AppData.sharedData().queryStages(playType);
		// Only TS is mapped for the base adapter; getView sets all the row fields itself.
		int[] listFields = new int[] { R.id.ss_totalscore };
		String[] dbColumns = new String[] { "TS" };
		stageAdapter = new CustomSqlCursorAdapter(SceneManager
				.sharedManager().getContext(), R.layout.selectstagerow,
				stageCursor, dbColumns, listFields);
		l.setAdapter(stageAdapter);
		l.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}

	/**
	 * Values 1, 2 and 3 select the coon, built and twitter tabs; any other value keeps the current
	 * background and clears all three selections.
	 */
	private void buttonSelected(int s) {
		ListView l = (ListView) findViewById(R.id.ListView01);
		boolean ps = false, bs = false, dl = false;
		switch (s) {
		case 1:
			ps = true;
			l.setBackgroundColor(Color.rgb(0, 247, 0));
			break;
		case 2:
			bs = true;
			l.setBackgroundColor(Color.rgb(221, 104, 9));
			break;
		case 3:
			dl = true;
			l.setBackgroundColor(Color.rgb(0, 230, 191));
			break;
		default:
			break;
		}

		l.setCacheColorHint(0);
		((ImageButton) findViewById(R.id.ss_ps)).setSelected(ps);
		((ImageButton) findViewById(R.id.ss_bs)).setSelected(bs);
		((ImageButton) findViewById(R.id.ss_dl)).setSelected(dl);
	}

	private void prepareCoonStage() {

		buttonSelected(1);
		// playType is assigned before fillListView because the query and getView both read it.
		playType = rowStage.ROWSTAGE_COONSTAGE;

		fillListView();
	}

	private void prepareBuiltStage() {

		buttonSelected(2);
		playType = rowStage.ROWSTAGE_BUILTSTAGE;

		fillListView();
	}

	private void prepareTwitterStage() {
		buttonSelected(3);
		playType = rowStage.ROWSTAGE_TWITTERSTAGE;

		fillListView();
	}

	/**
	 * Leaves with the right-moving animation, the reverse of finishThis, which uses the
	 * left-moving one for going forward into a stage.
	 */
	private void backToMainMenu() {
		SceneManager.sharedManager().changeScene("ATO_MAINMENU",
				null);
		finish();
		overridePendingTransition(R.anim.right_move_in, R.anim.right_move_out);

	}

	private void finishThis() {
		this.finish();
		overridePendingTransition(R.anim.left_move_in, R.anim.left_move_out);
	}

	@Override
	public void onBackPressed() {
		// Same scene change as the main menu button, but the background music is not stopped here.
		SceneManager.sharedManager().changeScene("ATO_MAINMENU",
				null);
		super.onBackPressed();
		overridePendingTransition(R.anim.right_move_in, R.anim.right_move_out);
	}

}
