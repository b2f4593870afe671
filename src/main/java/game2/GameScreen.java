/*
 * Runs a throwing game as a tick-driven state machine keyed on mode. update advances one tick,
 * handleKey reacts to key presses, and tickTimer counts down the level clock; all three share the
 * sprite, score and timer fields. updateSprite throttles each sprite by its own delay and
 * dispatches on its type, while setState and updateHook carry out the side effects of entering a
 * state. The host must call setHud and assign engine before startGame, because images load through
 * the HUD and key handling reads engine's key codes. Play runs from the intro (mode 9) through
 * loading (8) into rounds where a banana is thrown at the rope sprite, then on to totals, bonus,
 * scrolling transitions, win or loss, reported to the host through exitCode.
 */
package game2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import util.GameUtil;
import sprite.Pose;
import sprite.Sprite;

public final class GameScreen {
    /**
     * Divides the 10000-point clear bonus and multiplies the bonus-round combo. It is reset to 0
     * at loading and at the end of each transition.
     */
    public int throwCount;
    /**
     * Has two roles. During the intro (mode 9) it is the hook sub-step from 1 to 6. From loading
     * on it is the level number, starting at 0 and raised on each clear; it sets the rope's speed,
     * bonus rounds every third level and the final walk at 15.
     */
    public int stage;
    public int score;
    public int bonusCount;
    /**
     * Top-level state read by update, handleKey and tickTimer: 9 intro, 8 loading, 3 and 2 rope
     * moving, 1 aiming, 15 rope hit, 4 scrolling transition, 20 bonus round, 30 and 31 totals, 10
     * and 11 final walk and win, -12 and 12 lose screen and exit.
     */
    public int mode;
    /**
     * Counts ticks during the intro. During play it counts hits starting from 1, so it reads 11
     * after ten hits, which is the value the clear test frame % 11 == 0 looks for.
     */
    public int frame;
    /**
     * Is 1 while running and is set to -1 after fire on the win screen or at the end of the lose
     * screen, for the host to read.
     */
    public int exitCode;
    /**
     * Level clock: 250 per level and 370 for a bonus round. tickTimer lowers it, and mode 20 also
     * lowers it once per update.
     */
    public int timer;
    /**
     * Holds the last steering key: 1 charges power, 2 raises the angle, 3 lowers it. updateSwing
     * applies it on every aiming tick until another key replaces it; only loading clears it to 0.
     */
    public int direction;
    public Sprite banana;
    public Sprite girl;
    public Sprite rope;
    public Sprite hook;
    public GameUtil engine;
    /**
     * Added to velY on every banana step; like velX and velY it is in hundredths of a pixel per
     * step.
     */
    private int gravity = 150;
    /**
     * Added to each horizontal step but never folded into velX, so the horizontal speed stays
     * constant through a flight.
     */
    private int drag = -80;
    private int velX;
    private int velY;
    /**
     * Banana flight phase: 1 flying, 2 past the right or bottom edge with the miss sound still
     * due, 3 finished.
     */
    private int throwState;
    /**
     * Charged in steps of 5 from 0 up to 100, then used and zeroed by handleAction(2).
     */
    int power;
    /**
     * Passed to GameUtil.cos and sin. Once moved from its initial 0, updateSwing keeps it between
     * 3 and 87 in steps of 3.
     */
    int angle;
    private int animCounter;
    /**
     * Rope rounds left in the level. It starts at 10 and drops each time a hit rope leaves the
     * top; the round on which it would reach 0 ends the level.
     */
    public int countdown;
    /**
     * randomRange(5) - 1 gives a start of 0 to 4. loadMap advances it before each use, so bonus
     * maps cycle through m1 to m5 from a random point.
     */
    private int mapIndex = randomRange(5) - 1;
    private Pose currentPose;
    /**
     * While true, tickTimer leaves the clock alone. It is set on loss and on entering totals, and
     * cleared at loading and at the end of a transition.
     */
    private boolean bonusLocked;
    private GameView hud;
    /**
     * Bonus items as a 6 by 6 grid filled by loadMap: 0 and 1 are inactive, while 2 to 13 are live
     * and cycle every tick.
     */
    int[][] grid;
    /**
     * Blocks a second hit on the same rope. setState(2) sets it when a hit resolves, and only
     * setState(1) clears it, once the next rope settles.
     */
    private boolean hitLocked;
    public int bonusAcc;
    public int bonusTime;
    /**
     * Figures for the totals screens. After a clear they hold the throw bonus and the time left;
     * in a bonus round, comboScore is 100 per throw on a collecting tick and roundScore is the
     * points collected.
     */
    public int comboScore;
    public int roundScore;
    public boolean levelCleared;
    /**
     * Grows by 2 per transition update; at 20, after ten updates, the next level begins.
     */
    private int exitTicks;
    /**
     * Selects the background strip to recycle next, from 0 to 8; at 9 scrolling stops.
     */
    int phase;
    /**
     * X positions of five background strips, set 32 apart (0, 32, 64, 96, 128) during loading and
     * moved 2 left per transition update.
     */
    int offsetA;
    int offsetB;
    int offsetC;
    int offsetD;
    int offsetE;

    /**
     * Creates fresh sprites and enters the intro (mode 9, stage 1, frame 1) with exitCode 1. It
     * loads images through hud, so setHud must come first. mode is set to 9 before updateHook(1)
     * so the hook gets the intro placement above the screen centre.
     */
    public final void startGame() {
        this.exitCode = 1;
        this.banana = null;
        this.girl = null;
        this.rope = null;
        this.hook = null;
        this.banana = new Sprite();
        this.girl = new Sprite();
        this.rope = new Sprite();
        this.hook = new Sprite();
        this.mode = 9;
        this.stage = 1;
        this.frame = 1;
        this.bonusAcc = 0;
        this.hud.loadImages();
        this.girl.setX(20);
        this.girl.setY(GameUtil.screenHeight - 40);
        this.girl.setType(2);
        System.out.println("init gy=" + this.girl.getY());
        this.hook.setType(10);
        this.updateHook(1);
        this.banana.setDelay(100);
        this.banana.setFrameCount(3);
        this.banana.setType(1);
        System.gc();
        System.out.println("newGameObject...");
        System.out.println("GameObjectInit...");
    }

    /**
     * Restores the per-level clock to 250 and the round count to 10.
     */
    private void resetLevel() {
        this.timer = 250;
        this.countdown = 10;
    }

    /**
     * Puts the hook in the given state and applies that state's setup. In the intro, states 2 to 5
     * also advance stage, so the hook's own animation drives the intro sequence.
     */
    private void updateHook(int state) {
        this.hook.setState(state);
        switch (state) {
            case 1:
                this.hook.setFrameCount(3);
                this.hook.getMotion().targetY = 0;
                this.hook.getMotion().counter = 1;
                // In play the hook sits beside the current rope: on its left when the rope is past
                // five eighths of the width, otherwise on its right. With width 240 the limit is
                // 150, so rope x 170 puts the hook at 130 and rope x 140 at 185. The rope must
                // therefore be placed before this runs.
                if (this.mode == 9) {
                    this.hook.setX(GameUtil.screenWidth / 2);
                    this.hook.setY(-100);
                    this.hook.setDelay(60);
                    break;
                } else {
                    if (this.rope.getX() > GameUtil.screenWidth / 2 + GameUtil.screenWidth / 8) {
                        this.hook.setX(this.rope.getX() - 40);
                    } else {
                        this.hook.setX(this.rope.getX() + 45);
                    }
                    this.hook.setY(-110);
                    this.hook.setDelay(20);
                    break;
                }
            case 8:
                // After a hit the hook is sent back up toward -110, and updateSprite lifts it 10
                // per step.
                this.hook.getMotion().targetY = -110;
                this.hook.setDelay(30);
                break;
            case 5:
                this.hook.setCounter(0);
                this.stage = 6;
                break;
            case 3:
                this.hook.setDelay(30);
                this.hook.setY(0);
                // targetY acts here as a margin from the bottom: updateSprite lowers the hook
                // until it is within 10 of screenHeight - 48.
                this.hook.getMotion().targetY = 48;
                this.hook.setFrame(0);
                this.hook.setX(GameUtil.screenWidth / 2 - 5);
                this.stage = 4;
                break;
            case 4:
                this.hook.getMotion().targetY = -100;
                this.hook.setDelay(30);
                this.hook.setFrame(0);
                this.hook.setCounter(0);
                this.stage = 5;
                break;
            case 2:
                // Both counters restart so the hold animation in updateSprite counts from zero.
                this.hook.getMotion().counter = 0;
                this.hook.setCounter(0);
                if (this.mode == 9) {
                    this.stage = 3;
                    break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * State 2 launches the banana from (25, -35) relative to the girl, with velocity from power
     * and angle, then zeroes power for the next charge. The y part is negated because screen y
     * grows downward. State 1 parks the banana at the origin.
     */
    public final void handleAction(int state) {
        this.banana.setState(state);
        if (state == 2) {
            this.velX = this.power * GameUtil.cos(this.angle) / 10;
            this.velY = -this.power * GameUtil.sin(this.angle) / 10;
            this.power = 0;
            this.banana.setX(this.girl.getX() + 25);
            this.banana.setY(this.girl.getY() - 35);
            this.throwState = 1;
        } else if (state == 1) {
            this.banana.setX(0);
            this.banana.setY(0);
        }
    }

    /**
     * States 1 and 2 set the girl's animation speed and length and restart at frame 0. In
     * updateSprite, state 2 plays once and then falls back to state 1.
     */
    public final void setGirlState(int state) {
        this.girl.setState(state);
        switch (state) {
            case 0:
            default:
                break;
            case 1:
                this.girl.setDelay(150);
                this.girl.setFrameCount(3);
                this.girl.setFrame(0);
                break;
            case 2:
                this.girl.setDelay(250);
                this.girl.setFrameCount(2);
                this.girl.setFrame(0);
                break;
        }
    }

    /**
     * Starts a new rope above the screen at y -55 with a random frame from 0 to 3 and x from
     * screenWidth / 2 + 1 to screenWidth / 2 + screenWidth / 4. Its resting depth runs from 46 to
     * screenHeight - 145, which needs screenHeight above 190 for a positive bound. The counter of
     * 170 is the patience that rope state 3 uses up before the round is lost.
     */
    private void resetCatPose() {
        this.rope.setFrame(randomRange(4) - 1);
        this.rope.setY(-55);
        this.rope.setX(GameUtil.screenWidth / 2 + randomRange(GameUtil.screenWidth / 4));
        this.rope.getMotion().targetY = 45 + randomRange(GameUtil.screenHeight - 190);
        this.rope.setState(1);
        this.rope.setCounter(170);
        this.rope.setFrameCount(randomRange(2));
    }

    /**
     * Advances one tick for the current mode. Sprites move only when their own delay has passed,
     * through updateSprite.
     */
    public final void update() {
        switch (this.mode) {
            case -12:
                // The lose screen holds for 20 updates before setState(12) asks the host to exit.
                ++this.animCounter;
                if (this.animCounter >= 20) {
                    this.setState(12);
                    this.animCounter = 0;
                }
                break;
            case 1:
                // A thrown banana keeps flying, but the girl, rope and hook stop once the clock
                // reaches 0.
                if (this.banana.getState() == 2) {
                    this.updateSprite(this.banana);
                }
                if (this.timer > 0) {
                    this.updateSprite(this.girl);
                    this.updateSprite(this.rope);
                    this.updateSprite(this.hook);
                }
                // The rope's box shifts down with its frame: (frame / 2) << 3 is 0 for frames 0
                // and 1 and 8 for frames 2 and 3. hitLocked keeps one rope from being scored
                // twice.
                if (!this.hitLocked && this.banana.getState() == 2
                        && GameScreen.overlaps(this.banana.getX() - 8, this.banana.getY(), 8, 8,
                                this.rope.getX() - 5, this.rope.getY() + ((this.rope.getFrame() / 2) << 3), 8, 8)) {
                    this.setState(15);
                }
                // Runs on every tick, so power and angle keep changing while a banana is in
                // flight.
                this.updateSwing();
                break;
            case 2:
            case 3:
                // The rope step can end the round, start the next rope, or lead to a transition,
                // totals or a bonus round. checkRelease then turns a mode 3 entry at level 15 into
                // the final walk.
                this.updateSprite(this.rope);
                this.checkRelease();
                this.updateSprite(this.hook);
                break;
            case 4:
                // Phase 9 freezes both the scrolling and the exit counter, leaving only the girl
                // moving.
                if (this.phase != 9) {
                    // Scroll the five background strips left, recycling each one once it is off screen
                    this.offsetA -= 2;
                    this.offsetB -= 2;
                    this.offsetC -= 2;
                    this.offsetD -= 2;
                    this.offsetE -= 2;
                    // Strips recycle in the order A to E, then A to D. Each one, once 32 pixels
                    // past the left edge, jumps to screenWidth and triggers loadBgTiles. From the
                    // loading offsets at 2 pixels per update, A recycles after 16 updates. phase
                    // is not reset between transitions, so each transition resumes where the last
                    // one stopped.
                    switch (this.phase) {
                        case 0:
                            if (this.offsetA <= -32) {
                                this.phase = 1;
                                this.hud.loadBgTiles();
                                this.offsetA = GameUtil.screenWidth;
                            }
                            break;
                        case 1:
                            if (this.offsetB <= -32) {
                                this.phase = 2;
                                this.hud.loadBgTiles();
                                this.offsetB = GameUtil.screenWidth;
                            }
                            break;
                        case 2:
                            if (this.offsetC <= -32) {
                                this.phase = 3;
                                this.hud.loadBgTiles();
                                this.offsetC = GameUtil.screenWidth;
                            }
                            break;
                        case 3:
                            if (this.offsetD <= -32) {
                                this.phase = 4;
                                this.hud.loadBgTiles();
                                this.offsetD = GameUtil.screenWidth;
                            }
                            break;
                        case 4:
                            if (this.offsetE <= -32) {
                                this.phase = 5;
                                this.hud.loadBgTiles();
                                this.offsetE = GameUtil.screenWidth;
                            }
                            break;
                        case 5:
                            if (this.offsetA <= -32) {
                                this.phase = 6;
                                this.hud.loadBgTiles();
                                this.offsetA = GameUtil.screenWidth;
                            }
                            break;
                        case 6:
                            if (this.offsetB <= -32) {
                                this.phase = 7;
                                this.hud.loadBgTiles();
                                this.offsetB = GameUtil.screenWidth;
                            }
                            break;
                        case 7:
                            if (this.offsetC <= -32) {
                                this.phase = 8;
                                this.hud.loadBgTiles();
                                this.offsetC = GameUtil.screenWidth;
                            }
                            break;
                        case 8:
                            if (this.offsetD <= -32) {
                                this.phase = 9;
                                this.setState(3);
                            }
                            break;
                        default:
                            break;
                    }
                    // Ends the transition after ten updates. It restores the clock, resets
                    // throwCount, swaps the panel digits back from the totals set loaded by
                    // loadLevelImages and unlocks the clock. setState(3) then starts the next rope
                    // and leaves mode at 3.
                    this.exitTicks += 2;
                    if (this.exitTicks >= 20) {
                        this.throwCount = 0;
                        this.timer = 250;
                        this.mode = 2;
                        this.levelCleared = false;
                        this.hud.badgeImage = null;
                        this.hud.winImage = null;
                        this.hud.panelDigits = null;
                        this.hud.panelDigits = new Image[10];
                        for (int i = 0; i < this.hud.panelDigits.length; ++i) {
                            this.hud.panelDigits[i] = GameUtil.loadImage("/panel/" + i);
                        }
                        this.hud.timeBarEmpty = GameUtil.loadImage("/panel/time_bar0");
                        this.bonusLocked = false;
                        System.gc();
                        this.setState(3);
                        this.exitTicks = 0;
                    }
                }
                this.updateSprite(this.girl);
                break;
            case 8:
                // Loading is spread over 25 updates: pose at 5, images at 10, background strips at
                // 20, and the full reset into mode 3 at 25.
                this.animCounter++;
                switch (this.animCounter) {
                    case 5:
                        this.currentPose = null;
                        this.currentPose = new Pose();
                        break;
                    case 10:
                        this.hud.loadImages();
                        break;
                    case 15:
                        break;
                    case 20:
                        this.phase = 0;
                        this.hud.loadBgTiles();
                        this.offsetA = 0;
                        this.offsetB = 32;
                        this.offsetC = 64;
                        this.offsetD = 96;
                        this.offsetE = 128;
                        break;
                    case 25:
                        this.score = 0;
                        this.throwCount = 0;
                        this.bonusAcc = 0;
                        this.bonusTime = 0;
                        this.throwState = 1;
                        this.stage = 0;
                        this.frame = 1;
                        this.animCounter = 0;
                        this.direction = 0;
                        this.handleAction(1);
                        this.setGirlState(1);
                        this.rope.setState(1);
                        this.rope.setType(3);
                        this.rope.setDelay(60);
                        this.resetCatPose();
                        // mode is already past 9 here, so the hook takes its in-play placement
                        // beside the rope that resetCatPose has just placed.
                        this.updateHook(1);
                        this.mode = 3;
                        this.resetLevel();
                        this.timer = 250;
                        this.bonusLocked = false;
                        break;
                    default:
                        break;
                }
                break;
            case 9:
                // Stage 1 waits 60 ticks with start image 1. In stages 2 to 5 the hook drives the
                // sequence and frame stays at 0. Stage 6 loads start image 2 at tick 5 and
                // switches to loading at tick 80.
                switch (this.stage) {
                    case 1:
                        ++this.frame;
                        if (this.frame == 4) {
                            this.hud.loadStartImage(1);
                        }
                        if (this.frame <= 60) break;
                        this.stage = 2;
                        this.frame = 0;
                        break;
                    case 6:
                        ++this.frame;
                        if (this.frame >= 80) {
                            this.mode = 8;
                            break;
                        }
                        if (this.frame != 5) break;
                        this.hud.loadStartImage(2);
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        this.updateSprite(this.hook);
                        break;
                    default:
                        break;
                }
                break;
            case 10:
                this.updateSprite(this.girl);
                break;
            case 15:
                this.updateSprite(this.rope);
                break;
            case 20: {
                // The bonus clock drops here on every update, in addition to tickTimer. tickTimer
                // never causes a loss in mode 20, so this count runs down to -1 and then opens
                // totals mode 31.
                --this.timer;
                if (this.timer >= 0) {
                    if (this.banana.getState() == 2) {
                        this.updateSprite(this.banana);
                    }
                    this.updateSprite(this.girl);
                    this.updateSwing();
                } else {
                    this.setState(31);
                }
                // Bonus round: collect the grid items hit by the thrown banana
                int left = this.girl.getX() + 30;
                boolean hit = false;
                // Cells are tested 12 pixels apart, starting 30 pixels right of the girl and 35
                // from the top. A hit sets the cell to 0, and the increment below turns that into
                // 1, which the <= 1 test skips for the rest of the round. Live cells count up and
                // wrap from 14 back to 2; for example 13 becomes 2.
                for (int i = 0; i < this.grid.length; ++i) {
                    for (int j = 0; j < this.grid[i].length; ++j) {
                        if (this.grid[i][j] <= 1) continue;
                        if (GameScreen.overlaps(this.banana.getX(), this.banana.getY() + 5, 10, 10, left + j * 12 - 5, 35 + i * 12, 10, 10)) {
                            this.grid[i][j] = 0;
                            this.score += 10;
                            this.roundScore += 10;
                            hit = true;
                        }
                        this.grid[i][j]++;
                        if (this.grid[i][j] < 14) continue;
                        this.grid[i][j] = 2;
                    }
                }
                if (!hit) break;
                // On any tick with a collection the combo becomes 100 per throw, so 7 throws give
                // 700.
                this.comboScore = 100 * this.throwCount;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Power stops at 100: from 95 it rises to 100 and stays there. The angle stops at 87, because
     * 87 + 3 is not below 90, and at 3 going down.
     */
    private void updateSwing() {
        if (this.direction == 1) {
            if (this.power < 100) {
                this.power += 5;
            }
        } else if (this.direction == 2) {
            if (this.angle + 3 < 90) {
                this.angle += 3;
            }
        } else if (this.direction == 3 && this.angle - 3 > 0) {
            this.angle -= 3;
        }
    }

    /**
     * At level 15 no next rope appears; mode 10 walks the girl off the screen instead.
     */
    private void checkRelease() {
        if (this.stage == 15 && this.mode == 3) {
            this.mode = 10;
            this.girl.setDelay(100);
        }
    }

    /**
     * Runs a sprite only when at least its delay in milliseconds has passed since its last run,
     * then stamps the time, so a delay changed by a handler applies from the next check. The
     * sprite's type picks the behaviour: 1 banana, 2 girl, 3 rope, 10 hook.
     */
    private void updateSprite(Sprite sprite) {
        if (System.currentTimeMillis() - sprite.getLastTime() >= sprite.getDelay()) {
            int current = sprite.getFrame();
            switch (sprite.getType()) {
                case 1:
                    // The banana's frame cycles modulo frameCount, so frameCount must not be zero.
                    sprite.setFrame((current + 1) % sprite.getFrameCount());
                    switch (this.throwState) {
                        case 1: {
                            if (this.banana.getX() > GameUtil.screenWidth || this.banana.getY() > GameUtil.screenHeight) {
                                this.throwState = 2;
                            }
                            // Velocities are kept in hundredths of a pixel per step
                            int nextVelY = this.velY + this.gravity;
                            // Half the gravity is added so each step moves by the average of the
                            // old and new speeds. With velY -1000, stepY is -925 and y moves by
                            // -9, because integer division truncates toward zero; velY then
                            // becomes -850. With velX 500, stepX is 420 and x moves by 4.
                            int stepY = this.velY + this.gravity / 2;
                            this.velY = nextVelY;
                            this.banana.setY(this.banana.getY() + stepY / 100);
                            int stepX = this.velX + this.drag;
                            this.banana.setX(this.banana.getX() + stepX / 100);
                            break;
                        }
                        // The miss sound plays once. State 3 then stops the physics, and the
                        // banana stays where it left the screen.
                        case 2:
                            this.engine.playMiss();
                            this.throwState = 3;
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    // During a transition the girl steps 3 pixels toward the height chosen by
                    // setState(4) and holds frame 0.
                    if (this.mode == 4) {
                        if (this.girl.getY() > this.girl.getMotion().targetY) {
                            this.girl.setY(this.girl.getY() - 3);
                        } else if (this.girl.getY() < this.girl.getMotion().targetY) {
                            this.girl.setY(this.girl.getY() + 3);
                        }
                        if (this.girl.getFrame() == 0) break;
                        this.girl.setFrame(0);
                        break;
                    }
                    // On the final walk the girl moves 3 right per step with y nudged into 70 to
                    // 75. Within 35 pixels of the right edge, mode 11 shows the win image.
                    if (this.mode == 10) {
                        System.out.println("gx=" + this.girl.getX());
                        if (this.girl.getX() < GameUtil.screenWidth - 35) {
                            this.girl.setX(this.girl.getX() + 3);
                            if (this.girl.getY() < 70) {
                                this.girl.setY(this.girl.getY() + 2);
                            } else if (this.girl.getY() > 75) {
                                this.girl.setY(this.girl.getY() - 2);
                            }
                        } else {
                            this.mode = 11;
                            this.hud.loadWinImage();
                        }
                    } else if (sprite.getState() == 2) {
                        if (current + 1 >= sprite.getFrameCount()) {
                            sprite.setState(1);
                        } else {
                            sprite.setFrame(current + 1);
                        }
                    }
                    break;
                case 3:
                    // The rope falls 8 per step until it passes targetY, then swings 8 around it.
                    // With the motion counter starting at 0 (setState(3) resets it), the first
                    // upward step sets it to 2, and the third step counted from that one settles
                    // into aiming through setState(1).
                    if (this.rope.getState() == 1) {
                        if (this.rope.getY() > this.rope.getMotion().targetY) {
                            this.rope.setY(this.rope.getY() - 8);
                            if (this.rope.getMotion().counter <= 0) {
                                this.rope.getMotion().counter = 2;
                            }
                        } else if (this.rope.getY() <= this.rope.getMotion().targetY) {
                            this.rope.setY(this.rope.getY() + 8);
                        }
                        if (this.rope.getMotion().counter >= 2 && this.rope.getMotion().counter++ >= 4) {
                            this.setState(1);
                        }
                        break;
                    }
                    if (this.rope.getState() == 2) {
                        // The rope rises 8 per step until the next step would pass -60. With
                        // rounds left, setState(3) starts a new rope. On the last round with frame
                        // 11 the level scores and shows totals (mode 30). When a key returns to
                        // mode 2, this branch runs again with frame 1 and calls setState(20) on
                        // non-zero multiples of 3 other than 15, otherwise setState(4).
                        nextRound: {
                            if (this.rope.getY() - 8 > -60) {
                                this.rope.setY(this.rope.getY() - 8);
                                break;
                            }
                            if (this.countdown - 1 <= 0) {
                                if (this.frame % 11 == 0) {
                                    ++this.stage;
                                    this.frame = 1;
                                    // With 120 ticks left and 20 throws, the score gains 120 +
                                    // 10000 / 20 = 620.
                                    this.score = this.score + this.timer + 10000 / this.throwCount;
                                    this.bonusTime += this.timer;
                                    this.bonusAcc += 10000 / this.throwCount;
                                    this.comboScore = 10000 / this.throwCount;
                                    this.roundScore = this.timer;
                                    this.mode = 30;
                                    this.loadLevelImages();
                                    this.levelCleared = true;
                                }
                                if (this.mode == 30) break;
                                if (this.stage % 3 != 0 || this.stage == 0 || this.stage == 15 || this.mode == 20) break nextRound;
                                this.setState(20);
                                break;
                            }
                            --this.countdown;
                            this.setState(3);
                            break;
                        }
                        this.setState(4);
                        break;
                    }
                    if (this.rope.getState() == 3) {
                        // Patience drains by stage / 4 + 1 per step, from 1 at levels 0 to 3 up to
                        // 4 at levels 12 to 15. Starting at 170 with a step of 4, the 43rd step
                        // finds too little left and setState(-12) loses.
                        int step = this.stage / 4 + 1;
                        if (this.rope.getCounter() - step > 0) {
                            this.rope.setCounter(this.rope.getCounter() - step);
                        } else {
                            this.setState(-12);
                        }
                    } else if (this.rope.getState() == 15) {
                        // Counters 1 to 4 move the rope +5, -5, +5, -5, back to its starting
                        // height, and the fifth step resolves the hit through setState(2).
                        this.rope.setCounter(this.rope.getCounter() + 1);
                        if (this.rope.getCounter() < 5) {
                            int shake = this.rope.getCounter() % 2 == 0 ? -1 : 1;
                            this.rope.setY(this.rope.getY() + shake * 5);
                        } else {
                            this.setState(2);
                        }
                    }
                    break;
                case 10:
                    // The hook approaches y 0 in steps of 5, then bobs between -5 and 0. Its
                    // counter starts at 1 and increments only at 0, so the third visit to 0 calls
                    // updateHook(2).
                    if (this.hook.getState() == 1) {
                        if (this.hook.getY() < 0) {
                            this.hook.setY(this.hook.getY() + 5);
                        } else if (this.hook.getY() >= 0) {
                            this.hook.setY(this.hook.getY() - 5);
                        }
                        if (this.hook.getY() >= 0 && this.hook.getMotion().counter++ > 2) {
                            this.updateHook(2);
                        }
                        break;
                    }
                    if (this.hook.getState() == 2) {
                        // In the intro the hook animates for 10 steps before descending through
                        // updateHook(3).
                        if (this.mode == 9) {
                            if (current + 1 >= sprite.getFrameCount()) {
                                sprite.setFrame(0);
                            } else {
                                sprite.setFrame(current + 1);
                            }
                            if (this.hook.getCounter() < 10) {
                                this.hook.setCounter(this.hook.getCounter() + 1);
                                break;
                            }
                            this.updateHook(3);
                            break;
                        }
                        // While aiming, the counter runs a 41-step cycle: the hook animates while
                        // the counter is 1 to 9, holds from 10 to 40, and resets at 41.
                        if (this.mode != 1) break;
                        this.hook.setCounter(this.hook.getCounter() + 1);
                        if (this.hook.getCounter() < 10) {
                            if (current + 1 >= sprite.getFrameCount()) {
                                sprite.setFrame(0);
                                break;
                            }
                            sprite.setFrame(current + 1);
                            break;
                        }
                        if (this.hook.getCounter() <= 40) break;
                        this.hook.setCounter(0);
                        break;
                    }
                    // The hook drops 10 per step until the next step would pass the bottom margin.
                    // It then shows frames 1 and 2 on slower steps (delay 60) before rising.
                    if (this.hook.getState() == 3) {
                        if (this.hook.getY() + 10 < GameUtil.screenHeight - this.hook.getMotion().targetY) {
                            this.hook.setY(this.hook.getY() + 10);
                            break;
                        }
                        if (this.hook.getFrame() == 0) {
                            this.hook.setDelay(60);
                            this.hook.setFrame(1);
                            break;
                        }
                        if (this.hook.getFrame() == 1) {
                            this.hook.setFrame(2);
                            break;
                        }
                        if (this.hook.getFrame() != 2) break;
                        this.updateHook(4);
                        break;
                    }
                    // The hook rises 10 per step until the next step would pass targetY, then
                    // updateHook(5) closes the intro at stage 6.
                    if (this.hook.getState() == 4) {
                        if (this.hook.getY() - 10 > this.hook.getMotion().targetY) {
                            this.hook.setY(this.hook.getY() - 10);
                        } else {
                            this.updateHook(5);
                        }
                        if (this.hook.getFrame() == 0) {
                            this.hook.setFrame(1);
                            break;
                        }
                        if (this.hook.getFrame() != 1) break;
                        this.hook.setFrame(2);
                        break;
                    }
                    if (this.hook.getState() != 8 || this.hook.getY() - 10 <= this.hook.getMotion().targetY) break;
                    this.hook.setY(this.hook.getY() - 10);
                    break;
                default:
                    break;
            }
            sprite.setLastTime(System.currentTimeMillis());
        }
    }

    /**
     * Sets mode and runs that state's entry actions. Several cases also change the rope, hook and
     * banana states that the next update acts on.
     */
    private void setState(int state) {
        this.mode = state;
        switch (state) {
            default:
                break;
            case -12:
                this.mode = -12;
                this.hud.winImage = null;
                this.hud.winImage = GameUtil.loadImage("/go_lose");
                this.animCounter = 0;
                break;
            case 12:
                this.exitCode = -1;
                this.mode = 12;
                break;
            case 2:
                // Scores 100, counts the hit in frame, sends the hook up and parks the banana so
                // the next throw starts fresh.
                this.hitLocked = true;
                this.rope.setState(2);
                this.rope.setDelay(60);
                this.banana.setState(3);
                this.score += 100;
                ++this.frame;
                this.updateHook(8);
                this.handleAction(1);
                this.girl.setState(1);
                break;
            case 1:
                this.hitLocked = false;
                this.rope.setState(3);
                this.rope.setDelay(250);
                break;
            case 3:
                // resetCatPose must come before updateHook(1), which reads the new rope's x.
                // Zeroing the motion counter lets the rope's settle test start from 0.
                this.resetCatPose();
                this.updateHook(1);
                this.rope.setDelay(60);
                this.rope.getMotion().counter = 0;
                System.out.println("level=" + this.stage);
                this.checkRelease();
                break;
            case 4:
                // currentPose is first created at loading tick 5, which comes before any
                // transition. The girl's target height is 56 to 120.
                this.currentPose.counter = 0;
                this.resetLevel();
                this.girl.getMotion().targetY = 55 + randomRange(65);
                System.out.println("girl_y=" + this.girl.getMotion().targetY);
                this.girl.setDelay(80);
                this.girl.setFrame(0);
                this.handleAction(1);
                this.hud.releaseBonusImages();
                break;
            case 15:
                this.rope.setState(15);
                this.rope.setCounter(0);
                this.rope.setDelay(30);
                break;
            case 30:
            case 31:
                this.loadLevelImages();
                // The clock stays locked on both totals screens until a transition ends.
                this.bonusLocked = true;
                break;
            case 20:
                // Sets a 370-tick bonus clock, loads the next map and switches the HUD overlays to
                // the bonus images.
                this.timer = 370;
                this.hud.loadBonusImages();
                this.loadMap();
                this.hud.winImage = null;
                this.hud.badgeImage = null;
                this.hud.timeBarEmpty = null;
                this.hud.winImage = GameUtil.loadImage("/level/bonus_round");
                this.hud.badgeImage = GameUtil.loadImage("/bonus");
                this.hud.timeBarEmpty = GameUtil.loadImage("/panel/time_bar0");
                this.comboScore = 0;
                this.roundScore = 0;
                System.out.println("bonus...");
                break;
        }
    }

    /**
     * Swaps the HUD digit set and overlays to the totals images. The end of a transition restores
     * the /panel/ digits.
     */
    private void loadLevelImages() {
        this.hud.winImage = null;
        this.hud.badgeImage = null;
        this.hud.timeBarEmpty = null;
        this.hud.panelDigits = null;
        this.hud.panelDigits = new Image[10];
        for (int i = 0; i < this.hud.panelDigits.length; ++i) {
            this.hud.panelDigits[i] = GameUtil.loadImage("/level/" + i);
        }
        this.hud.badgeImage = GameUtil.loadImage("/total_Score");
        this.hud.winImage = GameUtil.loadImage("/mbg");
        this.hud.timeBarEmpty = GameUtil.loadImage("/level/level");
        System.gc();
    }

    // Axis-aligned rectangle intersection test, edges touching count as overlap
    private static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return y2 + h2 >= y1 && y2 <= y1 + h1 && x2 + w2 >= x1 && x2 <= x1 + w1;
    }

    /**
     * Reacts to presses only, so a steering direction persists until another key is pressed. In
     * mode 30 any key returns to mode 2, where the rope branch then chooses between a bonus round
     * and a transition.
     */
    public final void handleKey(int key) {
        if (this.mode == 1 || this.mode == 20) {
            if (key == this.engine.keyUp || key == this.engine.keyUpAlt || key == this.engine.keyDown || key == this.engine.keyDownAlt) {
                return;
            }
            if (key == this.engine.keyLeft || key == this.engine.keyLeftAlt) {
                this.direction = 2;
                return;
            }
            if (key == this.engine.keyRight || key == this.engine.keyRightAlt) {
                this.direction = 3;
                return;
            }
            if (key == this.engine.keyFire || key == this.engine.keyFireAlt) {
                this.direction = 1;
                return;
            }
        } else if (this.mode == 9) {
            if (key == this.engine.keySoftLeft || key == this.engine.keySoftRight) {
                this.mode = 8;
                return;
            }
        } else if (this.mode == 11) {
            if (key == this.engine.keyFire || key == this.engine.keyFireAlt) {
                this.exitCode = -1;
                return;
            }
        } else if (this.mode == 30) {
            this.mode = 2;
            return;
        } else if (this.mode == 31 && (key == this.engine.keyFire || key == this.engine.keyFireAlt)) {
            this.setState(4);
        }
    }

    /**
     * Replaces grid with a fresh 6 by 6 array and advances mapIndex before reading. Rows fill left
     * to right with each accepted character's value minus '0', and a skipped zero is not stored,
     * so the next digit takes its place. A missing resource makes getResourceAsStream return null,
     * and the read throws into the catch, leaving the grid empty. More than 36 accepted characters
     * run past row 5 and stop there, keeping the cells already filled.
     */
    private void loadMap() {
        this.grid = null;
        this.grid = new int[6][6];
        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            this.mapIndex = (this.mapIndex + 1) % 5;
            System.out.println("map=" + this.mapIndex);
            String path = "/map/m" + (this.mapIndex + 1) + ".txt";
            inputStream = this.getClass().getResourceAsStream(path);
            int read;
            while ((read = inputStream.read()) != -1) {
                byteArrayOutputStream.write(read);
            }
            byte[] bytes = byteArrayOutputStream.toByteArray();
            int row = 0;
            int column = 0;
            // Cells are single digits, six per row; commas, newlines and values below 1 are skipped
            for (int i = 0; i < bytes.length; ++i) {
                if (bytes[i] == ',' || bytes[i] == '\n') continue;
                int cell = (char) bytes[i] - 48;
                if (cell < 1) continue;
                this.grid[row][column] = cell;
                if (++column % 6 != 0) continue;
                ++row;
                column = 0;
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Returns a value from 1 to bound inclusive; masking the sign bit keeps the remainder
     * non-negative, and bound must be positive. For example, bound 4 gives 1 to 4, which
     * resetCatPose turns into a frame from 0 to 3.
     */
    private static int randomRange(int bound) {
        return 1 + (GameUtil.random.nextInt() & Integer.MAX_VALUE) % bound;
    }

    /**
     * Lowers the clock by one per active call, except when locked or on the totals, transition and
     * lose screens. Reaching 0 outside the bonus and totals modes loses through setState(-12) and
     * locks the clock. In a bonus round the clock stops here at 0 and update finishes the count.
     */
    public final void tickTimer(boolean active) {
        if (this.timer > 0 && active && !this.bonusLocked && this.mode != 30 && this.mode != 31 && this.mode != 4 && this.mode != -12) {
            --this.timer;
            if (this.timer == 0 && this.mode != 20 && this.mode != 30 && this.mode != 31) {
                this.setState(-12);
                this.bonusLocked = true;
            }
        }
    }

    /**
     * Must be called before startGame, which loads images through this HUD.
     */
    public final void setHud(GameView hud) {
        this.hud = hud;
    }
}
