/*
 * Lists the stages stored for the building play type and lets the player open one in the build
 * scene, start a new one, delete rows, or go back to the main menu. onCreate wires the buttons and
 * calls fillListView, which queries AppData and binds the cursor to CustomSqlCursorAdapter. The
 * adapter draws each row itself and reads delMode every time a row is drawn. The delete button
 * toggles delMode and refreshes the list, and each row's delete button removes a record and
 * requeries the cursor. The scene-changing handlers share isButtonSelected, so only the first of
 * those taps is acted on, and onDestroy closes the cursor and releases the adapter's references.
 */
package com.melrorix.daringraccoon.build;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.melrorix.daringraccoon.AppData;
import com.melrorix.daringraccoon.R;
import com.melrorix.daringraccoon.SceneManager;
import com.melrorix.daringraccoon.utils.AudioController;
import com.melrorix.daringraccoon.utils.drActivity;
import com.melrorix.daringraccoon.utils.rowStage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BuildStageActivity extends drActivity {

	Cursor stageCursor;
	CustomSqlCursorAdapter adapter;
	int playType;
	/**
	 * When true, every row shows its delete button; getView reads this on each redraw, so a change
	 * only shows after notifyDataSetChanged.
	 */
	boolean delMode;
	/**
	 * Set by the first tap on main menu, new stage or a list row and not reset while the activity
	 * lives, so a second tap during the transition does nothing.
	 */
	boolean isButtonSelected;

	private View.OnClickListener lnMainMenu = new View.OnClickListener() {
		public void onClick(View arg0) {
			if (isButtonSelected == false) {
				isButtonSelected = true;
				AudioController.sharedAudioController().stopMusic();
	    		AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_CLICK);
				backToMainMenu();
			}
		}
	};

	private View.OnClickListener lnDelete = new View.OnClickListener() {
		public void onClick(View arg0) {
    		AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_CLICK);
			// Either branch flips delMode and asks the adapter to redraw, so getView shows or
			// hides every row's delete button.
			if(delMode){
				delMode = false;
				adapter.notifyDataSetChanged();
			}else{
				delMode = true;
				adapter.notifyDataSetChanged();
			}
			((ImageButton)findViewById(R.id.bs_dl)).setSelected(delMode);
		}
	};

	private View.OnClickListener lnDelRow = new View.OnClickListener() {
		public void onClick(View v) {
    		AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_ITEM);
    		// The tag is the row's column 0 value, stored by getView only while delMode is on.
    		int num = (Integer)v.getTag();
			AppData.sharedData().removeRowDB2(num);
			// Requerying refreshes the same cursor the adapter draws from, so the deleted row
			// disappears without building a new adapter.
			adapter.currentCursor.requery();
		}
	};

	private View.OnClickListener lnNew = new View.OnClickListener() {
		public void onClick(View arg0) {
			if (isButtonSelected == false) {
				isButtonSelected = true;
				AudioController.sharedAudioController().stopMusic();
	    		AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_CLICK);
	    		// A null stage is passed, so no stored stage is handed to the build scene.
	    		SceneManager.sharedManager().changeScene("ATO_BUILDSCENE",null);
				// finishThis calls the superclass back handler directly, so the main menu scene is
				// not requested.
				finishThis();
			}
		}
	};

	//リストの行クリック（ＯＫはこっち）
	private AdapterView.OnItemClickListener lnClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
			if (isButtonSelected == false) {
				isButtonSelected = true;
				AudioController.sharedAudioController().stopMusic();
	    		AudioController.sharedAudioController().soundEffect(AudioController.AUDIO_CLICK);
	            ListView listView = (ListView)findViewById(R.id.lvBuildStage);
	            rowStage rs = new rowStage(0);
	            listView.getItemAtPosition(position);
	            // bs_num holds the row's column 0 value written by getView; that value minus one
	            // goes to AppData, e.g. a row holding 7 there asks for index 6.
	            int i = new Integer(((TextView)v.findViewById(R.id.bs_num)).getText().toString());
				// rs is filled by AppData for the chosen index and play type, then handed to the
				// build scene.
				AppData.sharedData().getNextStageInRowStageDB2(rs, i - 1, playType);
				SceneManager.sharedManager().changeScene("ATO_BUILDSCENE",rs);
				finishThis();
	        }
		}
	};

	//////////////////////////////////////////////////
	public void onCreate(Bundle savedInstanceState) {
		//アニメーション
		super.overridePendingTransition(SceneManager.sharedManager().animIn,
				SceneManager.sharedManager().animOut);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buildstage);

		isButtonSelected = false;
		
		SceneManager.sharedManager().setAdView((RelativeLayout)findViewById(R.id.ss_adview),5);

		//リストビューのオブジェクト作成
		ListView listView = (ListView)findViewById(R.id.lvBuildStage);
		listView.setBackgroundColor(Color.rgb(221,104,9));
		// A zero cache color hint stops the list painting a solid color behind rows while
		// scrolling, which keeps the semi-transparent row backgrounds visible.
		listView.setCacheColorHint(0);
		listView.setClickable(true);
		listView.setOnItemClickListener(lnClick);
		
		//ボタンオブジェクト処理
		((ImageButton)findViewById(R.id.ss_mm)).setOnClickListener(lnMainMenu);
		((ImageButton)findViewById(R.id.bs_dl)).setOnClickListener(lnDelete);
		((ImageButton)findViewById(R.id.bs_n)).setOnClickListener(lnNew);
		
		//その他初期化
		playType = rowStage.ROWSTAGE_BUILDINGSTAGE;
		// playType must be set before fillListView, because the query uses it.
		delMode = false;
		fillListView();
		AudioController.sharedAudioController().playMusic(AudioController.MUSIC_BGM4,-1);
	}

	public void onDestroy(){
		//リストビューのアダプタ関連オブジェクトを解放
	    ListView listView = (ListView)findViewById(R.id.lvBuildStage);
	    if(stageCursor!=null){
			stageCursor.close();
			stageCursor = null;
		}
		if(adapter != null){
			// Clearing the adapter's context and cursor drops its references to this activity and
			// to the closed cursor.
			adapter.context = null;
			adapter.currentCursor = null;
			adapter = null;
		}
	    if(listView.getAdapter()!=null)listView.setAdapter(null);
		super.onDestroy();
	}

	private void backToMainMenu(){
		// Goes through the overridden onBackPressed, so the main menu scene is requested before
		// the activity closes.
		onBackPressed();
	}

	public void finishThis(){
		// Closes the activity without requesting the main menu scene, and uses the left-moving
		// transition instead of the right-moving one in onBackPressed.
		super.onBackPressed();
		overridePendingTransition(R.anim.left_move_in,R.anim.left_move_out);
	}

	@Override
	public void onBackPressed() {
		SceneManager.sharedManager().changeScene("ATO_MAINMENU",null);
		super.onBackPressed();
		overridePendingTransition(R.anim.right_move_in,R.anim.right_move_out);
	}

	//////////////////////////////////////////////////////
	//高速リスト用のカスタムアダプタ
	public class CustomSqlCursorAdapter extends SimpleCursorAdapter {
		//コンストラクタ
		public CustomSqlCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
			super(context, layout, c, from, to);
			// Keeps its own reference to the cursor because getView positions and reads it
			// directly.
			this.currentCursor = c;
			this.context = context;
			this.layoutId = layout;

		}
		/////getNUM
		public int getNUM(int pos){
			//指定位置の列IDを返す
			currentCursor.moveToPosition(pos);
			// Moves the shared cursor as a side effect, so callers cannot rely on its earlier
			// position.
			return currentCursor.getInt(currentCursor.getColumnIndex("_id"));
		}
		/////ポジション表示
		public View getView(int pos, View inView, ViewGroup parent) {
			// Reuses a recycled row view when the list supplies one; layoutId is inflated only
			// when inView is null.
			View v = inView;
			// xmlにリストの１列を定義しているので、layoutを生成
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// 列用のxml
				v = inflater.inflate(layoutId, null);
			}
			// カーソルをposition行に
			currentCursor.moveToPosition(pos);
			// In delete mode the button gets the row's column 0 value as its tag plus the delete
			// listener; otherwise GONE hides it and frees its space.
			Button btn = (Button) v.findViewById(R.id.bs_delRow);
			if (delMode) {
				btn.setVisibility(View.VISIBLE);
				btn.setTag(new Integer(currentCursor.getInt(0)));
				btn.setOnClickListener(lnDelRow);
			} else {
				btn.setVisibility(View.GONE);
			}
			TextView txtStageNo = (TextView) v.findViewById(R.id.bs_stageno);
			// The shown stage number is the list position plus one, so numbers stay consecutive
			// after deletions, unlike the column 0 value written to bs_num.
			txtStageNo.setText(String.valueOf(pos + 1));
			TextView txtNUM = (TextView) v.findViewById(R.id.bs_num);
			txtNUM.setText(String.valueOf(currentCursor.getInt(0)));
			// 背景色
			if (pos % 2 == 0) {
				// Even and odd positions get different backgrounds, both at alpha 160 of 255.
				v.setBackgroundColor(Color.argb(160, 0xa1, 0xd4, 0x79));
			} else {
				v.setBackgroundColor(Color.argb(160, 0xd4, 0xbf, 0xbf));
			}
			// 画像
			ImageView image = (ImageView) v.findViewById(R.id.bs_stgimg);
			// The image is read from column 3 by position, not by name.
			byte[] png = currentCursor.getBlob(3);
			// Rows whose image column is null skip decoding and show no picture.
			if (png != null) {
				Bitmap bm = BitmapFactory.decodeByteArray(png, 0, png.length);
				image.setImageBitmap(bm);
				png = null;
			} else {
				image.setImageBitmap(null);
			}
			// タイトル
			TextView txtTtl = (TextView) v.findViewById(R.id.bs_title);
			txtTtl.setText(currentCursor.getString(currentCursor.getColumnIndex("TITLE")));
			// 作成日時
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZ");
			// If CREATED cannot be parsed, the stack trace is printed and dt keeps the current
			// time, so the row shows the moment it was drawn.
			Date dt = new Date();
			try {
				dt = sdf.parse(currentCursor.getString(currentCursor.getColumnIndex("CREATED")));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// The output drops the zone and the leading zeros of month and day.
			SimpleDateFormat odf = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
			TextView txtDT = (TextView) v.findViewById(R.id.bs_created);
			txtDT.setText(odf.format(dt));
			// テストしたか
			if (currentCursor.getInt(10) == 1) {
				// yes
				TextView tv = (TextView) v.findViewById(R.id.bs_tested);
				// Reached only when column 10 holds 1; this label is drawn in white here and in
				// black otherwise.
				tv.setText("TESTED");
				tv.setTextColor(Color.argb(255, 255, 255, 255));
			} else {
				// no
				TextView tv = (TextView) v.findViewById(R.id.bs_tested);
				tv.setText("NOT TESTED");
				tv.setTextColor(Color.argb(255, 0, 0, 0));
			}
			return v;
		}

		private Cursor currentCursor;
		private Context context;
		private int layoutId;
	}

	private void fillListView() {
		//ＤＢを列挙
		ListView listView = (ListView)findViewById(R.id.lvBuildStage);
		// Closes any cursor from an earlier fill and detaches the old adapter before the new query
		// replaces both.
		if(stageCursor != null){
			stageCursor.close();
		}
		if(listView.getAdapter() != null){
			listView.setAdapter(null);
		}
		stageCursor = AppData.sharedData().queryStages(playType);
		// The column mapping goes to the superclass, but the overridden getView sets bs_num and
		// every other field itself.
		int[] listFields = { R.id.bs_num, };
		String[] dbColumns = { BaseColumns._ID, };
		adapter = new CustomSqlCursorAdapter(AppData.sharedData().getContext(), R.layout.buildstagerow, stageCursor, dbColumns, listFields);
		listView.setAdapter(adapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}

	public static void setLayoutAnim_slidedownfromtop(ViewGroup panel) {
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(1.0f, 1.0f);
		animation.setDuration(1000);
		set.addAnimation(animation);
		panel.startAnimation(set);
	}

}
