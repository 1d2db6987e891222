/*
 * Submits a finished stage's score to that stage's leaderboard, submits the sum of all stored
 * stage scores to a total leaderboard, and unlocks milestone achievements. Both methods wrap fixed
 * numeric IDs from the two tables in resource objects and submit without a callback, except the
 * achievement, which is loaded first and then unlocked in its load callback if it is still locked.
 */
package com.melrorix.daringraccoon.Play;

import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;
import com.melrorix.daringraccoon.AppData;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class PostOFScore {
	public static final int TotalScoreLBID = 412364;
	/**
	 * One leaderboard ID per stage, 60 entries; postScore indexes it by stgNo - 1, so stgNo must
	 * be 1 to 60.
	 */
	public static final int[] StageLBID= { 408163,408173,412374,412384,412394, 
										  	  412414,412424,412434,412464,412494,
											  412504,412514,412524,412534,412544, 
											  412554,412564,412574,412584,412594,
											  412604,412614,412624,412634,412644,
											  412654,412664,412674,412684,412694,
											  412704,412714,412724,412734,412744,
											  412754,412764,412784,412794,412804,
											  412814,412824,412834,412844,412854,
											  412864,412874,412884,412894,412904,
											  565624,565634,565644,565654,565664,
											  565674,565684,565694,565704,565714
												};
	public static final int[] StageACID= { 468304,468354,468384,468394,468404,
										   468424,468444,468464,468484,
										   468534,488704,488714,488684 ,
										 };
	
	/**
	 * Held weakly, so this poster does not keep the stage-done layer alive.
	 */
	private WeakReference<StageDoneLayer> mSDL;
	Leaderboard scoreLDBD, sumLDBD;
	PostOFScore(StageDoneLayer SDL) {
		mSDL = new WeakReference<StageDoneLayer>(SDL);
	}
	public void postScore(int score, int stgNo) {
		// Posts the score to the stage's own leaderboard (stage 1 is StageLBID[0]) ...
		scoreLDBD = new Leaderboard(String.format(Locale.US, "%d", StageLBID[stgNo - 1]));
		Score ofStageScore = new Score(score);
		ofStageScore.displayText = String.format("%d pts", score);
		ofStageScore.submitTo(scoreLDBD, null);
	 	// ... and the sum of all stored stage scores to the total-score leaderboard, shown for
	 	// example as "1500 pts".
	 	long oaScore = AppData.sharedData().sumScoresDB2();
		sumLDBD = new Leaderboard(String.format(Locale.US, "%d", TotalScoreLBID));
		if (sumLDBD != null) {
			Score ofHighScore = new Score(oaScore);
			ofHighScore.displayText = String.format("%d pts", oaScore);
			ofHighScore.customData = null;
			ofHighScore.submitTo(sumLDBD, null);
	    }
	}

	public void postAchievement(int stgNo) {
		// An achievement fires only on stages that are multiples of MAX_STAGES / 10, up to 60;
		// with a step of 6, stage 18 maps to StageACID[2].
		if(stgNo <= 60 && stgNo % (AppData.MAX_STAGES / 10) == 0 && stgNo >= (AppData.MAX_STAGES / 10)) {
			Achievement achievement = new Achievement(String.format(Locale.US, "%d", StageACID[stgNo/(AppData.MAX_STAGES/10) - 1]));
			achievement.load(new Achievement.LoadCB() {
		        @Override
		        public void onSuccess() {
		            // Unlock is asked for only when the loaded state shows it locked, so repeat
		            // clears send nothing.
		            if (!achievement.isUnlocked) {
		            	achievement.unlock(null);
		            }
		        }
		    });			
		}
	}
}
