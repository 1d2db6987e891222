/*
 * Singleton that plays short effects through a SoundPool and background music through one
 * MediaPlayer, following on/off switches read from AppData. Callers get the instance from
 * sharedAudioController and call initAudioController with a Context. They then call loadEffects
 * and loadMusics to fill the tables that soundEffect and playMusic index by the AUDIO_ and MUSIC_
 * constants. lastSndId records the current track, or -1 when there is none, and it gates pausing,
 * resuming and stopping. releaseSounds frees both the player and the pool.
 */
package com.melrorix.daringraccoon.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.melrorix.daringraccoon.AppData;
import com.melrorix.daringraccoon.R;

public class AudioController 
{
	// SE
	public static final int AUDIO_CLICK = 0;
	public static final int AUDIO_NEWRECORD = 1;			
	public static final int AUDIO_POINTUP = 2;				
	public static final int AUDIO_TWEETING = 3;				
	public static final int AUDIO_SJUMP = 4;	
	public static final int AUDIO_LJUMP = 5;
	public static final int AUDIO_LANDING = 6;	
	public static final int AUDIO_WING = 7;		
	public static final int AUDIO_ITEM = 8;		
	public static final int AUDIO_ITEMWING = 9;		
	public static final int AUDIO_ITEMDUCK = 10;		
	public static final int AUDIO_ERROR = 11;
	public static final int AUDIO_MAINTOUCH = 12;
	public static final int AUDIO_PAUSE = 13;
	public static final int AUDIO_RESUME = 14;
	public static final int AUDIO_RUN = 15;
	public static final int AUDIO_UPDOWN = 16;
	public static final int AUDIO_STARTGAME = 17;
	public static final int AUDIO_DIE = 18;
	public static final int AUDIO_ENDGAME = 19;
	public static final int AUDIO_DEATH = 20;
	
	// BGM
	public static final int MUSIC_BGM1 		= 0;
	public static final int MUSIC_BGM2 		= 1;	
	public static final int MUSIC_BGM3 		= 2;		
	public static final int MUSIC_BGM4		= 3;		
	public static final int MUSIC_TITLE		= 4;		
	public static final int MUSIC_DONE 		= 5;	
	public static final int MUSIC_INTRO		= 6;		
	
	static AudioController _sharedAudioController = null;
	
	/**
	 * SoundPool sound ids indexed by AUDIO_ constant, sized 21 in initAudioController for the
	 * values 0 to 20. A 0 marks a slot that preloadEffect has not filled.
	 */
	private int[] effectsMap;
	/**
	 * Raw resource ids indexed by MUSIC_ constant, 7 slots for the values 0 to 6, filled by
	 * loadMusics.
	 */
	private int[] musicSrc;
	
	private MediaPlayer masterMP;
	boolean isMusicOn;
	boolean isEffectOn;
	
	Context sContext;
	/**
	 * Created with the instance: up to 10 simultaneous streams, played on the music stream.
	 */
	SoundPool sp = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
	
	/**
	 * Index of the track playMusic last started, or -1 after stopMusic or releaseSounds.
	 */
	int			lastSndId = -1;
	
	public static AudioController sharedAudioController()
	{
		// The lock keeps two racing threads from each building an instance. After
		// purgeSharedEngine the next call builds a fresh one that still needs initAudioController.
		synchronized (AudioController.class) 
		{
			if (_sharedAudioController == null) 
			{
				_sharedAudioController = new AudioController();
			}
		}
		return _sharedAudioController;
	}
	
	/**
	 * Drops the reference only; releasing the player and pool is done by releaseSounds.
	 */
	public static void purgeSharedEngine()
	{
		synchronized (AudioController.class)
		{
			_sharedAudioController = null;
		}
	}
	
	public void initAudioController( Context ctx )
	{
		sContext = ctx;
		
		effectsMap = new int[21];
		musicSrc = new int[7];
		
		lastSndId = -1;
		isMusicOn = true;
		isEffectOn = true;
		masterMP = new MediaPlayer();
		
		// Switch off if required
		if ( AppData.sharedData().getInt("musicOn") == 0 )
			isMusicOn = false;
		
		if ( AppData.sharedData().getInt("effectOn") == 0 )
			isEffectOn = false;
	}
	
	public void preloadEffect( int index, int rid )
	{
		int soundID = effectsMap[index];
		
		// A slot that already holds an id is not loaded again. For example, a second
		// preloadEffect(AUDIO_CLICK, ...) does nothing.
		if ( soundID == 0 )
		{
			soundID = sp.load(sContext, rid, 0);
			effectsMap[index] = soundID;
		}
	}
	
	public void soundEffect( int index )
	{
		if ( isEffectOn )
		{
			// Full volume on both channels, priority 0, no loop, normal rate 1.
			sp.play(effectsMap[index], 1, 1, 0, 0, 1);
		}
	}
	
	public void playMusic(final int idx, int repeat)
	{
		if ( isMusicOn )
		{
			// stopMusic clears the old track, then the old player is released and a new one is
			// created from musicSrc[idx], so loadMusics must have run.
			stopMusic();
			
			if ( masterMP != null )
			{
				masterMP.release();
				masterMP = null;
			}
			
			masterMP = null;
	
			masterMP = MediaPlayer.create(sContext, musicSrc[idx]);
			masterMP.setVolume(0.4f, 0.4f);
			masterMP.start();
			lastSndId = idx;
			
			// -1 loops forever, anything else plays once
			if ( repeat == -1 )
			{
				masterMP.setLooping(true);
				masterMP.setOnCompletionListener(null);
			}
			else
			{
				masterMP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
				{
					@Override
					public void onCompletion(MediaPlayer mp)
					{
						// For a one-shot track the listener removes itself and stops the player
						// when playback ends.
						masterMP.setOnCompletionListener(null);
						masterMP.stop();
					}
				});
			}
		}
	}
	
	public void pauseMusic()
	{
		if (lastSndId != -1)
		{
			// Pauses only when a track is recorded and actually playing.
			if (masterMP.isPlaying())
			{
				masterMP.pause();
			}
		}
		
	}
	
	public void resumeMusic()
	{
		if (lastSndId != -1)
		{
			// Continues a paused track from where it stopped.
			masterMP.start();
		}
	}
	
	public void stopMusic()
	{
		if (lastSndId != -1)
		{
			// Pauses rather than stops, and clears lastSndId so pauseMusic and resumeMusic ignore
			// the track afterwards.
			pauseMusic();
			lastSndId = -1;
		}
	}
	
	public void releaseSounds()
	{
		if ( masterMP.isPlaying() )
			masterMP.stop();
		
		masterMP.release();
		sp.release();
		lastSndId = -1;
	}
	
	public void loadEffects()
	{
		preloadEffect(AUDIO_CLICK, R.raw.eff_click);
		preloadEffect(AUDIO_NEWRECORD, R.raw.eff_newrecord);
		preloadEffect(AUDIO_POINTUP, R.raw.eff_pointup);
		preloadEffect(AUDIO_TWEETING, R.raw.eff_tweeting);
		preloadEffect(AUDIO_SJUMP, R.raw.eff_sjump);
		preloadEffect(AUDIO_LJUMP, R.raw.eff_ljump);
		preloadEffect(AUDIO_LANDING, R.raw.eff_landing);
		preloadEffect(AUDIO_WING, R.raw.eff_wing);
		preloadEffect(AUDIO_ITEM, R.raw.eff_item);
		preloadEffect(AUDIO_ITEMWING, R.raw.eff_gotwing);
		preloadEffect(AUDIO_ITEMDUCK, R.raw.eff_duck);
		preloadEffect(AUDIO_ERROR, R.raw.eff_error);
		preloadEffect(AUDIO_PAUSE, R.raw.eff_pause);
		preloadEffect(AUDIO_RESUME, R.raw.eff_resume);
		preloadEffect(AUDIO_RUN, R.raw.eff_run);
		preloadEffect(AUDIO_UPDOWN, R.raw.eff_updown);
		preloadEffect(AUDIO_DIE, R.raw.eff_die);
		preloadEffect(AUDIO_ENDGAME, R.raw.eff_endgame);
		preloadEffect(AUDIO_DEATH, R.raw.eff_death);
	}
	
	public void loadMusics()
	{
		musicSrc[MUSIC_BGM1] = R.raw.bgm1;
		musicSrc[MUSIC_BGM2] = R.raw.bgm2;
		musicSrc[MUSIC_BGM3] = R.raw.bgm3;
		musicSrc[MUSIC_BGM4] = R.raw.bgm4;
		musicSrc[MUSIC_TITLE] = R.raw.bgm_title;
		musicSrc[MUSIC_DONE] = R.raw.bgm_done;
		musicSrc[MUSIC_INTRO] = R.raw.bgm_intro;
	}
	
	public void playStageBGM( final int stgNo )
	{
		// Even stages loop BGM1 and odd stages loop BGM2. Stage 3 gives 3 % 2 = 1, so BGM2 plays.
		// A negative odd number gives -1 and falls to default, so nothing plays.
		switch (stgNo % 2) 
		{
		case 0:
			playMusic(MUSIC_BGM1, -1);
			break;

		case 1:
			playMusic(MUSIC_BGM2, -1);
			break;
			
		default:
			break;
		}
		
	}
	
	public void enableMusic( final boolean yn )
	{
		isMusicOn = yn;
		
		// Turning music off stops the current track; turning it on does not restart anything.
		if ( !isMusicOn )
			stopMusic();
	}
	
	public void enableEffect( final boolean yn )
	{
		// Only later soundEffect calls are affected; neither switch is written back to AppData
		// here.
		isEffectOn = yn;
	}
}
