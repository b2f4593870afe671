/*
 * Draws each screen for the current game.mode from the GameScreen it holds, and keeps the images
 * those screens need. paint reads positions, frames, timers and scores from that GameScreen on
 * every call, and in mode 8 it also advances game.direction. loadImages must run after the mode
 * changes: it calls releaseImages, then loads the intro set for mode 9 or the play set for mode 8.
 * loadBgTiles, loadWinImage, loadStartImage and loadBonusImages each replace single images, keyed
 * by phase or index. paint draws these images with no null checks, so a mode should only be
 * painted once its images are loaded.
 */
package game2;

import font.BitmapFont;
import util.GameUtil;
import game.TextRenderer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws every screen from the state in GameScreen and owns the images, loading and dropping them
 * per mode.
 */
public final class GameView {

	/**
	 * Shared game state, read on every paint; paint in mode 8 also writes game.direction here.
	 */
	private GameScreen game;

	public BitmapFont font;
	/**
	 * Two colour pairs passed to BitmapFont.load together with the font file.
	 */
	private static final int[][] fontColors = { { 0x00FFFFFF, 0x00FFFFFF },
			{ 0x00DDC12E, 0x00DDC12E } };
	/**
	 * Digit count from the latest drawNumber call; it is 0 when the number was 0 and 1 for 1 to 9.
	 * The results screen reads it right after drawing the score.
	 */
	public int digitCount;
	public Image winImage, badgeImage;
	private Image bgTile1, bgTile2, bgTile3, bgTile4, bgTile5;
	private Image[] figureImages, flowerImages, monkeyImages, targetImages,
			catchImages;
	private Image ropeImage, catImage,
	trayImage, basketImage0, basketImage1, barrelImage, crossImage,
			powerEmptyImage, powerFullImage;
	public Image timeBarEmpty;
	private Image timeBarFill,
			timeImage, angleImage;
	public Image[] panelDigits;
	private Image[] bonusImages;

	public GameView(GameScreen gameScreen) {
		game = gameScreen;

		try {
			// If loading fails, the stack trace is printed, font stays null and construction still
			// completes.
			font = BitmapFont.load("/t/text_N60.fnt", fontColors);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Modes 4, 20, ±12, 11, 30, 31, 8, 9 and 10 each draw their own screen and return early; any
	 * other mode falls through to the play screen after the switch.
	 */
	public final void paint(Graphics graphics) {
		switch (this.game.mode) {
		case 4:
			drawBackground(graphics);
			drawAim(graphics);
			// The stage label shows stage+1 with s=-1, which shifts it right. Example: stage 2
			// draws "0" at screenWidth/2+32 and "3" at screenWidth/2+48.
			if (this.game.stage < 15) {
				graphics.drawImage(timeBarEmpty, GameUtil.screenWidth / 2 + 24,
						55, Graphics.TOP | Graphics.RIGHT);

				drawNumber(graphics, panelDigits, GameUtil.screenWidth / 2 + 8,
						55, this.game.stage + 1, 8, -1);
			}
			return;
		case 20:
			// Below 340 the timed bonus round is drawn; from 340 on, the win image and badge
			// replace it.
			if (game.timer < 340) {
				drawBackground(graphics);
				drawGrid(graphics);
				drawAim(graphics);
				drawPowerPanel(graphics);// 画力量槽

				graphics.drawImage(timeImage, GameUtil.screenWidth / 2 - 8, 5, Graphics.TOP | Graphics.RIGHT);// 画时间槽

				graphics.drawImage(timeBarEmpty, GameUtil.screenWidth / 2, 5, Graphics.TOP | Graphics.LEFT);
				// The clip width grows with the timer at one pixel per 6 ticks, so a timer of 120
				// shows 20 pixels of fill and 339 shows 56.
				graphics.setClip(GameUtil.screenWidth / 2, 5, game.timer / 6, 11);
				graphics.drawImage(timeBarFill, GameUtil.screenWidth / 2, 5, Graphics.TOP | Graphics.LEFT);
				// Restores the full-screen clip; without it, everything drawn later this frame
				// would be cut to the bar area.
				graphics.setClip(0, 0, GameUtil.screenWidth,GameUtil.screenHeight);

				if ((this.game.banana.getState() == 2)
						&& (this.game.mode != 15))
					drawBanana(graphics);

			} else {
				graphics.drawImage(this.winImage, GameUtil.screenWidth / 2,
						GameUtil.screenHeight / 2 - 5,
						Graphics.BOTTOM | Graphics.HCENTER);
				graphics.drawImage(badgeImage, GameUtil.screenWidth / 2,
						GameUtil.screenHeight / 2 + 5,
						Graphics.TOP | Graphics.HCENTER);
			}
			return;

		case -12:
		case 12:
			drawBackground(graphics);
			graphics.drawImage(winImage, GameUtil.screenWidth / 2,
					GameUtil.screenHeight / 2,
					Graphics.HCENTER | Graphics.VCENTER);
			return;

		case 11:
			drawBackground(graphics);
			graphics.drawImage(winImage, GameUtil.screenWidth / 2,
					GameUtil.screenHeight / 2,
					Graphics.HCENTER | Graphics.VCENTER);
			return;

		// Results screen. Mode 30 labels the first bonus line "Time Bonus:" and mode 31 labels it
		// "Bonus:".
		case 30:
		case 31:
			graphics.drawImage(this.winImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.timeBarEmpty, GameUtil.screenWidth / 2 + 24,
					35, Graphics.TOP | Graphics.RIGHT);
			drawNumber(graphics, panelDigits, GameUtil.screenWidth / 2 + 8, 35,
					this.game.stage, 8, -1);
			if (this.game.mode == 30) {
				TextRenderer.drawText(graphics, "Time Bonus:",
						GameUtil.screenWidth / 2 - 10, 80, GameUtil.labelColor);
			} else {
				TextRenderer.drawText(graphics, "Bonus:",
						GameUtil.screenWidth / 2, 80, GameUtil.labelColor);
			}
			TextRenderer.drawText(graphics, "Accuracy:",
					GameUtil.screenWidth / 2 - 8, 90, GameUtil.labelColor);

			if ((this.game.mode == 11) || (this.game.mode == 30)
					|| (this.game.mode == 31)) {
				// Below stage 15 the lines show roundScore and comboScore; from stage 15 on they
				// show bonusTime and bonusAcc.
				if (this.game.stage < 15) {
					TextRenderer.drawText(graphics,
							"" + this.game.roundScore,
							GameUtil.screenWidth / 2 + 32, 80,
							GameUtil.textColor);
					TextRenderer.drawText(graphics,
							"" + this.game.comboScore,
							GameUtil.screenWidth / 2 + 30, 90,
							GameUtil.textColor);
				} else {
					TextRenderer.drawText(graphics,
							"" + this.game.bonusTime,
							GameUtil.screenWidth / 2 + 32, 80,
							GameUtil.textColor);
					TextRenderer.drawText(graphics,
							"" + this.game.bonusAcc,
							GameUtil.screenWidth / 2 + 30, 90,
							GameUtil.textColor);
				}
			} else {
				TextRenderer.drawText(graphics, "0",
						GameUtil.screenWidth / 2 + 22, 80, GameUtil.textColor);
				TextRenderer.drawText(graphics, "0",
						GameUtil.screenWidth / 2 + 40, 90, GameUtil.textColor);
			}
			graphics.drawImage(this.badgeImage, GameUtil.screenWidth / 2, 115,
					Graphics.TOP | Graphics.HCENTER);
			// With s=1 the score is centred on screenWidth/2. This call also sets digitCount,
			// which positions the text score below.
			drawNumber(graphics, panelDigits, GameUtil.screenWidth / 2, 132,
					this.game.score, 8, 1);

			TextRenderer.drawText(graphics, "Score:",
					GameUtil.screenWidth / 2, 70, GameUtil.labelColor);
			// The text score moves right by 3 pixels per digit, so a 4-digit score starts at
			// screenWidth/2+33 (6*4/2 = 12).
			TextRenderer.drawText(graphics, "" + this.game.score,
					GameUtil.screenWidth / 2 + 21 + 6 * this.digitCount / 2, 70,
					GameUtil.textColor);
			return;

		// Loading screen. Each paint steps game.direction through 0, 1, 2 and back to 0, so the
		// dots grow from one to three at the paint rate.
		case 8:
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);

			graphics.setColor(255, 255, 255);
			if (game.direction >= 2) {
				game.direction = 0;
			} else {
				game.direction++;
			}
			switch (game.direction) {
			case 0:
				graphics.drawString(".", GameUtil.screenWidth - 15,
						GameUtil.screenHeight - 3, Graphics.BOTTOM
								| Graphics.LEFT);
				break;
			case 1:
				graphics.drawString("..", GameUtil.screenWidth - 15,
						GameUtil.screenHeight - 3, Graphics.BOTTOM
								| Graphics.LEFT);
				break;
			case 2:
				graphics.drawString("...", GameUtil.screenWidth - 15,
						GameUtil.screenHeight - 3, Graphics.BOTTOM
								| Graphics.LEFT);
				break;

			default:
				break;
			}
			TextRenderer.drawText(graphics, "Loading",
					GameUtil.screenWidth - 36, GameUtil.screenHeight - 10 - 3,
					GameUtil.textColor);
			return;
		// Intro sequence. game.stage picks the scene, and the hook's position and frame place the
		// animated sprites.
		case 9:
			graphics.drawImage(bgTile1, 0, 0, Graphics.TOP | Graphics.LEFT);
			switch (game.stage) {
			case 1:
				graphics.drawImage(catImage, GameUtil.screenWidth / 2,
						GameUtil.screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
				graphics.drawImage(figureImages[0], GameUtil.screenWidth / 2
						- 15, GameUtil.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
				// The cross image appears only once game.frame reaches 10.
				if (game.frame >= 10) {
					graphics.drawImage(crossImage, GameUtil.screenWidth / 2,
							GameUtil.screenHeight / 2, Graphics.HCENTER
									| Graphics.VCENTER);
				}
				break;
			case 2:
				graphics.drawImage(catImage, GameUtil.screenWidth / 2,
						GameUtil.screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
				graphics.drawImage(figureImages[0], GameUtil.screenWidth / 2
						- 15, GameUtil.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
				graphics.drawImage(targetImages[0], this.game.hook.getX() - 10,
						this.game.hook.getY(), Graphics.TOP | Graphics.LEFT);
				break;
			case 3:
				graphics.drawImage(catImage, GameUtil.screenWidth / 2,
						GameUtil.screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
				graphics.drawImage(figureImages[0], GameUtil.screenWidth / 2
						- 15, GameUtil.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
				// targetImages holds three images, so the hook frame must be 0 to 2 here.
				graphics.drawImage(targetImages[this.game.hook.getFrame()],
						this.game.hook.getX() + 20 - 10, this.game.hook.getY(),
						Graphics.TOP | Graphics.RIGHT);
				break;
			case 4:
				if (this.game.hook.getFrame() != 2) {
					graphics.drawImage(catImage, GameUtil.screenWidth / 2,
							GameUtil.screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
				}
				graphics.drawImage(ropeImage, this.game.hook.getX() + 8,
						this.game.hook.getY() - 140, Graphics.TOP | Graphics.LEFT);
				// catchImages also has three entries, so this scene needs hook frame 0 to 2.
				graphics.drawImage(catchImages[this.game.hook.getFrame()],
						this.game.hook.getX(), this.game.hook.getY(), Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(figureImages[0], GameUtil.screenWidth / 2
						- 15, GameUtil.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
				break;
			case 6:
			case 5:
				graphics.drawImage(ropeImage, this.game.hook.getX() + 8,
						this.game.hook.getY() - 140, Graphics.TOP | Graphics.LEFT);
				if (this.game.stage == 5) {
					graphics.drawImage(catchImages[2], this.game.hook.getX(),
							this.game.hook.getY(), Graphics.TOP | Graphics.LEFT);
				}
				// In the intro set figureImages has three images, so the hook frame indexes it in
				// the range 0 to 2.
				graphics.drawImage(figureImages[this.game.hook.getFrame()],
						GameUtil.screenWidth / 2 - 15, GameUtil.screenHeight,
						Graphics.BOTTOM | Graphics.RIGHT);
				if (this.game.hook.getFrame() == 1) {
					graphics.drawImage(flowerImages[0], GameUtil.screenWidth
							/ 2 - 17, GameUtil.screenHeight - 15,
							Graphics.BOTTOM | Graphics.RIGHT);
					graphics.drawImage(flowerImages[1], GameUtil.screenWidth
							/ 2 + 17, GameUtil.screenHeight - 15,
							Graphics.BOTTOM | Graphics.RIGHT);
				} else {
					if (this.game.hook.getFrame() == 2) {
						graphics.drawImage(flowerImages[0], GameUtil.screenWidth
								/ 2 - 50, GameUtil.screenHeight - 5,
								Graphics.BOTTOM | Graphics.RIGHT);
						graphics.drawImage(flowerImages[1], GameUtil.screenWidth
								/ 2 + 12, GameUtil.screenHeight - 5,
								Graphics.BOTTOM | Graphics.RIGHT);
					}
				}
				if ((this.game.stage == 6) && (this.game.frame >= 10)) {
					graphics.drawImage(crossImage, GameUtil.screenWidth / 2,
							GameUtil.screenHeight / 2,
							Graphics.HCENTER | Graphics.VCENTER);
				}
				break;
			}
			// A black box with SKIP is drawn over every intro scene.
			graphics.setColor(0, 0, 0);
			graphics.fillRect(GameUtil.screenWidth - 40, GameUtil.screenHeight
					- 20, 40, 20);
			TextRenderer.drawText(graphics, "SKIP",
					GameUtil.screenWidth - 20, GameUtil.screenHeight - 15,GameUtil.textColor);
			return;
		// Draws the girl layered between the two basket images, with no aim line or HUD.
		case 10:
			drawBackground(graphics);
			graphics.drawImage(basketImage0, this.game.girl.getX(),
					this.game.girl.getY() + 20, Graphics.BOTTOM | Graphics.LEFT);
			graphics.drawImage(figureImages[0], this.game.girl.getX(),
					this.game.girl.getY(), Graphics.BOTTOM | Graphics.LEFT);
			graphics.drawImage(basketImage1, this.game.girl.getX(),
					this.game.girl.getY(), Graphics.BOTTOM | Graphics.LEFT);
			return;
		default:
		}

		// Play screen: background, aim, then the rope sprite, the hook target, the HUD, the banana
		// and the power panel, in that order.
		drawBackground(graphics);
		drawAim(graphics);
		int i = 0;
		int k = game.rope.getFrame();
		int ix = game.rope.getX();
		int iy = game.rope.getY();
		// The rope frame sets the tray position and the cat's x shift i. Example: frame 0 puts the
		// tray at ix+15, iy+7 and the cat at ix+8. Frames outside 0 to 3 draw no tray and leave i
		// at 0.
		switch (k) {
		case 0:
			graphics.drawImage(trayImage, ix + 30 - 15, iy + 7, Graphics.BOTTOM | Graphics.LEFT);
			i = 10; // 猫x位置偏移量
			break;
		case 1:
			graphics.drawImage(trayImage, ix + 25 - 14, iy + 5 + 3, Graphics.BOTTOM | Graphics.LEFT);
			i = 6;
			break;
		case 2:
			graphics.drawImage(trayImage, ix + 15 - 10, iy + 4 + 3, Graphics.BOTTOM | Graphics.LEFT);
			i = 0;
			break;
		case 3:
			graphics.drawImage(trayImage, ix + 11 - 10, iy + 4 + 3, Graphics.BOTTOM | Graphics.LEFT);
			i = -3;
			break;
		default:
			break;
		}

		if (game.rope.getCatState() == 1) {
			graphics.drawImage(catImage, ix - 2 + i, iy - 20, Graphics.BOTTOM | Graphics.LEFT);
		}
		// monkeyImages has four entries, so the rope frame must be 0 to 3.
		graphics.drawImage(monkeyImages[k], ix, iy, Graphics.TOP | Graphics.LEFT);

		// In rope state 3 a gauge bar under the sprite fills by one pixel per 3 gauge units.
		if (game.rope.getState() == 3) {
			graphics.drawImage(timeBarEmpty, ix - 8, iy + 35, Graphics.TOP | Graphics.LEFT);
			graphics.setClip(ix - 8, iy + 35, game.rope.getGauge() / 3, iy + 35);
			graphics.drawImage(timeBarFill, ix - 8, iy + 35, Graphics.TOP | Graphics.LEFT);
		}
		// Resets the clip whether or not the gauge clip was set, so the sprites below are drawn in
		// full.
		graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);

		// Hook states 1 and 8 draw the first target frame at the hook's corner. State 2 anchors
		// the current frame by its right edge at x+20.
		switch (this.game.hook.getState()) {
		case 8:
		case 1:
			graphics.drawImage(targetImages[0], this.game.hook.getX(),
					this.game.hook.getY(), Graphics.TOP | Graphics.LEFT);
			break;
		case 2:
			graphics.drawImage(targetImages[this.game.hook.getFrame()],
					this.game.hook.getX() + 20, this.game.hook.getY(), Graphics.TOP | Graphics.RIGHT);
			break;

		default:
			break;
		}
		// The HUD shows only while the level is not cleared: the timer at top left, and the barrel
		// with the countdown at bottom right.
		if (!this.game.levelCleared) {
			graphics.drawImage(this.timeImage, 2, 5, Graphics.TOP | Graphics.LEFT);
			drawNumber(graphics, panelDigits, this.timeImage.getWidth() + 4, 5,
					this.game.timer, 6, 0);
			graphics.drawImage(this.barrelImage, GameUtil.screenWidth
					- this.barrelImage.getWidth() - 30, GameUtil.screenHeight,
					Graphics.BOTTOM | Graphics.LEFT);
			// loadStartImage also replaces crossImage, so this draws whichever image was loaded
			// into it last.
			graphics.drawImage(this.crossImage, GameUtil.screenWidth
					- this.barrelImage.getWidth() - 12, GameUtil.screenHeight,
					Graphics.BOTTOM | Graphics.LEFT);
			drawNumber(graphics, panelDigits, GameUtil.screenWidth
					- this.barrelImage.getWidth() - 2,
					GameUtil.screenHeight - 14, this.game.countdown, 6, 0);
		}
		if ((this.game.banana.getState() == 2) && (this.game.mode != 15)) {
			drawBanana(graphics);
		}
		// The power panel is drawn last, so it sits over everything else.
		drawPowerPanel(graphics);
	}

	private void drawBackground(Graphics graphics) {
		// The five tiles are drawn left to right at the game's offsets, and each later tile covers
		// any overlap with the earlier ones.
		graphics.drawImage(this.bgTile1, this.game.offsetA, 0, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(this.bgTile2, this.game.offsetB, 0, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(this.bgTile3, this.game.offsetC, 0, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(this.bgTile4, this.game.offsetD, 0, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(this.bgTile5, this.game.offsetE, 0, Graphics.TOP | Graphics.LEFT);
	}

	private void drawGrid(Graphics graphics) {
		// Cells sit 12 pixels apart, with columns starting at girl.x+25 and rows at y=25. Example:
		// cell [1][2] is centred at girl.x+49, y=37.
		int x = this.game.girl.getX() + 25;
		for (int i = 0; i < this.game.grid.length; i++) {
			for (int j = 0; j < this.game.grid[i].length; j++) {
				// Values 0 and 1 are empty cells. Values 2 to 13 map to the four bonus images in
				// groups of three, e.g. 8 gives index 2, so cell values must stay below 14.
				// bonusImages comes from loadBonusImages, and releaseBonusImages sets it to null.
				if (this.game.grid[i][j] > 1) {
					graphics.drawImage(this.bonusImages[(this.game.grid[i][j] - 2)/3],
							x + j * 12, 25 + i * 12, Graphics.TOP | Graphics.HCENTER);
				}
			}
		}
	}

	private void drawPowerPanel(Graphics graphics) {
		// The empty bar is drawn in full, then the full bar is clipped to game.power pixels wide.
		// A power of 60 fills the leftmost 60 pixels.
		graphics.drawImage(this.powerEmptyImage, 0,
				GameUtil.screenHeight - this.powerEmptyImage.getHeight(), Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, GameUtil.screenHeight
				- this.powerEmptyImage.getHeight(), this.game.power,
				this.powerEmptyImage.getHeight());
		graphics.drawImage(this.powerFullImage, 0,
				GameUtil.screenHeight - this.powerEmptyImage.getHeight(), Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
	}

	private void drawAim(Graphics graphics) {
		// The red aim line runs from the girl's point along game.angle. The sine term is
		// subtracted because screen y grows downward.
		graphics.drawImage(this.angleImage, -16, this.game.girl.getY() + 48, Graphics.BOTTOM | Graphics.LEFT);
		graphics.setColor(255, 0, 0);
		graphics.drawLine(this.game.girl.getX() + 10, this.game.girl.getY(),
				this.game.girl.getX() + 9 * GameUtil.cos(this.game.angle) / 55 + 10,
				this.game.girl.getY() - 9 * GameUtil.sin(this.game.angle) / 55);

		// The same segment one pixel lower gives a two-pixel-thick line.
		graphics.drawLine(this.game.girl.getX() + 10, this.game.girl.getY() + 1,
				this.game.girl.getX() + 9 * GameUtil.cos(this.game.angle) / 55 + 10,
				this.game.girl.getY() - 9 * GameUtil.sin(this.game.angle) / 55 + 1);

		// basketImage0 goes behind the figure and basketImage1 in front, so the figure looks like
		// it sits inside the basket.
		graphics.drawImage(basketImage0, this.game.girl.getX(),
				this.game.girl.getY() + 20, Graphics.BOTTOM | Graphics.LEFT);
		switch (this.game.girl.getState()) {
		case 1:
			// While aiming, power picks the pose: below 50 uses frame 0, below 100 frame 1 shifted
			// 5 left, below 200 frame 2 shifted 8 left. At 200 or more no figure is drawn.
			if (this.game.power < 50) {
				graphics.drawImage(figureImages[0], this.game.girl.getX(),
						this.game.girl.getY(), Graphics.BOTTOM | Graphics.LEFT);
			} else {
				if (this.game.power < 100) {
					graphics.drawImage(figureImages[1], this.game.girl.getX() - 5,
							this.game.girl.getY(), Graphics.BOTTOM | Graphics.LEFT);
				} else {
					if (this.game.power < 200)
						graphics.drawImage(figureImages[2],
								this.game.girl.getX() - 8, this.game.girl.getY(),
								Graphics.BOTTOM | Graphics.LEFT);
				}
			}
			break;
		case 2:
			// Throw frames start at index 3, and the play set has five figures, so the girl's
			// frame must be 0 or 1.
			graphics.drawImage(figureImages[3 + this.game.girl.getFrame()],
					this.game.girl.getX(), this.game.girl.getY(), Graphics.BOTTOM | Graphics.LEFT);
			break;
		default:
			break;
		}
		graphics.drawImage(basketImage1, this.game.girl.getX(),
				this.game.girl.getY(), Graphics.BOTTOM | Graphics.LEFT);
	}

	private void drawBanana(Graphics graphics) {
		// flowerImages holds three game images, so the banana frame must be 0 to 2.
		graphics.drawImage(flowerImages[this.game.banana.getFrame()], this.game.banana.getX(),
				this.game.banana.getY(), Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws a non-negative number from ten digit images spaced 2*width apart, each centred (anchor
	 * TOP|HCENTER). s shifts the run: the first digit lands at x + width - digits*s*width, so
	 * s=0 starts the run at x and s=1 centres it on x. Example: 345, x=10, width=6, s=0 puts the
	 * digits at 16, 28 and 40.
	 */
	public final void drawNumber(Graphics graphics, Image[] digits, int x, int y, int number,
			int width, int s) {
		// 求数字的位数
		int i = 0; // 位数
		int j;
		int k;
		int v = number;
		// Zero is handled apart because the counting loop would find no digits for it.
		if (number != 0) {
			while (v > 0) {
				i++; // 位数
				v /= 10;
			}
			v = number;
			// A single digit is drawn after a leading zero, so 7 shows as "07" and the run starts
			// at x+width-2*s*width.
			if (number < 10) {
				j = x + width - ((i * s) << 1) * width;
				graphics.drawImage(digits[0], j, y, Graphics.TOP | Graphics.HCENTER);
				graphics.drawImage(digits[v], j + width * 2, y, Graphics.TOP | Graphics.HCENTER);
			} else {
				j = 1;
				// k is the position of the last digit. Each step moves 2*width left for every
				// digit still to its right.
				k = x + (i << 1) * width - width - i * s * width;
				for (int n = 1; n <= i; n++) {
					// Builds j = 10^(i-n) by repeated multiplication, so v/j is the leading digit
					// still left. For 345 this gives 100, then 10, then 1.
					for (int m = 1; m < i - (n - 1); m++)
						j *= 10;
					graphics.drawImage(digits[v / j], k + ((n - i) << 1) * width, y,
							Graphics.TOP | Graphics.HCENTER);
					v %= j;
					j = 1;
				}
			}
		} else {
			// Zero is drawn as "00" at j+width and j+3*width, and digitCount stays 0.
			j = x - ((s << 1) * width);
			graphics.drawImage(digits[0], j + width, y, Graphics.TOP | Graphics.HCENTER);
			graphics.drawImage(digits[v], j + width * 3, y, Graphics.TOP | Graphics.HCENTER);
		}
		this.digitCount = i;
	}

	public final void loadImages() {
		// The old mode's images are released first, so they are not still held while the new set
		// loads. Modes other than 9 and 8 only release.
		releaseImages();
		switch (this.game.mode) {
		case 9:
			bgTile1 = GameUtil.loadImage("/start/bg");
			figureImages = new Image[3];
			for (int i = 0; i < figureImages.length; i++) {
				figureImages[i] = GameUtil.loadImage("/start/girl"
						+ (i + 1));
			}
			flowerImages = new Image[2];
			for (int i = 0; i < flowerImages.length; i++) {
				flowerImages[i] = GameUtil.loadImage("/start/flower"
						+ (i + 1));
			}
			targetImages = new Image[3];
			for (int i = 0; i < targetImages.length; i++) {
				targetImages[i] = GameUtil.loadImage("/monkey" + i);
			}
			catchImages = new Image[3];
			catchImages[0] = GameUtil.loadImage("/start/monkey1");
			catchImages[1] = GameUtil.loadImage("/start/monkey2");
			catchImages[2] = GameUtil.loadImage("/start/catch");
			ropeImage = GameUtil.loadImage("/start/rope");
			catImage = GameUtil.loadImage("/start/cat");
			System.out.println("image init complete...");
			// Clears digitCount so the intro starts with no leftover value.
			digitCount = 0;
			break;
		case 8:
			loadGameImages();
			break;
		default:
			break;
		}

	}

	/**
	 * Play-mode set. Five figures give three aiming poses and two throw frames, flowerImages holds
	 * three banana frames, and monkeyImages holds four rope frames.
	 */
	private void loadGameImages() {
		bgTile1 = GameUtil.loadImage("/bg");

		trayImage = GameUtil.loadImage("/tsz");
		GameUtil.loadImage("/as");
		basketImage0 = GameUtil.loadImage("/basket0");
		basketImage1 = GameUtil.loadImage("/basket1");
		powerEmptyImage = GameUtil.loadImage("/panel/power0");
		powerFullImage = GameUtil.loadImage("/panel/power1");
		barrelImage = GameUtil.loadImage("/panel/barrel");
		crossImage = GameUtil.loadImage("/panel/x");
		timeBarEmpty = GameUtil.loadImage("/panel/time_bar0");
		timeBarFill = GameUtil.loadImage("/panel/time_bar1");
		timeImage = GameUtil.loadImage("/panel/time");
		angleImage = GameUtil.loadImage("/panel/angle");
		panelDigits = new Image[10];
		for (int i = 0; i < panelDigits.length; i++) {
			panelDigits[i] = GameUtil.loadImage("/panel/" + i);
		}
		monkeyImages = new Image[4];
		for (int i = 0; i < monkeyImages.length; i++) {
			monkeyImages[i] = GameUtil.loadImage("/t" + i);
		}
		flowerImages = new Image[3];
		for (int i = 0; i < flowerImages.length; i++) {
			flowerImages[i] = GameUtil.loadImage("/ba" + i);
		}
		figureImages = new Image[5];
		for (int i = 0; i < figureImages.length; i++) {
			figureImages[i] = GameUtil.loadImage("/m" + (i + 1));
		}
		targetImages = new Image[3];
		for (int i = 0; i < targetImages.length; i++) {
			targetImages[i] = GameUtil.loadImage("/monkey" + i);
		}
		catImage = GameUtil.loadImage("/start/monkey1");
	}

	final void loadBgTiles() {
		// Phase 0 loads all five tiles. Each phase from 1 to 8 then replaces one tile, cycling
		// through slots 1 to 5 and then 1 to 3.
		switch (game.phase) {
		case 0:
			bgTile1 = GameUtil.loadImage("/bg/b_r1_c1"); // 5块
			bgTile2 = GameUtil.loadImage("/bg/b_r1_c2");
			bgTile3 = GameUtil.loadImage("/bg/b_r1_c3");
			bgTile4 = GameUtil.loadImage("/bg/b_r1_c4");
			bgTile5 = GameUtil.loadImage("/bg/b_r1_c5");
			break;
		case 1:
			// The old tile is dropped before loading, so it does not stay referenced while the new
			// image loads.
			bgTile1 = null;
			bgTile1 = GameUtil.loadImage("/bg/b_r1_c6");
			break;
		case 2:
			bgTile2 = null;
			bgTile2 = GameUtil.loadImage("/bg/b_r1_c7");
			break;
		case 3:
			bgTile3 = null;
			bgTile3 = GameUtil.loadImage("/bg/b_r1_c8");
			break;
		case 4:
			bgTile4 = null;
			bgTile4 = GameUtil.loadImage("/bg/b_r1_c9");
			break;
		case 5:
			bgTile5 = null;
			bgTile5 = GameUtil.loadImage("/bg/b_r1_c10");
			break;
		case 6:
			bgTile1 = null;
			bgTile1 = GameUtil.loadImage("/bg/b_r1_c11");
			break;
		case 7:
			bgTile2 = null;
			bgTile2 = GameUtil.loadImage("/bg/b_r1_c12");
			break;
		case 8:
			bgTile3 = null;
			bgTile3 = GameUtil.loadImage("/bg/b_r1_c13");
			break;
		default:
			break;
		}
			System.out.println("step=" + this.game.phase);
	}

	final void loadWinImage() {
		// Dropping the old image first means both are not held at once during the load.
		winImage = null;
		winImage = GameUtil.loadImage("/go_win");
	}

	final void loadStartImage(int index) {
		// Any index other than 1 or 2 leaves crossImage null, and both the intro and the play HUD
		// draw it.
		crossImage = null;
		switch (index) {
		case 1:
			crossImage = GameUtil.loadImage("/game_start1");
			break;
		case 2:
			crossImage = GameUtil.loadImage("/game_start2");
			break;
		default:
			break;
		}
	}

	final void loadBonusImages() {
		// Four bonus images, indexed 0 to 3 by drawGrid.
		bonusImages = new Image[4];
		for (int i = 0; i < bonusImages.length; i++) {
			bonusImages[i] = GameUtil.loadImage("/bonus/b" + (i + 1));
		}
	}

	final void releaseBonusImages() {
		// drawGrid indexes this array, so the bonus grid must not be drawn after this call.
		// System.gc only asks for a collection.
		bonusImages = null;
		System.gc();
	}

	/**
	 * Clears every image field except bonusImages, so bonus images outlive a mode change until
	 * releaseBonusImages runs. The font is also kept.
	 */
	public final void releaseImages() {
		badgeImage = null;
		winImage = null;
		bgTile5 = null;
		bgTile4 = null;
		bgTile3 = null;
		bgTile2 = null;
		bgTile1 = null;

		panelDigits = null;
		monkeyImages = null;
		flowerImages = null;
		figureImages = null;
		catImage = null;
		ropeImage = null;
		targetImages = null;
		catchImages = null;

		angleImage = null;
		timeImage = null;

		timeBarFill = null;
		timeBarEmpty = null;
		powerFullImage = null;
		powerEmptyImage = null;
		crossImage = null;
		barrelImage = null;

		basketImage1 = null;
		basketImage0 = null;

		trayImage = null;

		System.out.println("image realse...");
	}
}
