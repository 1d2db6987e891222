package com.melrorix.daringraccoon.download;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

import com.melrorix.daringraccoon.AppData;
import com.melrorix.daringraccoon.R;
import com.melrorix.daringraccoon.SceneManager;

/**
 * Tab host for the downloaded, uploaded and hot stage lists.
 */
public class DownloadActivity extends TabActivity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downloadtab);

        Resources res = getResources(); // Resource object to get Drawables
        TabHost tabHost = getTabHost();  // The activity TabHost
        TabHost.TabSpec spec;  // Resusable TabSpec for each tab
        Intent intent;  // Reusable Intent for each tab
        
        String downTitle = getString(R.string.downloaded);
        String upTitle   = getString(R.string.uploaded);
        String hotTitle  = getString(R.string.hotstages);
        
        // Create an Intent to launch an Activity for the tab (to be reused)
        intent = new Intent().setClass(this, DownloadedStagesActivity.class);

        // Initialize a TabSpec for each tab and add it to the TabHost
        spec = tabHost.newTabSpec("downloaded").setIndicator(downTitle, res.getDrawable(R.drawable.tabdown)).setContent(intent);
        tabHost.addTab(spec);
        
        
        intent = new Intent().setClass(this, UploadedStagesActivity.class);
        spec = tabHost.newTabSpec("uploaded").setIndicator(upTitle, res.getDrawable(R.drawable.tabmag)).setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, HotStagesActivity.class);
        spec = tabHost.newTabSpec("hotstages").setIndicator(hotTitle, res.getDrawable(R.drawable.tabstar)).setContent(intent);
        tabHost.addTab(spec);

        // Index 1 is the second tab added, so the list opens on "uploaded" rather than
        // "downloaded".
        tabHost.setCurrentTab(1);
        
        // The DB2 cache exists only while this tab host lives. The child tabs read and fill it,
        // and onDestroy cleans it.
        AppData.sharedData().createCacheDB2();
    }

	@Override
	protected void onDestroy() {
		getTabHost().removeAllViews();
		getTabHost().clearAllTabs();
		
        AppData.sharedData().cleanCacheDB2();
        
        // Leaving the download screen hands control back to the main menu scene before the
        // activity is torn down.
        SceneManager.sharedManager().changeScene("ATO_MAINMENU", null);
        super.onDestroy();
	}
}
