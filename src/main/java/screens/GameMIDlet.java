/*
 * Runs the game's screen flow on top of MidletBase. initGame picks low-memory mode from the
 * platform and heap size, loads fonts, the record store, strings and extra key aliases, then
 * enters state 19. computeState builds the widget for a state number, fills layers 0 to 2 with
 * ScoreBar fragments or clears them, and installs the screen either through the DropScene
 * transition or directly on GameView. Menu choices come back through onItemChosen, which maps each
 * list's item index to the next state. Fonts, navigators, transition, main view and the running
 * GameScreen live in static fields filled by the setters below and read by the static helpers.
 */
package screens;

import java.util.Hashtable;

import unnamed.AudioManager;
import unnamed.BackgroundPanel;
import unnamed.BitmapFont;
import unnamed.ButtonRow;
import unnamed.ChildContainer;
import unnamed.MenuListener;
import unnamed.DropScene;
import unnamed.ExitScreenAction;
import unnamed.Fruit;
import unnamed.FocusPanel;
import unnamed.GameView;
import unnamed.HighScoreScreen;
import unnamed.Handler;
import unnamed.ImageSprite;
import unnamed.IntroScene;
import unnamed.LoadingLabel;
import unnamed.MathUtil;
import unnamed.MenuScreen;
import unnamed.QuestionScreen;
import unnamed.TellAFriendScreen;
import unnamed.MenuToggleItem;
import unnamed.MidletBase;
import unnamed.OptionGroup;
import unnamed.Point;
import unnamed.PursuitBehavior;
import unnamed.ProgressBar;
import unnamed.ResourceLoadAction;
import unnamed.ResourceLoader;
import unnamed.ScoreBar;
import unnamed.ScrollBar;
import unnamed.SelectableList;
import unnamed.SliderScreen;
import unnamed.SmsSender;
import unnamed.SplashScreen;
import unnamed.TextLineReader;
import unnamed.AnimatedSprite;
import unnamed.GameScreen;
import unnamed.Widget;
import unnamed.ToggleOption;

/**
 * Acts as the MenuListener for the list screens it builds, passing itself and the state number to
 * them, so onItemChosen switches on the same numbers as computeState.
 */
public class GameMIDlet
        extends MidletBase
        implements MenuListener {

    /**
     * State numbers passed to changeState and matched in computeState; states 0, 1, 3, 5, 6, 7 and
     * 19 to 24 are used as bare literals instead of constants.
     */
    static final byte STATE_MAIN = 4;
    static final byte STATE_HIGHSCORES = 8;
    static final byte STATE_HELP_MENU = 9;
    static final byte STATE_HELP_HOWTO = 10;
    private static final byte STATE_HELP_ABOUT = 11;
    private static final byte STATE_MORE_GAMES = 12;
    private static final byte STATE_DOWNLOAD = 13;
    private static final byte STATE_TELL_A_FRIEND = 14;

    private static final byte STATE_CREDITS = 15;
    static final byte STATE_PAUSE_MENU = 16;
    static final byte STATE_QUIT_CONFIRM = 17;
    static final byte STATE_EXIT_CONFIRM = 18;

    /**
     * The tip index comes from MathUtil.random(TIP_COUNT) and is shown to the player as that index
     * plus one.
     */
    private static final int TIP_COUNT = 22;
    /**
     * Five font slots read through getFont; in low-memory mode slots 0 and 1 point at the font in
     * slot 2.
     */
    private static BitmapFont[] fonts = new BitmapFont[5];
    /**
     * Last index given for layer 2 by switchLayerWithTransition, including -1 when that layer is
     * cleared.
     */
    private static int currentScreenId;
    /**
     * Receivers for layers 0, 1 and 2 in dispatchToLayer; until a setter stores one, fragments
     * sent to its layer are dropped.
     */
    private static PursuitBehavior primaryNavigator,
            secondaryNavigator,
            tertiaryNavigator;
    /**
     * When set, computeState hands screens flagged for a transition to it instead of installing
     * them directly.
     */
    private static DropScene transition;
    /**
     * Overlay used by view mode 0 in setViewMode; it must be set before that mode is requested.
     */
    private static BackgroundPanel mainView;
    /**
     * Current game, set through setGameScreen and cleared on the main menu, on a confirmed quit
     * and in destroyApp; states 5, 6 and 23 dereference it, so it must be set before them.
     */
    private static GameScreen gameScreen;
    /**
     * Decided once in initGame; selects simpler screen variants that show text ids with a fruit
     * banner as indicator instead of toggle items.
     */
    private static boolean lowMemory;
    /**
     * Handler shown by state 24 inside a loading label, then cleared so it is shown only once.
     */
    private static Handler pendingPage;

    /**
     * Lets only the first visit to the main menu use the transition.
     */
    private boolean introShown;

    public GameMIDlet() {
        super(-1, 145);
    }

    /**
     * Progress hook called during loading; does nothing.
     */
    public static final void logStep(int step) {
    }

    /**
     * Order matters: the memory mode is set first because font loading and the font fallback both
     * read isLowMemory, and the strings must be loaded before state 19 builds a screen that uses
     * getString.
     */
    protected final void initGame() {
        logStep(1);

        // decides from the platform and the total memory whether to run in low-memory mode
        switch (getPlatform()) {
            // These platform codes leave lowMemory at its default of false.
            case 1:
            case 2:
            case 5:
            case 6:
            case 7:
            case 8:
                break;

            // Platform 3 counts as low memory below 2,500,000 bytes of total heap; every unlisted
            // platform uses 1,050,000 instead.
            case 3:
                lowMemory = (java.lang.Runtime.getRuntime().totalMemory() < 2500000L);
                break;

            default:
                lowMemory = (java.lang.Runtime.getRuntime().totalMemory() < 1050000L);
                break;
        }

        // loads the fonts                
        for (byte i = 0; i < fonts.length; ++i) {
            // in low-memory mode fonts 0 and 1 are not loaded
            if (i == 0 || i == 1) {
                if (isLowMemory()) {
                    continue;
                }
            }
            // Each font is a PNG plus a .dat file with the same index, e.g. index 2 reads
            // /font_2.png and /font_2.dat.
            fonts[i] = BitmapFont.loadVariable("/font_" + i + ".png", "/font_" + i + ".dat");
            // Font 3 keeps its default spacing; the others get a spacing of 1.
            if (i != 3) {
                fonts[i].setSpacing(1);
            }
            logStep(6);
        }

        // in low-memory mode, fonts 0 and 1 reuse font 2
        if (isLowMemory()) {
            // Slot 2 is loaded in both modes, so after this both slots hold a usable font; most
            // screens use getFont(1), which would otherwise be null here.
            fonts[0] = fonts[2];
            fonts[1] = fonts[0];
        }

        // Failures from the record store setup are swallowed so startup continues; the same store
        // name and count are later passed to HighScoreScreen.show.
        try {
            ensureRecordCount("N", 2);
        } catch (Exception e) {
        }

        logStep(7);

        initStrings(48, "/texts.dat");

        logStep(8);

        // adds some convenient key mappings
        Hashtable keyMap = GameView.keyMap;
        int[][] maps = {{'q', 49}, {'Q', 49}, {'e', 51}, {'E', 51},
            {'z', 55}, {'Z', 55}, {'c', 57}, {'C', 57}, {'w', 1},
            {'W', 1}, {'a', 2}, {'A', 2}, {'s', 8}, {'S', 8}, {'d', 5},
            {'D', 5}, {'x', 6}, {'X', 6}, {'r', 49}, {'R', 49}, {'y', 51},
            {'Y', 51}, {'v', 55}, {'V', 55}, {'n', 57}, {'N', 57}, {'t', 50},
            {'T', 50}, {'f', 52}, {'F', 52}, {'g', 53}, {'G', 53}, {'h', 54},
            {'H', 54}, {'b', 56}, {'B', 56}, {'\n', 8},
            {8, 16711683}, {'u', 42},
            {'U', 42}, {'j', 42},
            {'J', 42}, {'#', 42},
            {'*', 42}, {'m', 42},
            {'M', 42}, {'p', 42},
            {'P', 42}, {' ', 42},
            {'$', 42},};

        // Keys and values are boxed because Hashtable stores objects; the counter is a byte, so
        // the table must stay under 128 rows, and a repeated character would overwrite its earlier
        // mapping.
        for (byte i = 0; i < maps.length; ++i) {
            keyMap.put(new Integer(maps[i][0]), new Integer(maps[i][1]));
        }

        // goes to the first state
        changeState(19);
    }

    /**
     * Records the running game's score before shutdown so leaving mid-game still offers it to the
     * high-score table; with no active game only the base shutdown runs.
     */
    public void destroyApp(boolean unconditional) {
        if (gameScreen != null) {
            // adds the current screen's score as a potential highscore
            HighScoreScreen.submitScore(gameScreen.getTargetScore());

            // ensures the whole game objects will be released for GC
            gameScreen = null;
        }

        super.destroyApp(unconditional);
    }

    /**
     * Submits a score and shows the highscores if it was accepted, the main menu otherwise.
     */
    public static final void submitScoreAndShow(final int score) {
        if (HighScoreScreen.submitScore(score)) {
            changeState(STATE_HIGHSCORES);
        } else {
            changeState(STATE_MAIN);
        }
    }

    /**
     * Works in three steps: the switch sets the screen and the layer, view and transition
     * settings; layers 0 and 2 then get a ScoreBar or are cleared and layer 1 is always cleared;
     * finally the screen is installed. Returns the state it was given.
     */
    protected final int computeState(int state) {
        logStep(10);

        GameMIDlet me = (GameMIDlet) this.instance;
        Widget screen = null;
        ToggleOption options;
        QuestionScreen question;

        int mainViewIndex = -1;
        int overlay2Index = -2;
        boolean useTransition = false;
        boolean reset = false;
        // 0 shows mainView as overlay, 2 shows no overlay, and any other value shows no overlay on
        // a solid background color; see setViewMode.
        int viewMode = isLowMemory() ? 1 : 0;
        // Layer indices: -1 clears the layer, 0 or more installs ScoreBar(type, index), and only
        // -2 skips the switch.
        int overlay1Index = -1;
        int primaryIndex = -1;
        // dispatchToLayer uses this time only for layer 1; layers 0 and 2 always get 3800.
        int swapTime = 3800;

        switch (state) {
            case 0:
                // creates the first menu
                if (isLowMemory()) {
                    question = new QuestionScreen(me,
                            state,
                            getFont(1),
                            createBanner(),
                            28,
                            29,
                            31,
                            false);

                    question.setIndicator(createBanner(), (byte) 1, 6);
                    question.setAlignment((byte) 1);
                } else {
                    question = new QuestionScreen(me,
                            state,
                            getFont(1),
                            null,
                            28,
                            new MenuToggleItem(29),
                            new MenuToggleItem(31),
                            null,
                            false);

                    // Preselects index 1 while audio is not paused; onItemChosen pauses audio only
                    // when index 2 is chosen from this list.
                    if (!AudioManager.isPaused()) {
                        question.setSelectedIndex(1);
                    }
                }

                question.setAlignment((byte) 1);
                question.setMargins(10, 5);

                screen = question;
                primaryIndex = 0;
                break;

            // Loads the high-score screen with the same font, store and count as state 8 before
            // the splash sequence; the returned screen is not used here.
            case 1:
                // loads the highscores
                HighScoreScreen.show(getFont(1), "N", 2);

                viewMode = 2;

                screen = new IntroScene(3,
                        (byte) 1,
                        "/splash/",
                        25, 0, -1);

                break;

            case 3:
                screen = new SplashScreen();
                viewMode = 2;
                break;

            // Clearing gameScreen drops any finished game; the menu ids depend on SMS support.
            case STATE_MAIN:
                GameMIDlet.gameScreen = null;
                overlay1Index = 3;

                int mainOptions[];

                // With SMS support text 34 sits at index 4; without it the later entries move up
                // one, which onItemChosen undoes, e.g. index 4 (text 9) becomes 5 and opens the
                // help menu, as index 5 does with SMS.
                if (SmsSender.isSupported()) {
                    mainOptions = new int[]{2, 4, 5, 17, 34, 9, 7, 3};
                } else {
                    mainOptions = new int[]{2, 4, 5, 17, 9, 7, 3};
                }

                screen = createMenu(state, mainOptions);

                if (!introShown) {
                    introShown = true;
                    useTransition = true;
                }

                primaryIndex = 0;
                break;

            // Advances the game level and uses the transition only when the resulting level is 1
            // or lower.
            case 6:
                GameMIDlet.gameScreen.nextLevel();

                int level = GameMIDlet.gameScreen.getLevel();
                if (level <= 1) {
                    useTransition = true;
                }
                // no break here, as this case continues with the game states below

            case 5:
            case 23:
                if (state == 23) {
                    // resets player data
                    reset = true;
                }

                // All three states show the same GameScreen instance, so it must be non-null here.
                screen = GameMIDlet.gameScreen;
                viewMode = 2;
                overlay1Index = 6;
                swapTime = 3800;

                // Only state 5, reached from the pause menu's first item, repositions the game
                // screen and sets its game state to 7.
                if (state == 5) {
                    GameMIDlet.gameScreen.moveTo(GameView.screenWidth, GameView.screenHeight);
                    GameMIDlet.gameScreen.setGameState(7);
                }
                break;

            // Vibration support adds text 22 and moves the last entry from index 1 to 2, which
            // onItemChosen for list 7 mirrors.
            case 7:
                if (isLowMemory()) {
                    if (AudioManager.isVibrationSupported()) {
                        options = new ToggleOption(me, state, getFont(1), new int[]{20, 22, 1}, 2, 0, 19, 1, 21);
                    } else {
                        options = new ToggleOption(me, state, getFont(1), new int[]{20, 1}, 1, 0, 19, -1, -1);
                    }
                    options.setIndicator(createBanner(), (byte) 1, 6);
                } else if (AudioManager.isVibrationSupported()) {
                    options = OptionGroup.create(me, state, getFont(1), new int[]{20, 22, 1}, 2, 0, 1);
                } else {
                    options = OptionGroup.create(me, state, getFont(1), new int[]{20, 1}, 1, 0, -1);
                }

                screen = options;
                primaryIndex = 0;
                overlay1Index = 1;
                break;

            case STATE_HIGHSCORES:
                screen = HighScoreScreen.show(getFont(1), "N", 2);
                overlay1Index = 1;
                break;

            case STATE_HELP_MENU:
                screen = createMenu(state, new int[]{10, 11, 1});
                primaryIndex = 0;
                overlay1Index = 1;
                break;

            case (STATE_HELP_HOWTO):
            case (STATE_HELP_ABOUT):
                Widget[] objects;
                // builds the illustrations of the instructions screen
                if (state == STATE_HELP_HOWTO) {
                    // Places five fruits in a zigzag half a fruit width apart, alternating between
                    // the top and one fruit height down, e.g. fruit 3 of width 20 sits at x 30 on
                    // the lower row.
                    ChildContainer howToSplashObjects = new ChildContainer(5);
                    for (byte i = 0; i < 5; ++i) {
                        Fruit fruit = new Fruit(i);
                        fruit.setState((byte) 8);
                        fruit.setPosition((i * fruit.getWidth()) >> 1, (i & 1) == 0 ? 0 : fruit.getHeight());
                        howToSplashObjects.addChild(fruit);
                    }

                    // A clock image followed by a progress bar half the screen wide; the row's
                    // width ends at the bar's right edge.
                    ProgressBar bar = new ProgressBar(true);
                    bar.setSize(GameView.halfWidth, bar.getHeight());
                    ImageSprite clock = new ImageSprite("/clock.png");
                    bar.setPosition(clock.getWidth() + 1, 2);

                    ChildContainer row = new ChildContainer(2);
                    row.addChild(clock);
                    row.addChild(bar);
                    row.setSize(bar.getX() + bar.getWidth(), clock.getHeight());

                    // Pairs each fruit with a hint sprite on the opposite row parity from the
                    // first group and anchors the fruit to the sprite's absolute position;
                    // children alternate fruit, sprite, so child 1 is the first sprite and the
                    // group is sized three sprites wide and two high.
                    ChildContainer hintedFruits = new ChildContainer(10);
                    for (byte i = 0; i < 5; ++i) {
                        Fruit fruit = new Fruit(i);
                        fruit.alignTo(3);
                        AnimatedSprite sprite = new AnimatedSprite(GameScreen.getHintFrame());
                        sprite.alignTo(3);
                        sprite.setSequence(1);
                        sprite.setPosition((i * fruit.getWidth()) >> 1, (i & 1) == 1 ? 0 : fruit.getHeight());
                        fruit.setAnchorOffset(sprite.getAbsolutePosition());

                        hintedFruits.addChild(fruit);
                        hintedFruits.addChild(sprite);
                    }

                    hintedFruits.setSize(hintedFruits.getChild(1).getWidth() * 3, hintedFruits.getChild(1).getHeight() << 1);

                    // The first group takes the second group's size rather than one computed from
                    // its own children.
                    howToSplashObjects.setSize(hintedFruits.getSize());
                    objects = new Widget[]{
                                howToSplashObjects,
                                row,
                                hintedFruits
                            };
                } else {
                    objects = null;
                }

                // The title text id is 15 for how-to and 16 for about, since the offset is state
                // minus STATE_HELP_HOWTO; both append text 32 and the version.
                screen = new MenuScreen(9,
                        getFont(2),
                        getString(15 + (state - STATE_HELP_HOWTO)) + getString(32)
                        + getVersion() + "\n\n",
                        false,
                        objects);

                ((MenuScreen) screen).setTrack(createScrollTrack());
                ((MenuScreen) screen).setThumb(createScrollThumb());

                overlay1Index = 1;
                break;

            // Loads /products/0.png to /products/8.png as images for the scrolling screen.
            case STATE_MORE_GAMES:
                objects = new Widget[9];
                for (byte i = 0; i < objects.length; ++i) {
                    objects[i] = new ImageSprite("/products/" + i + ".png");
                }

                screen = new MenuScreen(4,
                        getFont(2),
                        18,
                        false,
                        objects);

                ((MenuScreen) screen).setTrack(createScrollTrack());
                ((MenuScreen) screen).setThumb(createScrollThumb());

                overlay1Index = 1;
                break;

            // Shows text 12 followed by the address from getDownloadUrl.
            case STATE_DOWNLOAD:
                screen = new SliderScreen(getString(12) + getDownloadUrl() + "\n\n", 4);
                overlay1Index = 1;
                break;

            case (STATE_TELL_A_FRIEND):
                screen = new FocusPanel(new TellAFriendScreen(4));
                overlay1Index = 1;
                break;

            case (STATE_CREDITS):
                screen = new MenuScreen(4, getFont(1), 8, true);
                overlay1Index = 1;
                break;

            // Vibration adds text 22 at index 2 and moves the quit and exit entries from 2 and 3
            // to 3 and 4, matching onItemChosen.
            case STATE_PAUSE_MENU:
                if (isLowMemory()) {
                    if (AudioManager.isVibrationSupported()) {
                        options = new ToggleOption(me, state, getFont(1), new int[]{24, 20, 22, 35, 37}, 0, 1, 19, 2, 21);
                    } else {
                        options = new ToggleOption(me, state, getFont(1), new int[]{24, 20, 35, 37}, 0, 1, 19, -1, -1);
                    }
                    options.setIndicator(createBanner(), (byte) 1, 6);
                } else if (AudioManager.isVibrationSupported()) {
                    options = OptionGroup.create(me, state, getFont(1), new int[]{24, 20, 22, 35, 37}, 0, 1, 2);
                } else {
                    options = OptionGroup.create(me, state, getFont(1), new int[]{24, 20, 35, 37}, 0, 1, -1);
                }

                screen = options;
                primaryIndex = 0;
                overlay1Index = 24;
                break;

            // Same layout as the first menu but with text 36 and the last flag true; onItemChosen
            // treats item 1 as confirm and item 2 as a return to the pause menu.
            case (STATE_QUIT_CONFIRM):
                if (isLowMemory()) {
                    screen = question = new QuestionScreen(me, state, getFont(1), null, 36, 29, 31, true);
                    question.setIndicator(createBanner(), (byte) 1, 6);
                } else {
                    screen = question = new QuestionScreen(me,
                            state,
                            getFont(1),
                            null,
                            36,
                            new MenuToggleItem(29),
                            new MenuToggleItem(31),
                            null,
                            true);
                }
                question.setAlignment((byte) 1);
                question.setMargins(10, 5);
                primaryIndex = 0;
                break;

            // Like the quit prompt but with text 38; confirming here ends the application instead
            // of returning to the main menu.
            case (STATE_EXIT_CONFIRM):
                if (isLowMemory()) {
                    screen = question = new QuestionScreen(me, state, getFont(1), null, 38, 29, 31, true);
                    question.setIndicator(createBanner(), (byte) 1, 6);
                } else {
                    screen = question = new QuestionScreen(me,
                            state,
                            getFont(1),
                            null,
                            38,
                            new MenuToggleItem(29),
                            new MenuToggleItem(31),
                            null,
                            true);
                }
                question.setAlignment((byte) 1);
                question.setMargins(10, 5);
                primaryIndex = 0;
                break;

            // States 19 to 21 and 24 wrap an action in a LoadingLabel with text 27 on the
            // solid-color view; only 19 requests the transition.
            case 19:
                screen = new LoadingLabel(new ResourceLoadAction(this), getFont(1), 27);
                useTransition = true;
                viewMode = 1;
                break;

            case 20:
                screen = new LoadingLabel(new ResourceLoader(this), getFont(1), 27);
                viewMode = 1;
                break;

            case 21:
                screen = new LoadingLabel(new ExitScreenAction(this), getFont(1), 27);
                // ensures immediate stop of music
                AudioManager.releasePlayer();
                viewMode = 1;
                break;

            // The reader fills strRawTip, which holds up to 512 chars, and stores the length in
            // nTipLength.x; the header is text 45 plus the 1-based tip number, e.g. index 4 shows
            // as 5.
            case 22:
                // picks a random tip and reads its text from the tips file
                final byte tipIndex = (byte) MathUtil.random(TIP_COUNT);
                char[] strRawTip = new char[512];
                Point nTipLength = new Point();

                loadResource("/tips.bin", new TextLineReader(this, tipIndex, strRawTip, nTipLength));

                String strTip = getString(45) + (tipIndex + 1) + "\n\n<ALN_L>" + new String(strRawTip, 0, nTipLength.x);

                screen = new SliderScreen(strTip, 6);
                overlay1Index = 24;
                break;

            case 24:
                screen = new LoadingLabel(pendingPage, getFont(1), 27);
                pendingPage = null;
                viewMode = 1;
                break;

            default:
                break;
        }

        // -1 still reaches switchLayerWithTransition and clears the layer; only -2 leaves it
        // untouched.
        if (primaryIndex != -2) {
            switchLayerWithTransition((byte) 0, primaryIndex, swapTime);
        }
        if (overlay1Index != -2) {
            switchLayerWithTransition((byte) 2, overlay1Index, swapTime);
        }
        // Layer 1 is cleared on every state change.
        switchLayer((byte) 1, -1);

        // sets the new screen. if transition is set, enables it
        if (useTransition && transition != null) {
            transition.enter(screen, (byte) viewMode, reset);
        } else {
            if (reset) {
                GameMIDlet.gameScreen.restartLevel();
            }
            GameView.getInstance().setScreen(screen);
            setViewMode((byte) viewMode);
        }

        return state;
    }

    /**
     * listId is the state number of the screen that built the list; each case maps an item index
     * to the next state, and indices not listed are ignored.
     */
    public final void onItemChosen(SelectableList sl, int listId, int itemIndex) {
        switch (listId) {
            case 0:
                // Audio is paused only when item 2 is chosen; every choice then continues to state
                // 1.
                AudioManager.setPaused(itemIndex == 2);
                changeState(1);
                break;

            case STATE_MAIN:
                // without SMS support the SMS entry is missing from the menu
                if (!SmsSender.isSupported() && itemIndex >= 4) {
                    itemIndex++;
                }
                switch (itemIndex) {
                    case 0:
                        changeState(21);
                        break;
                    case 1:
                        changeState(7);
                        break;
                    case 2:
                        changeState(STATE_HIGHSCORES);
                        break;
                    case 3:
                        changeState(STATE_MORE_GAMES);
                        break;
                    case 4:
                        changeState(STATE_TELL_A_FRIEND);
                        break;
                    case 5:
                        changeState(STATE_HELP_MENU);
                        break;
                    case 6:
                        changeState(STATE_CREDITS);
                        break;
                    case 7:
                        AudioManager.loadSettings();
                        destroyQuietly();
                        break;
                }
                break;

            // The entry that saves settings and returns to the main menu is index 2 with vibration
            // and 1 without; other items are not handled here.
            case 7:
                if (AudioManager.isVibrationSupported()) {
                    switch (itemIndex) {
                        case 2:
                            AudioManager.saveSettings();
                            changeState(STATE_MAIN);
                            break;
                    }
                    break;
                }
                switch (itemIndex) {
                    case 1:
                        AudioManager.saveSettings();
                        changeState(STATE_MAIN);
                        break;
                }
                break;

            case STATE_HELP_MENU:
                switch (itemIndex) {
                    case 0:
                        changeState(STATE_HELP_HOWTO);
                        break;
                    case 1:
                        changeState(STATE_HELP_ABOUT);
                        break;
                    case 2:
                        changeState(STATE_MAIN);
                        break;
                }
                break;

            // Item 0 saves settings and resumes the game through state 5; the quit and exit
            // indices shift with vibration support as in computeState.
            case STATE_PAUSE_MENU:
                if (AudioManager.isVibrationSupported()) {
                    switch (itemIndex) {
                        case 0:
                            AudioManager.saveSettings();
                            changeState(5);
                            break;
                        case 3:
                            changeState(STATE_QUIT_CONFIRM);
                            break;
                        case 4:
                            changeState(STATE_EXIT_CONFIRM);
                            break;
                    }
                    break;
                }
                switch (itemIndex) {
                    case 0:
                        AudioManager.saveSettings();
                        changeState(5);
                        break;
                    case 2:
                        changeState(STATE_QUIT_CONFIRM);
                        break;
                    case 3:
                        changeState(STATE_EXIT_CONFIRM);
                        break;
                }
                break;

            case STATE_QUIT_CONFIRM:
                switch (itemIndex) {
                    case 1:
                        // adds the current screen's score as a potential highscore
                        HighScoreScreen.submitScore(GameMIDlet.gameScreen.getTargetScore());

                        // ensures the whole game objects will be released for GC
                        GameMIDlet.gameScreen = null;

                        AudioManager.saveSettings();
                        changeState(STATE_MAIN);
                        break;
                    case 2:
                        changeState(STATE_PAUSE_MENU);
                        break;
                }
                break;

            case STATE_EXIT_CONFIRM:
                switch (itemIndex) {
                    case 1:
                        AudioManager.saveSettings();
                        destroyQuietly();
                        break;
                    case 2:
                        changeState(STATE_PAUSE_MENU);
                        break;
                }
                break;
        }
    }

    /**
     * Mirrors the highlight with check marks in the full-memory layout; the low-memory lists use
     * plain text and a banner, so they are skipped, and children that are not MenuToggleItem are
     * left alone.
     */
    public final void onSelectionChanged(SelectableList sl, int listId, int itemIndex) {
        if (!isLowMemory()) {
            // checks only the selected item
            for (byte i = 0; i < sl.getCapacity(); ++i) {
                if (sl.getChild(i) instanceof MenuToggleItem) {
                    ((MenuToggleItem) sl.getChild(i)).setChecked(i == itemIndex);
                }
            }
        }
    }

    /**
     * Switches a fragment to the specified screen
     */
    public static final void switchLayer(
            byte type,
            int index) {
        switchLayerWithTransition(type, index, 0);
    }

    /**
     * Switches a fragment to the specified screen
     */
    public static final void switchLayerWithTransition(
            byte type,
            int index,
            int transitionTime) {
        // Only layer 2 updates currentScreenId.
        if (type == 2) {
            currentScreenId = index;
        }

        if (index < 0) {
            // clears the fragment
            GameMIDlet.dispatchToLayer(type, null, true, 0);
        } else {
            try {
                // If building the ScoreBar fails, nothing is dispatched and the layer keeps its
                // current fragment.
                GameMIDlet.dispatchToLayer(type, new ScoreBar(type, index), true, transitionTime);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Routes a fragment to the navigator for layer 0, 1 or 2; other layer numbers and unset
     * navigators are ignored, and only layer 1 uses swapTime.
     */
    public static final void dispatchToLayer(byte layer, Widget fragment, boolean smooth, int swapTime) {
        switch (layer) {
            case 0:
                if (primaryNavigator != null) {
                    primaryNavigator.activate(fragment, 3800, smooth);
                }
                break;

            case 1:
                if (secondaryNavigator != null) {
                    secondaryNavigator.activate(fragment, swapTime, smooth);
                }
                break;

            case 2:
                if (tertiaryNavigator != null) {
                    tertiaryNavigator.activate(fragment, 3800, smooth);
                }
                break;
        }
    }

    /**
     * Sets the display overlay and background color for the given view mode.
     */
    public static final void setViewMode(byte mode) {
        GameMIDlet instance = (GameMIDlet) GameMIDlet.instance;
        switch (mode) {
            case 0:
                // Resized on each call so the overlay always covers the current screen size.
                mainView.setSize(GameView.screenWidth, GameView.screenHeight);
                instance.displayManager.setOverlay(mainView, false);
                instance.displayManager.setBackgroundColor(-1);
                break;

            case 2:
                instance.displayManager.setOverlay(null, false);
                instance.displayManager.setBackgroundColor(-1);
                break;

            default:
                instance.displayManager.setOverlay(null, false);
                instance.displayManager.setBackgroundColor(15523243);
                break;
        }
    }

    /**
     * Picks one of five fruit kinds at random and offsets it by its full width and half its
     * height, e.g. a 20 by 16 fruit gets offset (20, 8).
     */
    public static final Widget createBanner() {
        Fruit banner = new Fruit((byte) MathUtil.random(5));
        banner.setOffset(banner.getWidth(), banner.getHeight() >> 1);
        return banner;
    }

    /**
     * Track and thumb are the same ScrollBar class, told apart by the byte argument 0 or 1.
     */
    public static final Widget createScrollTrack() {
        return new ScrollBar((byte) 0);
    }

    public static final Widget createScrollThumb() {
        return new ScrollBar((byte) 1);
    }

    /**
     * Low memory gets a text-only ButtonRow with a banner; otherwise each text id becomes a
     * MenuToggleItem and the row is built from those widgets with the last index, textIds.length -
     * 1. The screen id becomes the list id seen by onItemChosen.
     */
    private static final Widget createMenu(final int screenId, final int[] textIds) {
        if (isLowMemory()) {
            ButtonRow row = new ButtonRow((GameMIDlet) instance, screenId, getFont(1), textIds);
            row.setIndicator(createBanner(), (byte) 1, 6);
            return row;
        }
        Widget[] children = new Widget[textIds.length];
        for (byte i = 0; i < children.length; ++i) {
            children[i] = new MenuToggleItem(textIds[i]);
        }
        return new ButtonRow((GameMIDlet) instance, screenId, children, 5, 0, textIds.length - 1, null);
    }

    public static final boolean isLowMemory() {
        return lowMemory;
    }

    public static final int getCurrentScreenId() {
        return currentScreenId;
    }

    public static final BitmapFont getFont(int index) {
        return fonts[index];
    }

    /**
     * Falls back to a built-in address when the application has no DOWNLOAD_URL property.
     */
    public static final String getDownloadUrl() {
        String downloadLink = getInstance().getAppProperty("DOWNLOAD_URL");
        if (downloadLink == null) {
            return "http://games.example/download";
        }
        return downloadLink;
    }

    /**
     * Returns its argument so a caller can create, store and keep the object in one expression;
     * the other setters follow the same pattern.
     */
    public static DropScene setTransition(final DropScene transition) {
        GameMIDlet.transition = transition;
        return transition;
    }

    public static BackgroundPanel setMainView(final BackgroundPanel mainView) {
        GameMIDlet.mainView = mainView;
        return mainView;
    }

    public static PursuitBehavior setPrimaryNavigator(PursuitBehavior selector) {
        GameMIDlet.primaryNavigator = selector;
        return selector;
    }

    public static PursuitBehavior setSecondaryNavigator(final PursuitBehavior navigator) {
        GameMIDlet.secondaryNavigator = navigator;
        return navigator;
    }

    public static PursuitBehavior setTertiaryNavigator(final PursuitBehavior navigator) {
        GameMIDlet.tertiaryNavigator = navigator;
        return navigator;
    }

    public static PursuitBehavior getPrimaryNavigator() {
        return primaryNavigator;
    }

    public static PursuitBehavior getTertiaryNavigator() {
        return tertiaryNavigator;
    }

    /**
     * Must be called before states 5, 6 and 23 are entered, since they use the stored game without
     * a null check.
     */
    public static GameScreen setGameScreen(final GameScreen gameScreen) {
        GameMIDlet.gameScreen = gameScreen;
        return gameScreen;
    }

    /**
     * Reads the state kept by MidletBase, not a field of this class.
     */
    public static byte getCurrentState() {
        return MidletBase.currentState;
    }
}
