/*
 * Plays rounds in the headless emulator and checks GameScreen's modes and counters. Tests write
 * level fields directly to jump ahead: stage and countdown to reach a stage's last monkey, the
 * timer to end a round, the rope's counter to empty the hit window. waitFor polls because the game
 * advances on the timer's repaints, not in the test thread.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import game2.GameScreen;

public class PlayTest {
    /** Plays the tenth monkey of a round at the given stage, up to the cleared panel. */
    private static GameScreen clearStage(Phone phone, int stage) throws Exception {
        GameScreen level = phone.level();
        level.stage = stage;
        level.frame = 10;
        // With a countdown of 1, a single hit clears the stage; the stage set above decides what
        // follows the cleared panel.
        level.countdown = 1;
        // Fails when no angle and power in the simulated flight reach the monkey.
        assertTrue(phone.throwAtMonkey());
        phone.waitFor("the cleared panel", () -> level.mode == 30);
        return level;
    }

    @Test
    public void newGameShowsTheStoryAndTheIntroSceneWhichSkipsToTheFirstRound() throws Exception {
        Phone phone = Phone.atMenu();
        phone.tap(Phone.FIRE);
        assertTrue(phone.dismissHint().startsWith("Those pesky"));
        phone.waitFor("the intro screen", () -> phone.canvas.state == GameCanvas.ID_INTRO);
        phone.tap(Phone.FIRE);
        GameScreen level = phone.level();
        // Waiting for the scene's stage 2 shows it advances by itself before the skip.
        phone.waitFor("the scene's second shot", () -> level.mode == 9 && level.stage == 2);
        phone.tap(Phone.SOFT_RIGHT);
        phone.waitFor("loading", () -> level.mode == 8);
        phone.waitFor("the first round", () -> level.mode == 1);
        assertEquals(0, level.stage);
        assertEquals(10, level.countdown);
    }

    @Test
    public void aHitScoresAndAMissSoundsWhileTheTimerRuns() throws Exception {
        Phone phone = Phone.inRound();
        GameScreen level = phone.level();
        assertTrue(phone.throwAtMonkey());
        phone.waitFor("the hit", () -> level.score == 100);
        phone.waitFor("the next monkey", () -> level.mode == 1);
        // One hit takes the countdown from 10 to 9 and counts one throw.
        assertEquals(9, level.countdown);
        assertEquals(1, level.throwCount);

        // Nearly straight up at 87 degrees, the banana misses and the throw ends in state 3.
        phone.hold(Phone.AIM_UP, "angle", 87, true);
        phone.tap(Phone.FIRE);
        phone.waitFor("the miss sound", () -> phone.field("throwState") == 3);
        assertEquals(100, level.score);
        phone.waitFor("the timer", () -> level.timer < 250);
    }

    @Test
    public void theTenthMonkeyClearsTheRoundAndAnyKeyScrollsOn() throws Exception {
        Phone phone = Phone.inRound();
        GameScreen level = clearStage(phone, 0);
        assertEquals(1, level.stage);
        // The score after a clear is the hit's 100, the round score and a 10000 bonus.
        assertEquals(100 + level.roundScore + 10000, level.score);
        phone.tap('0');
        phone.waitFor("the scroll", () -> level.mode == 4);
        phone.waitFor("the next round", () -> level.mode == 1);
        assertEquals(-20, phone.field("offsetA"));
        assertEquals(10, level.countdown);
    }

    @Test
    public void everyThirdStageLeadsToTheBonusRound() throws Exception {
        Phone phone = Phone.inRound();
        // Clearing stage index 2, the third stage, leads to the bonus round, mode 20.
        GameScreen level = clearStage(phone, 2);
        phone.tap('0');
        phone.waitFor("the bonus round", () -> level.mode == 20);
        phone.waitFor("the grid", () -> level.timer < 340);
        phone.hold(Phone.AIM_UP, "angle", 45, true);
        // Up to five throws, each aimed six degrees higher and charged to power 70, stop at the
        // first that scores.
        for (int i = 0; i < 5 && level.roundScore == 0; i++) {
            phone.hold(Phone.AIM_UP, "angle", phone.field("angle") + 6, true);
            phone.hold(Phone.FIRE, "power", 70, true);
            phone.waitFor("the banana to land", () -> phone.field("throwState") == 3 || level.roundScore > 0);
        }
        assertTrue(level.roundScore > 0);
        level.timer = 1;
        phone.waitFor("the bonus panel", () -> level.mode == 31);
        phone.tap(Phone.FIRE);
        phone.waitFor("the next round", () -> level.mode == 1);
        assertEquals(3, level.stage);
    }

    @Test
    public void clearingStage15WalksOffToTheWinPicture() throws Exception {
        Phone phone = Phone.inRound();
        // Stage index 14 is the fifteenth; clearing it leads to the walk-off, mode 10, then the
        // win picture, mode 11.
        GameScreen level = clearStage(phone, 14);
        phone.tap('0');
        phone.waitFor("the walk-off", () -> level.mode == 10);
        phone.waitFor("the win picture", () -> level.mode == 11 && phone.canvas.board.winImage != null);
        phone.tap(Phone.FIRE);
        phone.waitFor("the results", () -> phone.canvas.state == GameCanvas.ID_ST_LEVEL_PASSED);
    }

    @Test
    public void anEmptyHitWindowLoses() throws Exception {
        Phone phone = Phone.inRound();
        GameScreen level = phone.level();
        // A counter of 1 leaves the rope's hit window about to run out, which loses the game.
        level.rope.setCounter(1);
        phone.waitFor("the lose picture", () -> level.mode == -12);
        phone.waitFor("the results", () -> phone.canvas.state == GameCanvas.ID_ST_LEVEL_PASSED);
    }

    @Test
    public void pauseFreezesTheGameAndTheMenuKeyOpensTheInGameMenu() throws Exception {
        Phone phone = Phone.inRound();
        GameScreen level = phone.level();
        phone.tap(Phone.SOFT_RIGHT);
        phone.waitFor("the pause", () -> phone.canvas.paused);
        int window = level.rope.getCounter();
        // The hit window must not count down while paused, and must drop again after resuming.
        Thread.sleep(600);
        assertEquals(window, level.rope.getCounter());
        phone.tap(Phone.SOFT_RIGHT);
        phone.waitFor("the game again", () -> level.rope.getCounter() < window);

        phone.tap(Phone.MENU);
        phone.waitFor("the in-game menu", () -> phone.canvas.state == GameCanvas.ID_ST_MENU);
        assertEquals(99, phone.canvas.menu.screen);
        phone.tap(Phone.FIRE);
        phone.waitFor("the game again", () -> phone.canvas.state == GameCanvas.ID_ST_GAME);
        assertFalse(phone.canvas.paused);

        phone.tap(Phone.MENU);
        phone.tap(Phone.DOWN);
        phone.tap(Phone.FIRE);
        phone.waitFor("the main menu", () -> phone.canvas.menu.screen == 0);
        assertNotNull(phone.canvas.background);
    }

    @Test
    public void theResultsScreenLeadsToTheSubmitMenu() throws Exception {
        Phone phone = Phone.inRound();
        GameScreen level = phone.level();
        // The score must reach the canvas as levelScore, the value ScoreFetcher submits.
        level.score = 1200;
        level.timer = 1;
        phone.waitFor("the results", () -> phone.canvas.state == GameCanvas.ID_ST_LEVEL_PASSED);
        phone.tap(Phone.FIRE);
        phone.waitFor("the submit menu", () -> phone.canvas.state == GameCanvas.ID_ST_MENU);
        assertEquals(7, phone.canvas.menu.screen);
        assertEquals(1200, phone.canvas.levelScore);
    }
}
