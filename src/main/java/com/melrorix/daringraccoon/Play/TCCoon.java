/*
 * Runs the player sprite as a per-tick state machine. Each moveAStep call reads key bits and the
 * jump flag from StageLayer and looks up tile codes with gflr(row, column) on a 32-pixel grid. It
 * then moves x and y, picks a frame index and clamps the position. Finally it sets the texture
 * frame and places four arrows that show which keys are held. The states run from standing and
 * walking into jumps, step climbing, falling, flying and death. init must run before moveAStep
 * because it sets the audio controller, the stage layer and the arrows; onExit sets the stage
 * layer to null, which moveAStep dereferences.
 */
package com.melrorix.daringraccoon.Play;

import com.melrorix.daringraccoon.utils.AudioController;
import com.melrorix.daringraccoon.utils.Utils;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;

public class TCCoon extends CCSprite {

	/** coon spriteNo */
	public static final int	COON_RIGHT_SPRITENO			= 4;
	public static final int	COON_LEFT_SPRITENO			= 4;
	public static final int	COON_FRONT_SPRITENO			= 8;
	public static final int	COON_UP_SPRITENO			= 14;
	public static final int	COON_RIGHTJUMP_SPRITENO		= 10;
	public static final int	COON_LEFTJUMP_SPRITENO		= 10;
	public static final int	COON_FALL_SPRITENO			= 18;
	public static final int	COON_FLY_SPRITENO			= 30;

	/**
	 * Death states use small codes and live states use the hundreds; die() and the fall logic are
	 * the only places that enter COONSTATE_IN_DEATH.
	 */
	public static final int	COONSTATE_IN_DEATH			= 1;
	public static final int	COONSTATE_END_DEATH			= 2;
	public static final int	COONSTATE_STANDING			= 100;
	public static final int	COONSTATE_WALK				= 200;
	public static final int	COONSTATE_STANDINGJUMP		= 300;
	public static final int	COONSTATE_SJUMP				= 301;
	public static final int	COONSTATE_LJUMP				= 302;
	public static final int	COONSTATE_STEPUP			= 400;
	public static final int	COONSTATE_STEPDOWN			= 401;
	public static final int	COONSTATE_FALL				= 500;
	public static final int	COONSTATE_FLY				= 501;

	/**
	 * Walking, jumping, falling and flying branch only on LEFT and RIGHT; UP and DOWN are used
	 * only by the step states.
	 */
	public static final int	COONDIR_STOP				= 0;
	public static final int	COONDIR_RIGHT				= 1;
	public static final int	COONDIR_LEFT				= -1;
	public static final int	COONDIR_UP					= 2;
	public static final int	COONDIR_DOWN				= -2;

	/**
	 * The run sound plays once every 8 walking ticks.
	 */
	static final int	SOUNDBEAT					= 8;

	/** logic dynamic variables */
	int					state, pState;
	int					coonDir;
	/**
	 * Pixels moved per tick, both set to 4 in init; flying halves them.
	 */
	float				xinc, yinc;
	/**
	 * Frame index passed to Utils.getRect_Chars at the end of each tick.
	 */
	int					anim;
	/**
	 * Cycles 0..3; even values gate frame advances and jump-table steps.
	 */
	int					heartBeat;
	/**
	 * Index into the current jump table, reset to 0 when a jump starts.
	 */
	int					jumpos;
	boolean				gotWingItem;

	/** sprites, graphics */
	CCSprite			sprTest;
	CCLabel				lblTest;

	/**
	 * Short jump
	 */
	int					sjumpx[]					= { 8, 6, 6, 6, 4, 4, 4, 4, 6 };
	int					sjumpy[]					= { 6, 4, 2, 2, 0, 0, -4, -4, -6 };

	/**
	 * Frame per step; the final 4 hands back to the walking frame range.
	 */
	int					sjumpa[]					= { 10, 10, 11, 11, 12, 12, 13, 13, 4 };
	int					sjumpa2[]					= { 10, 10, 11, 11, 12, 12, 13, 13, 4 };
	/**
	 * Stand jumping
	 */
	int					stjumpy[]					= { 4, 4, 2, 2, 2, 0, -4, -4, -6 };
	int					stjumpa[]					= { 8, 8, 9, 9, 8, 9, 9, 8, 8 };

	/**
	 * Long jump
	 */
	int					ljumpx[]					= { 8, 8, 6, 6, 6, 4, 2, 2, 2, 4, 4, 4, 6, 8 };
	int					ljumpy[]					= { 6, 6, 6, 4, 4, 2, 2, 2, -4, -4, -4, -6, -6, -8 };
	int					ljumpa[]					= { 10, 10, 10, 11, 11, 11, 11, 12, 12, 12, 13, 13, 13, 4 };
	int					ljumpa2[]					= { 10, 10, 10, 11, 11, 11, 11, 12, 12, 12, 13, 13, 13, 4 };

	int					death;
	int					deathend;
	int					dddd;
	int					rising;
	int					jumping;

	/**
	 * The y value when a fall begins; a drop of 64 or more below it enables the landing check.
	 */
	int					coonHighest;

	/** arrows indicating keys */
	CCSprite			arrowUp;
	CCSprite			arrowDown;
	CCSprite			arrowLeft;
	CCSprite			arrowRight;

	/** sound */
	int					soundBeat;

	AudioController		sharedAudioController;

	StageLayer			stageLayer;

	TCCoon(StageLayer stgLayer, CGPoint point) {
		init(stgLayer, point);
	}

	/**
	 * Sets up the texture, scales the jump tables, resets the logic state and creates the arrows
	 * on the stage layer.
	 */
	public void init(StageLayer stgLayer, CGPoint point) {
		setTexture(Utils.getTexture_Chars());
		setTextureRect(Utils.getRect_Chars(COON_FRONT_SPRITENO));

		for (int kk = 0; kk < 9; kk++) {
			sjumpx[kk] *= 2;
			sjumpy[kk] *= 2;
			stjumpy[kk] *= 2;
		}
		for (int kk = 0; kk < 14; kk++) {
			ljumpx[kk] *= 2;
			ljumpy[kk] *= 2;
		}
		sharedAudioController = AudioController.sharedAudioController();
		stageLayer = stgLayer;

		heartBeat = 0;
		soundBeat = 0;
		xinc = 4;
		yinc = 4;
		coonDir = COONDIR_UP;
		death = 0;
		deathend = 0;
		rising = 0;
		jumping = 0;
		jumpos = 0;
		anim = COON_FRONT_SPRITENO;
		state = COONSTATE_STANDING;
		pState = state;

		// All four arrows use frame 28; only the right arrow keeps its unrotated direction.
		arrowUp = Utils.createSprite_Chars(28);
		arrowUp.setRotation(-90);
        arrowUp.setOpacity(200);
		arrowDown = Utils.createSprite_Chars(28);
		arrowDown.setRotation(90);
        arrowDown.setOpacity(200);
		arrowRight = Utils.createSprite_Chars(28);
        arrowRight.setOpacity(200);
		arrowLeft = Utils.createSprite_Chars(28);
		arrowLeft.setRotation(180);
        arrowLeft.setOpacity(200);
		hideArrows();

		stageLayer.addChild(arrowUp, 3);
		stageLayer.addChild(arrowDown, 3);
		stageLayer.addChild(arrowRight, 3);
		stageLayer.addChild(arrowLeft, 3);


		setPosition(point);
		// A zero anchor makes the position the bottom-left corner, which matches the (x + 32) / 32
		// tile math in moveAStep.
		setAnchorPoint(0, 0);

	}

	@Override
	public void onExit() {

		stageLayer = null;
		super.onExit();
	}

	private void hideArrows() {
		arrowUp.setVisible(false);
		arrowDown.setVisible(false);
		arrowRight.setVisible(false);
		arrowLeft.setVisible(false);
	}

	/**
	 * Only switches the state and frame; the actual drop happens in the IN_DEATH branch of
	 * moveAStep.
	 */
	public void die() {
		sharedAudioController.soundEffect(AudioController.AUDIO_DEATH);
		state = COONSTATE_IN_DEATH;
		anim = COON_FALL_SPRITENO;
	}

	public void wingItem(boolean yn) {
		if (yn)
			gotWingItem = true;
		else
			gotWingItem = false;
	}

	public boolean gotWing() {
		return gotWingItem;
	}

	// key bits: 1 = left, 2 = right, 4 = up, 8 = down
	public void moveAStep() {
		heartBeat++;
		heartBeat %= 4;
		float x = position_.x;
		// The 10-pixel offset applies only to the tile lookups and state logic; setPosition
		// subtracts it again at the end.
		float y = position_.y + 10;
		int xm, ym;

		// These are tile column and row, shifted by one tile. For example, x = 64 gives xm = 3,
		// and a sprite y of 22 gives y = 32 and ym = 2.
		xm = (int) ((x + 32) / 32);
		ym = (int) ((y + 32) / 32);

		switch (state) {
		// Drops 8 px per tick and cycles frames 18 and 19, every other tick. Once y goes below
		// -224, it plays the die sound and moves to END_DEATH.
		case COONSTATE_IN_DEATH:
			death = 1;
			y -= 8;
			if (heartBeat % 2 == 0) {
				anim++;
			}
			if (anim >= 20)
				anim = COON_FALL_SPRITENO;
			setTextureRect(Utils.getRect_Chars(anim));
			setPosition(x, y);
			if (y <  -224) {
				state = COONSTATE_END_DEATH;
				sharedAudioController.soundEffect(AudioController.AUDIO_DIE);
			}
			break;

		case COONSTATE_END_DEATH:
			deathend = 1;
			break;

		// Tile code 2 allows stepping. Right is checked after left, so holding both walks right,
		// and a jump overrides either walk.
		case COONSTATE_STANDING:
			if (stageLayer.gflr(ym, xm) == 2
						&& ((stageLayer.getKeyPressed() & Utils.VK_UP) != 0)) {
				state = COONSTATE_STEPUP;
				break;
			}
			if (stageLayer.gflr(ym - 1, xm) == 2
					&& ((stageLayer.getKeyPressed() & Utils.VK_DOWN) != 0)) {
				state = COONSTATE_STEPDOWN;
				break;
			}

			if ((stageLayer.getKeyPressed() & Utils.VK_LEFT) != 0) {
				state = COONSTATE_WALK;
				coonDir = COONDIR_LEFT;
			}
			if ((stageLayer.getKeyPressed() & Utils.VK_RIGHT) != 0) {
				state = COONSTATE_WALK;
				coonDir = COONDIR_RIGHT;
			}
			if (stageLayer.isJumpPressed()) {
				sharedAudioController.soundEffect(AudioController.AUDIO_SJUMP);
				jumpos = 0;
				state = COONSTATE_STANDINGJUMP;
			}

			break;
		case COONSTATE_WALK:
			// Probes 2 px beyond the leading edge in row ym - 1. Tile code 0 records coonHighest
			// and starts a fall before any other input is handled.
			if (coonDir == COONDIR_LEFT && stageLayer.gflr(ym - 1, (int) (x - 2 + 32) / 32) == 0) {
				coonHighest = (int) y;
				state = COONSTATE_FALL;
				break;
			}
			if (coonDir == COONDIR_RIGHT && stageLayer.gflr(ym - 1, (int) (x + 2 + 32) / 32) == 0) {
				coonHighest = (int) y;
				state = COONSTATE_FALL;
				break;
			}

			if (stageLayer.isJumpPressed()) {
				// long jump while a direction is held, short jump otherwise
				jumpos = 0;
				state = COONSTATE_LJUMP;
				if ((stageLayer.getKeyPressed() & Utils.VK_LEFT) != 0) {
					coonDir = COONDIR_LEFT;
					sharedAudioController.soundEffect(AudioController.AUDIO_LJUMP);
				} else if ((stageLayer.getKeyPressed() & Utils.VK_RIGHT) != 0) {
					sharedAudioController.soundEffect(AudioController.AUDIO_LJUMP);
					coonDir = COONDIR_RIGHT;
				} else {
					sharedAudioController.soundEffect(AudioController.AUDIO_SJUMP);
					state = COONSTATE_SJUMP;
				}
				break;
			}


			// When up or down is held beside a step tile in an adjacent column, this steers the
			// walk one column toward it. For example, a code 2 tile at xm - 1 with up held gives
			// -1 and moves left.
			int dirAdjust;
			dirAdjust = 0;

			if (stageLayer.gflr(ym, xm) == 2
					&& ((stageLayer.getKeyPressed() & Utils.VK_UP) != 0)) {
				state = COONSTATE_STEPUP;
				break;
			} else if ((stageLayer.gflr(ym, xm - 1) == 2)
					&& ((stageLayer.getKeyPressed() & Utils.VK_UP) != 0)) {
				dirAdjust = -1;
			} else if ((stageLayer.gflr(ym, xm + 1) == 2)
					&& ((stageLayer.getKeyPressed() & Utils.VK_UP) != 0)) {
				dirAdjust = 1;
			}
			if ((stageLayer.gflr(ym - 1, xm) == 2)
					&& ((stageLayer.getKeyPressed() & Utils.VK_DOWN) != 0)) {
				state = COONSTATE_STEPDOWN;
				break;
			} else if ((stageLayer.gflr(ym - 1, xm - 1) == 2)
					&& ((stageLayer.getKeyPressed() & Utils.VK_DOWN) != 0)) {
				dirAdjust = -1;
			} else if ((stageLayer.gflr(ym - 1, xm + 1) == 2)
					&& ((stageLayer.getKeyPressed() & Utils.VK_DOWN) != 0)) {
				dirAdjust = 1;
			}

			// Walking frames run 4..7 and advance every other tick; both directions share that
			// range, and setFlipX mirrors the sprite.
			if (((stageLayer.getKeyPressed() & Utils.VK_LEFT) != 0) || dirAdjust == -1) {
				coonDir = COONDIR_LEFT;
				x -= xinc;
				soundBeat++;
				soundBeat %= SOUNDBEAT;
				if (soundBeat == 0)
					sharedAudioController.soundEffect(AudioController.AUDIO_RUN);

				if (heartBeat % 2 == 0) {
					anim++;
				}
				if (anim >= 8 || anim < 4) {
					anim = COON_LEFT_SPRITENO;
				}
				setFlipX(false);
				break;
			} else if (((stageLayer.getKeyPressed() & Utils.VK_RIGHT) != 0) || dirAdjust == 1) {
				coonDir = COONDIR_RIGHT;
				x += xinc;
				soundBeat++;
				soundBeat %= SOUNDBEAT;
				if (soundBeat == 0)
					sharedAudioController.soundEffect(AudioController.AUDIO_RUN);

				if (heartBeat % 2 == 0) {
					anim++;
				}
				if (anim >= 8 || anim < 4) {
					anim = COON_RIGHT_SPRITENO;
				}
				setFlipX(true);
				break;
			}

			break;
			//State Standing jump
		case COONSTATE_STANDINGJUMP:
			// The frame is chosen before jumpos advances. The 9 entries take 18 ticks, because y
			// only moves on even ticks.
			anim = stjumpa[jumpos];
			if (heartBeat % 2 == 0) {
				y += stjumpy[jumpos];
				jumpos++;
			}
			if (jumpos >= 9) {
				state = COONSTATE_STANDING;
			}
			break;
		// x and y advance only on even heartBeat ticks, so the 9-entry table spans 18 ticks and
		// then returns to walking.
		case COONSTATE_SJUMP:
			if (coonDir == COONDIR_RIGHT) {
				anim = sjumpa[jumpos];
				if (heartBeat % 2 == 0)
					x += sjumpx[jumpos];
			} else {
				anim = sjumpa2[jumpos];
				if (heartBeat % 2 == 0)
					x -= sjumpx[jumpos];
			}
			if (heartBeat % 2 == 0) {
				y += sjumpy[jumpos];
				jumpos++;
			}
			if (jumpos >= 9) {
				state = COONSTATE_WALK;
			}
			break;
		// The 14 entries take 28 ticks unless the jump ends early below.
		case COONSTATE_LJUMP:
			if (coonDir == COONDIR_RIGHT) {
				anim = ljumpa[jumpos];
				if (heartBeat % 2 == 0)
					x += ljumpx[jumpos];
			} else {
				anim = ljumpa2[jumpos];
				if (heartBeat % 2 == 0)
					x -= ljumpx[jumpos];
			}
			if (heartBeat % 2 == 0) {
				y += ljumpy[jumpos];
				jumpos++;
			}
			if (jumpos >= 14) {
				state = COONSTATE_WALK;
			}
			// At the apex (jumpos 8), a long jump ends early if the current tile is code 1, or is
			// code 2 and connected to the floor. This check only runs when ym is below 21.
			if (ym < 21 && jumpos == 8 && (stageLayer.gflr(ym, xm) == 1 || (stageLayer.gflr(ym, xm) == 2) && stageLayer.isConnectedToFloor(xm, ym))) {
				state = COONSTATE_WALK;
			}
			break;
		case COONSTATE_STEPUP:
		// Up or down sets the climb direction. Left or right leaves the step only when the offset
		// y is a multiple of 32 and the floor below is connected. With no key held, nothing moves.
		case COONSTATE_STEPDOWN: {
			boolean moveKeyHeld = false;

			if (((stageLayer.getKeyPressed() & Utils.VK_UP) != 0)) {
				coonDir = COONDIR_UP;// Stepping UP
				moveKeyHeld = true;
			} else if (((stageLayer.getKeyPressed() & Utils.VK_DOWN) != 0)) {
				coonDir = COONDIR_DOWN;// Stepping DOWN
				moveKeyHeld = true;
			}
			else if (((stageLayer.getKeyPressed() & Utils.VK_LEFT) != 0) || ((stageLayer.getKeyPressed() & Utils.VK_RIGHT) != 0)) {
				moveKeyHeld = true;
				if ((int) y % 32 == 0 && stageLayer.isConnectedToFloor(xm, ym - 1)) {
					anim = COON_FRONT_SPRITENO;
					state = COONSTATE_STANDING;
					break;
				}
			}

			if (moveKeyHeld) {
				if (coonDir == COONDIR_UP) {
					// Climbs only while the current tile is a step. It stops, in standing, when
					// the offset y reaches a multiple of 32 on a connected floor.
					if (stageLayer.gflr(ym, xm) == 2) {
						y += yinc;
						if (heartBeat % 2 == 0)
							anim++;
						if (anim >= 18 || anim < 14)
							anim = COON_UP_SPRITENO;
					}
					if ((int) y % 32 == 0 && stageLayer.isConnectedToFloor(xm, ym)) {
						anim = COON_FRONT_SPRITENO;
						state = COONSTATE_STANDING;
						break;
					}
				}

				if (coonDir == COONDIR_DOWN) {
					// Probes the row one yinc lower, so the descent halts before leaving the step
					// tiles.
					if (stageLayer.gflr((int) (y - yinc + 32) / 32, xm) == 2) {
						y -= yinc;
						if (heartBeat % 2 == 0) {
							anim++;
						}
						if (anim >= 18 || anim < 14)
							anim = COON_UP_SPRITENO;
					}
					if ((int) y % 32 == 0 && stageLayer.isConnectedToFloor(xm, (int) (y - yinc + 32) / 32)) {
						anim = COON_FRONT_SPRITENO;
						state = COONSTATE_STANDING;
					}
				}
			}
			break;
		}
		case COONSTATE_FALL:
			// Until 64 px have been dropped, the sprite falls 16 px per tick and drifts sideways.
			// For example, with coonHighest = 200, y reaches 136 after four ticks, and the next
			// tick runs this landing check.
			if (coonHighest - y >= 64) {
				// after a long fall, landing on a floor or a step tile is still safe
				if (coonDir == COONDIR_LEFT) {
					// With neither code 1 nor code 2 ahead, the wing item turns the fall into
					// flight; without it, the fall kills.
					if ((stageLayer.gflr(ym - 1, (int) (x - 2 + 32) / 32) != 1 && stageLayer.gflr(ym - 1,
							(int) (x - 2 + 32) / 32) != 2))
					{
						if (gotWingItem) {
							sharedAudioController.soundEffect(AudioController.AUDIO_WING);
							state = COONSTATE_FLY;
							flyInc = 0;
						} else {
							die();
						}
						break;
					}
					if (stageLayer.gflr(ym, (int) (x - 2 + 32) / 32) == 2) {
						anim = COON_UP_SPRITENO;
						state = COONSTATE_STEPDOWN;
						break;
					}
					sharedAudioController.soundEffect(AudioController.AUDIO_LANDING);
					anim = COON_RIGHT_SPRITENO;
					state = COONSTATE_WALK;
					break;
				} else if (coonDir == COONDIR_RIGHT) {
					if ((stageLayer.gflr(ym - 1, (int) (x + 2 + 32) / 32) != 1 && stageLayer.gflr(ym - 1,
							(int) (x + 2 + 32) / 32) != 2)) {
						if (gotWingItem) {
							sharedAudioController.soundEffect(AudioController.AUDIO_WING);
							flyInc = 0;
							state = COONSTATE_FLY;
						} else {
							die();
						}
						break;
					}
					if (stageLayer.gflr(ym, (int) (x + 2 + 32) / 32) == 2) {
						anim = COON_UP_SPRITENO;
						state = COONSTATE_STEPDOWN;
						break;
					}
					sharedAudioController.soundEffect(AudioController.AUDIO_LANDING);
					anim = COON_RIGHT_SPRITENO;
					state = COONSTATE_WALK;
					break;
				}
			}
			y -= 16;
			if (coonDir == COONDIR_LEFT) {
				anim = 13;
				x -= xinc;
			}
			if (coonDir == COONDIR_RIGHT) {
				anim = 13;
				x += xinc;
			}
			break;
		case COONSTATE_FLY:
			// Horizontal flight moves at half speed.
			if ((stageLayer.getKeyPressed() & Utils.VK_LEFT) != 0) {
				coonDir = COONDIR_LEFT;
				x -= (xinc / 2);
			}
			if ((stageLayer.getKeyPressed() & Utils.VK_RIGHT) != 0) {
				coonDir = COONDIR_RIGHT;
				x += (xinc / 2);
			}
			// A flap is accepted only when no lift is running (flyInc is 0) or the lift has run
			// its course. Otherwise the sprite sinks by yinc while down is held, or by yinc / 2
			// without it.
			if ((flyInc == 0 || flyInc >= FLY_WINGUP) && stageLayer.isJumpPressed()) {
				sharedAudioController.soundEffect(AudioController.AUDIO_WING);
				flyInc = 1;
			} else { // sinking, faster while down is held
				if ((stageLayer.getKeyPressed() & Utils.VK_DOWN) != 0) {
					y -= yinc;
				} else {
					y -= (yinc / 2);
				}
			}

			// Landing is tested only within 4 px above a tile boundary, and y is then snapped down
			// to a multiple of 32.
			if ((int) y % 32 <= 4) {
				if (coonDir == COONDIR_LEFT) {
					if (stageLayer.gflr(ym - 1, (int) (x - 2 + 32) / 32) == 1) {
						y = (int) (y / 32) * 32;
						anim = COON_RIGHT_SPRITENO;
						sharedAudioController.soundEffect(AudioController.AUDIO_LANDING);
						state = COONSTATE_WALK;
						break;
					}
					if (stageLayer.gflr(ym, (int) (x - 2 + 32) / 32) == 2) {
						y = (int) (y / 32) * 32;
						x -= xinc;
						anim = COON_UP_SPRITENO;
						sharedAudioController.soundEffect(AudioController.AUDIO_LANDING);
						state = COONSTATE_STEPDOWN;
						break;
					}
				}

				if (coonDir == COONDIR_RIGHT) {
					if (stageLayer.gflr(ym - 1, (int) (x + 2 + 32) / 32) == 1) {
						y = (int) (y / 32) * 32;
						anim = COON_RIGHT_SPRITENO;
						sharedAudioController.soundEffect(AudioController.AUDIO_LANDING);
						state = COONSTATE_WALK;
						break;
					}
					if (stageLayer.gflr(ym, (int) (x + 2 + 32) / 32) == 2) {
						y = (int) (y / 32) * 32;
						x += xinc;
						anim = COON_UP_SPRITENO;
						sharedAudioController.soundEffect(AudioController.AUDIO_LANDING);
						state = COONSTATE_STEPDOWN;
						break;
					}
				}
			}
			// Lift adds 4 * (6 - flyInc) / 6 * 2 px per tick: about 6.7 at flyInc = 1, shrinking
			// toward 0. With steps of 0.2, a flap lasts about 25 ticks before flyInc passes 6 and
			// resets to 0.
			if (flyInc > FLY_WINGUP)
				flyInc = 0;
			if (flyInc > 0 && flyInc <= FLY_WINGUP) {
				y += 4.0f * (FLY_WINGUP - flyInc) / FLY_WINGUP * FLY_WINGUP_ANGLE;
				flyInc += 0.2f;
				anim++;
			} else if (heartBeat == 0) {
				anim++;
			}


			// Flight frames run from 30 to 33 in both directions.
			if (coonDir == COONDIR_LEFT) {
				if (anim >= COON_FLY_SPRITENO + 4 || anim < COON_FLY_SPRITENO) {
					anim = COON_FLY_SPRITENO;
				}
			} else {
				if (anim >= COON_FLY_SPRITENO + 4 || anim < COON_FLY_SPRITENO) {
					anim = COON_FLY_SPRITENO;
				}
			}

			break;
		}// switch(state)
		pState = state;
		/**
		 * x, y is now the player's location on the screen and xm, ym is the block they are occupying now
		 */


		xm = (int) ((x + 32) / 32);
		ym = (int) ((y + 32) / 32);

		// Clamps moving states to the play area. The left wall is x = 31. On the right, a column
		// past 27 (or past 29 in rows 3 and below) is pushed back a tile; for example, x = 870
		// gives xm = 28 and x = 864. Flight is also capped at y = 608.
		switch (state) {
		case COONSTATE_WALK:
		case COONSTATE_SJUMP:
		case COONSTATE_LJUMP:
		case COONSTATE_FALL:
		case COONSTATE_FLY:
			switch (coonDir) {
			case COONDIR_LEFT:
				if (x <= 31)
					x = 31;
				setFlipX(false);
				break;
			case COONDIR_RIGHT:
				if ((xm > 27 && ym > 3) || (xm > 29 && ym <= 3))
					x = (xm - 1) * 32;
				setFlipX(true);
				break;
			}

			if (state == COONSTATE_FLY && y >= 608)
				y = 608;
			break;
		default:
			setFlipX(false);
		}



		setTextureRect(Utils.getRect_Chars(anim));

		// remove the 10 pixel offset added at the start of the step
		setPosition(x, y - 10);
		// The arrows sit around the drawn position, and each is shown only while its key bit is
		// set.
		arrowUp.setPosition(position_.x + 32, position_.y + 32*3);
		arrowDown.setPosition(position_.x + 32, position_.y - 32);
		arrowLeft.setPosition(position_.x - 32, position_.y + 32);
		arrowRight.setPosition(position_.x + 32 + 32*2, position_.y + 32);

		if ((stageLayer.getKeyPressed() & Utils.VK_UP) != 0) {
			arrowUp.setVisible(true);
		} else {
			arrowUp.setVisible(false);
		}
		if ((stageLayer.getKeyPressed() & Utils.VK_DOWN) != 0) {
			arrowDown.setVisible(true);
		} else {
			arrowDown.setVisible(false);
		}
		if ((stageLayer.getKeyPressed() & Utils.VK_LEFT) != 0) {
			arrowLeft.setVisible(true);
		} else {
			arrowLeft.setVisible(false);
		}
		if ((stageLayer.getKeyPressed() & Utils.VK_RIGHT) != 0) {
			arrowRight.setVisible(true);
		} else {
			arrowRight.setVisible(false);
		}


	}

	//******************Coon Flying****************************

	static final float	FLY_WINGUP_ANGLE	= 2;
	/**
	 * Upper bound for flyInc; also the divisor that scales the lift down to 0.
	 */
	static final float	FLY_WINGUP			= 6;
	/**
	 * A value of 0 means no flap lift is active; a flap starts it at 1.
	 */
	float				flyInc;

}
