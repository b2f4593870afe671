/*
 * Runs the game's screens as a state machine on the `state` field, with `paint` and `keyPressed`
 * each switching on it so every screen pairs a drawing branch with a key branch. The constructor
 * links a GameScreen to its GameView and schedules a RepaintTask on a Timer every 60 ms. The
 * shared `frame` counter drives the title loading bar, the intro hold and the loading dots, and is
 * reset on most transitions. The flow runs from title screen to info image, then the menu, then
 * play, with the scorecard fetched by a ScoreFetcher thread while `drawLoading` polls for it.
 */
package game;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import util.GameUtil;
import game2.GameScreen;
import game2.GameView;

public final class GameCanvas extends Canvas

                                                     {
    public GameMIDlet midlet;
    /**
     * Tick counter advanced inside `paint`; each state reads it differently, so it is zeroed when
     * a state that depends on it begins.
     */
    int frame;


    /**
     * Screen ids matched by both `paint` and `keyPressed`; a value with no case in one of them
     * simply draws nothing or ignores keys.
     */
    static final int ID_MAIN_LOGO = -10;
    static final int ID_SCORECARD_SCREEN = -4;
    static final int ID_INTRO = -3;
    static final int ID_TITLE_SCREEN = -1;
   static final int ID_ST_INFO = 0;
   static final int ID_ST_MENU = 1;
   static final int ID_ST_GAME = 3;
   static final int ID_ST_LOAD_GAME = 8;
   static final int ID_ST_LEVEL_PASSED = 11;
   static final int ID_ST_SELECT_COUNTRY = 10;
   static final int ID_ST_LOADING_SCORE_CARD=12;


    int state;
    /**
     * Written by `showHint` from its `param` and by the level-passed confirm key from
     * `level.score`.
     */
    int levelScore;
    MenuScene menu;
    /**
     * Loaded when the info screen is confirmed and dropped in `startGame`; read only by
     * `drawBackground`.
     */
    Image background;
    ScorecardScreen scorecard;
    CountrySelector countrySelector;
    GameUtil engine;

    private PauseMenu pauseMenu;



    GameScreen level;
    GameView board;

    boolean paused;

    private RepaintTask repaintTask;

    /**
     * Wires the level and its view both ways: the level gets the engine and uses the board as its
     * HUD, while the board wraps the level. The timer starts after 1 ms and repeats every 60 ms,
     * and nothing here cancels it.
     */
    public GameCanvas(final GameMIDlet midlet, GameUtil engine) {
        this.midlet = midlet;
        this.engine = engine;
        level = new GameScreen();
        level.engine = engine;
        board = new GameView(level);
        level.setHud(board);
        state = ID_TITLE_SCREEN;
        board.winImage = GameUtil.loadImage("/l_s60");
        repaintTask = new RepaintTask(this);
        new Timer().schedule(repaintTask, 1, 60);


    }



 /**
  * Resets the per-game counters and reuses one PauseMenu across games, creating it only on the
  * first call and otherwise calling `reset`.
  */
 final void startGame()
    {
            frame = 0;
            state = ID_ST_GAME;
            paused = false;
            levelScore = 0;

            if (pauseMenu == null) {
                pauseMenu = new PauseMenu(this);
            } else {
                pauseMenu.reset();
            }

            background = null;
    }
    /**
     * Shows popup text only while the menu is up; `action` picks the text, and unmatched actions
     * show nothing. Action 7 passes a fixed 20 instead of `hintCount`. `levelScore` takes `param`
     * in every state, even when no popup is shown.
     */
    final void showHint(int action, int param, int hintCount)
    {
        switch(state)
        {
            case ID_ST_MENU:
            {
                switch(action)
                {
                    case 5:
                    {
                            GameUtil.popUp.show("Did you know that Puffer is a fatal delicacy? Now experience the same heart pounding but  yet deliciously prepared menu of games  @www.puffergames.example. What r u waiting  for? Get Hooked!", hintCount);
                             break;

                    }
                    case 10:
                    {
                        GameUtil.popUp.show("Those pesky monkey's have kidnapped Baby Cat and demand bananas in return. Help Ana toss bananas into the barrels rescue Baby Cat from their clutches", hintCount);
                        break;
                    }
                    case 4:
                    {
                        GameUtil.popUp.show("Retrieval of Global Scorecard depends on carrier network and handset compatibility", hintCount);
                        break;
                    }
                    case 7:
                    {
                        GameUtil.popUp.show("Submit your score to compete with gamers all around the globe. (This feature will depend on carrier networks and handset compatibility)", 20);
                        break;
                    }
                    case 21:
                    {
                        GameUtil.popUp.show("Use 4 & 6 on your mobile keypad to aim and keep 5 pressed to increase power. Release 5 to toss the bananas. Watch out for the time, each banana will only be there for a limited amount of time. If the time runs out, its game over for you.", hintCount);
                        System.out.println("instricoution...");
                        break;
                    }
                }
                break;
            }


        }

        levelScore = param;
    }


    public final void paint(Graphics g) {

        switch(state)
        {

            case ID_INTRO:
            {
                g.setColor(0x0);
                g.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                frame += 1;
                // Hold on the last frame
                switch(frame)
                {
                    case 21:
                    {
                        frame--;
                        break;
                    }
                }
                break;
            }



            case ID_ST_INFO:

             g.drawImage(board.winImage, 0, 0, Graphics.TOP|Graphics.LEFT);
                 break;

            case ID_TITLE_SCREEN:
                g.setColor(0xffffff);
                g.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                g.drawImage(board.winImage, GameUtil.screenWidth/2, GameUtil.screenHeight/2, Graphics.HCENTER|Graphics.VCENTER);

                // Worked trace of `frame` per paint: from 5 to 10 it rises by 1; from 11 to 15 by
                // 2; from 16 to 60 by 1, because the +1 and -1 cancel; from 61 to 90 by 2; after
                // 90 by 1. Since the doubling ends at 90, `frame` passes through 106 exactly,
                // which the switch below needs. The red bar is `frame-5` wide, reaching the full
                // 100 px at frame 105.
                frame += 1;
                if(frame < 105)
                {
                    g.setColor(0, 0, 0);
                    g.fillRect((GameUtil.screenWidth-100)/2, GameUtil.screenHeight-20, 100, 6);
                }

                // Loading bar: normal speed, then faster, then normal again
                if(frame <= 105 && frame>=5 )
                {
                    if(frame >10 && frame <= 90)
                    {
                        frame += 1;
                    }
                    if(frame > 15 && frame <= 60)
                    {
                        frame -= 1;
                    }
                    g.setColor(0xff0000);
                    g.fillRect((GameUtil.screenWidth-100)/2, GameUtil.screenHeight-20, frame-5, 6);
                }

                switch(frame)
                {
                    case 106:
                    {
                        // Swaps the title image for the info image, then runs the engine startup
                        // steps in a fixed order: startup, set mode 1, load the data, apply it,
                        // finish.
                        state = ID_ST_INFO;
                        frame = 0;
                        board.winImage = null;
                        board.winImage = GameUtil.loadImage("/it");
                        engine.startup();
                        engine.startupMode = 1;
                        engine.loadStartupData();
                        engine.applyStartupData();
                        engine.finishStartup();

                        break;
                    }
                }
                break;

            case ID_ST_MENU:
                menu.paint(g);
                break;

            case ID_ST_GAME:
            {
                // While not paused, the pause menu object draws and advances the game each tick.
                // When paused, only a black box with the label is drawn over the last frame.
                if(!paused)
                {
                    pauseMenu.paint(g);
                    pauseMenu.update();
                }
                else
                {
                    g.setColor(0x0);
                    g.fillRect((GameUtil.screenWidth-100)/2, GameUtil.screenHeight/2-20, 100, 20);
                    TextRenderer.drawText(g, "- PAUSE -", GameUtil.screenWidth/2, (GameUtil.screenHeight/2)-15, GameUtil.labelColor);
                }
                break;
            }

            case ID_SCORECARD_SCREEN:
            {
                drawBackground(g);
                scorecard.paint(g);
            }
            break;

            case ID_ST_SELECT_COUNTRY:
            {
                drawBackground(g);
                countrySelector.paint(g);
            }
            break;
            case ID_ST_LOAD_GAME:
            {
                drawBackground(g);
            }
            break;

            case ID_ST_LEVEL_PASSED:
            {
                g.setColor(0);
                g.fillRect(0,0,GameUtil.screenWidth, GameUtil.screenHeight);
                drawBackground(g);
                TextRenderer.drawText(g, "Bonus:", GameUtil.screenWidth/2, 55, GameUtil.labelColor);
                TextRenderer.drawText(g, "Accuracy Bonus:", GameUtil.screenWidth/2, 70, GameUtil.labelColor);
                // Only mode 11 shows real bonuses; `bonusAcc/10` is integer division, so 57 shows
                // as 5.
                if(level.mode == 11)
                {
                    TextRenderer.drawText(g,"" +level.bonusTime, (GameUtil.screenWidth/2)+32, 55, GameUtil.textColor);
                    TextRenderer.drawText(g,"" +level.bonusAcc/10, (GameUtil.screenWidth/2)+45, 70, GameUtil.textColor);
                }
                else
                {
                    TextRenderer.drawText(g,"" +0, (GameUtil.screenWidth/2)+22, 55, GameUtil.textColor);
                    TextRenderer.drawText(g,"" +0, (GameUtil.screenWidth/2)+45, 70, GameUtil.textColor);
                }
                g.drawImage(board.badgeImage, GameUtil.screenWidth/2, 90, Graphics.TOP|Graphics.HCENTER);

                board.drawNumber(g, board.panelDigits, GameUtil.screenWidth/2, 120, level.score, 8, 1);
                TextRenderer.drawText(g, "Score:", (GameUtil.screenWidth/2), 40 , GameUtil.labelColor);
                // The value's x offset grows with the digit count: 4 digits give 6*4/2 = 12, so x
                // = centre + 33.
                TextRenderer.drawText(g, ""+level.score, (GameUtil.screenWidth/2)+21+(6*board.digitCount/2), 40, GameUtil.textColor);
            }
            break;
            case ID_ST_LOADING_SCORE_CARD:
            {
            drawBackground(g);
            drawLoading(g);
            }
        }

    }

    private boolean fetchStarted;
    /**
     * Tracks whether a ScoreFetcher has been started for the current visit, so only one fetch
     * thread runs per visit.
     */
    private void drawLoading(Graphics g)
    {
        TextRenderer.drawText(g, "Please wait", GameUtil.screenWidth / 2, GameUtil.screenHeight / 2, GameUtil.textColor);
        frame += 1;
        if (frame > 20) {
           frame = 0;
        }
                 for(int i=0; i<(frame)/4; i++)
                {
                   TextRenderer.drawText(g, ".", ((GameUtil.screenWidth / 2) - 10)+(i*5), (GameUtil.screenHeight / 2)+10, GameUtil.textColor);
                }


       if(frame == 1 && !fetchStarted)
       {
           new ScoreFetcher(this).start();
           fetchStarted = true;
       }
       if(scorecard!=null && scorecard.loaded == true)
        {
            state = ID_SCORECARD_SCREEN;
            frame = 0;
        }
    }

    /**
     * Every confirm check accepts either `confirmKey` or `confirmKeyAlt`, so both keys behave the
     * same.
     */
    public final void keyPressed(int keyCode) {
        switch(state)
        {
            case ID_MAIN_LOGO:
            {
                if(keyCode == engine.confirmKey || keyCode == engine.confirmKeyAlt)
                {
                state = ID_ST_MENU;
                board.winImage = null;
                }
                break;
            }

            case ID_SCORECARD_SCREEN:
            {
                if(keyCode == engine.confirmKey || keyCode == engine.confirmKeyAlt)
                {
                    // Dropping the scorecard and clearing `fetchStarted` makes the next visit to
                    // the loading state fetch again.
                    state = ID_ST_MENU;
                    menu.setScreen(0);
                    scorecard = null;
                    fetchStarted = false;
                }
                else
                {
                    scorecard.keyPressed(keyCode);
                }
                break;
            }

            case ID_INTRO:
            {
                if(keyCode == engine.confirmKey || keyCode == engine.confirmKeyAlt)
                {
                    // Needs `menu` to exist already. A menu screen of -99 sends the key back to
                    // menu screen 0; any other screen starts a game.
                    if(menu.screen == -99)
                    {
                        menu.setScreen(0);
                    }
                    else
                    {
                        startGame();
                    }
                }
                break;
            }

        case ID_ST_INFO:
        {
            if(keyCode == engine.confirmKey || keyCode == engine.confirmKeyAlt)
            {
                board.winImage = null;
                // The menu is first created here, so states reached before this point must not
                // touch `menu`.
                menu = new MenuScene(this, 0);
                background = GameUtil.loadImage("/mbg");
                state = ID_ST_MENU;
            }
            break;

        }

        case ID_ST_MENU:
        {
            menu.keyPressed(keyCode);
            break;
        }

        case ID_ST_GAME:
        {
        // The menu key toggles `paused` and opens screen 99, reusing an existing menu rather than
        // building a new one.
        if(keyCode == engine.menuKey || keyCode == engine.menuKeyAlt)
          {
              paused = !paused;
              if(menu == null)
              {
                  menu = new MenuScene(this, 99);
              }
              else
              {
                  menu.setScreen(99);
              }
              state = ID_ST_MENU;
          }
          else if(keyCode == engine.pauseKey || keyCode == engine.pauseKeyAlt)
          {
              // In mode 9 the pause key goes to the pause menu as an ordinary key instead of
              // toggling the pause.
              if(level.mode == 9)
              {
                  pauseMenu.keyPressed(keyCode);
              }
              else
              {
                  paused = !paused;
              }
          }
          else
          {
              pauseMenu.keyPressed(keyCode);
          }

        break;
        }

        // No keys are handled while loading a saved game.
        case ID_ST_LOAD_GAME:
        {
            break;
        }

        case ID_ST_SELECT_COUNTRY:
        {
            countrySelector.keyPressed(keyCode);
            break;
        }

        case ID_ST_LEVEL_PASSED:
        {
            if(keyCode == engine.confirmKey || keyCode == engine.confirmKeyAlt)
            {
                // Copies the final score before moving the menu to screen 7. `state` is not set
                // here, and the two images are nulled to release them.
                levelScore = level.score;
                System.out.println("GameCanvas levelScore = "+levelScore);
                menu.setScreen(7);
                board.winImage = null;
                board.badgeImage = null;
            }
            break;
        }
        }
    }
      /**
       * Key releases matter only during play, where the pause menu uses them.
       */
      public final void keyReleased(int keyCode) {
           switch(state)
           {
               case ID_ST_GAME:
                   pauseMenu.keyReleased();

                   break;
           }
       }

    /**
     * Draws `background` at the top-left; it must be loaded before any state that calls this,
     * since `Graphics.drawImage` throws on a null image.
     */
    public final void drawBackground(Graphics g) {
        g.drawImage(background,0, 0, Graphics.TOP | Graphics.LEFT);
    }

}
