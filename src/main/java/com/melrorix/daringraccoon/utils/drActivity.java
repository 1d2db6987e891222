/*
 * Keeps game music and the cocos2d director in step with the activity lifecycle: onPause pauses
 * both unless the activity is finishing, and onResume resumes them. If the screen is still locked
 * at resume, resuming waits for an ACTION_USER_PRESENT broadcast, whose receiver resumes both and
 * then unregisters itself. onDestroy unregisters a receiver that never fired.
 */
package com.melrorix.daringraccoon.utils;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.cocos2d.nodes.CCDirector;

public class drActivity extends Activity {
	
	BroadcastReceiver unlockReceiver;
	
	@Override
	public void onResume() {
	    super.onResume();
	    KeyguardManager keyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
	    // While the lock screen still shows, music and animation are not restarted; that waits
	    // until the user unlocks.
	    if (keyguardManager.inKeyguardRestrictedInputMode()) {
	        IntentFilter unlockReceiverfilter = new IntentFilter();
	        unlockReceiverfilter.addAction(Intent.ACTION_USER_PRESENT);
	        // A receiver left from an earlier resume is replaced, not leaked.
	        if (unlockReceiver != null) unregisterReceiver(unlockReceiver);
	        unlockReceiver = new BroadcastReceiver() {
	            @Override
	            public void onReceive(Context context, Intent intent) {
	            	AudioController.sharedAudioController().resumeMusic();
	            	CCDirector.sharedDirector().resume();
	                // Clearing the field after unregistering keeps onDestroy or a later resume
	                // from unregistering it again, which would throw.
	                if (unlockReceiver != null) {
	                    unregisterReceiver(unlockReceiver);
	                    unlockReceiver = null;
	                }
	            }
	        };
	        registerReceiver(unlockReceiver, unlockReceiverfilter);
	    }
	    else {
        	AudioController.sharedAudioController().resumeMusic();
        	CCDirector.sharedDirector().resume();
	    }
	}
	@Override
	public void onPause() {
	    super.onPause();
	    if (!isFinishing()) {
        	AudioController.sharedAudioController().pauseMusic();
        	CCDirector.sharedDirector().pause();
	    }
	}
	@Override
	public void onDestroy() {
	    if (unlockReceiver != null) {
	        unregisterReceiver(unlockReceiver);
	        unlockReceiver = null;
	    }
	    super.onDestroy();
	}
}
