package com.fenvetec.brainmatterlib;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.PowerManager;
import android.util.Log;

import com.fenvetec.android_util.view.comp.ads.AdWhirlComp;
import com.fenvetec.android_util.view.util.SoundService;
import com.fenvetec.brainmatterlib.games.FlashCardActivity;
import com.fenvetec.brainmatterlib.games.MemoryActivity;
import com.fenvetec.brainmatterlib.games.MimicActivity;
import com.fenvetec.brainmatterlib.games.MiniGameActivity;
import com.fenvetec.game.general.Score;
import com.fenvetec.game.general.dao.GameDao;
import com.fenvetec.game.sc.android.dao.GameDaoCachedImpl;
import com.fenvetec.util.DateTimeUtil;
import com.fenvetec.util.ServiceManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class BrainMatterMemApp extends Application {
    private final static String Tag = "BrainMatterApp";
    /**
     * Ids given to levels from buildCustLevel (10000) and to alarm levels (10001); both lie far
     * above the ids used by doInitializeLevels, which end at 48 (38 + 10).
     */
    private static int CUST_LEVEL_ID = 10000;
    private static int ALARM_LEVEL_ID = CUST_LEVEL_ID + 1;
    /**
     * Shared Random behind level generation, difficulty draws and getRandomLevel; public and
     * static, so any class can reach it.
     */
    public static Random rnd = new Random();
    /**
     * Schema version passed to the game store in doInitializeServices, whichever store name is
     * chosen.
     */
    private static int DB_VERSION = 1;
    /**
     * Each entry holds a sku, name and description string resources, a managed kind, a dollar
     * price and a sort key. getSortedCatalog orders by the last argument, so the credit packs (0,
     * 1, 2) list before the full version (100).
     */
    public static CatalogEntry CREDITS_1000 = new CatalogEntry("credits1000", R.string.creditsItem1000, R.string.creditsItem1000Desc, CatalogEntry.Managed.UNMANAGED, 0.99f, 0);
    public static CatalogEntry CREDITS_2000 = new CatalogEntry("credits2000", R.string.creditsItem2000, R.string.creditsItem2000Desc, CatalogEntry.Managed.UNMANAGED, 1.69f, 1);
    public static CatalogEntry CREDITS_5000 = new CatalogEntry("credits5000", R.string.creditsItem5000, R.string.creditsItem5000Desc, CatalogEntry.Managed.UNMANAGED, 1.99f, 2);
    public static CatalogEntry FULL_VERSION = new CatalogEntry("full", R.string.upgradeToFull, R.string.upgradeToFullDesc, CatalogEntry.Managed.UNMANAGED, 2.99f, 100);
    /**
     * These entries have sort keys from 1000, so they list after every other entry;
     * doInitializeStore adds them only when isTesting() is true.
     */
    public static CatalogEntry TEST1 = new CatalogEntry("android.test.purchased", R.string.testPurchased, R.string.NA, CatalogEntry.Managed.UNMANAGED, 0, 1000);
    public static CatalogEntry TEST2 = new CatalogEntry("android.test.canceled", R.string.testCanceled, R.string.NA, CatalogEntry.Managed.UNMANAGED, 0, 1001);
    public static CatalogEntry TEST3 = new CatalogEntry("android.test.refunded", R.string.testRefunded, R.string.NA, CatalogEntry.Managed.UNMANAGED, 0, 1002);
    public static CatalogEntry TEST4 = new CatalogEntry("android.test.item_unavailable", R.string.testUnavailable, R.string.NA, CatalogEntry.Managed.UNMANAGED, 0, 1003);
    private boolean testing = false;
    /**
     * Set to true as the last step of the setup thread. Callers can poll isSetupComplete before
     * relying on levels, mini-games or settings.
     */
    private boolean setupComplete = false;
    /**
     * Read once, when doInitializeServices creates the sound service. The int is passed by value,
     * so a later setStreamType does not reach a service that already exists.
     */
    private int streamType = AudioManager.STREAM_MUSIC;
    /**
     * Levels keyed by id. add(Level) rejects a duplicate id, so every id in the level table must
     * be unique.
     */
    private Map<Integer, Level> levels = new HashMap<Integer, Level>(20);
    /**
     * Mini-games keyed by id. A second add with the same id replaces the first.
     */
    private Map<Integer, MiniGame> miniGames = new HashMap<Integer, MiniGame>(9);
    /**
     * Catalog keyed by sku. It stays empty unless doInitializeStore runs, which happens only when
     * ads are shown.
     */
    private Map<String, CatalogEntry> catalogEntries = new HashMap<String, CatalogEntry>();
    private List<Todo> todoList = Collections.synchronizedList(new ArrayList<Todo>());
    private GameDao gameDao;
    /**
     * Held by the setup thread for the whole of initialization. getNextAlarmDate takes it too, so
     * a caller on another thread waits until setup has finished.
     */
    private Object setupLock = new Object();
    private SoundService soundService;
    private PowerManager.WakeLock wakeLock;
    private Game currentGame;
    private GameSettings settings;
    /**
     * Credits charged for a level from buildCustLevel. generateNewGame deducts it like any other
     * creditsToPlay.
     */
    private int creditsToPlayCustom = 0;
    /**
     * Starts true and is replaced by the stored SHOW_ADS_KEY once settings load. It picks the
     * store name and whether the catalog is filled, and it keeps non-free levels locked.
     */
    private boolean showAds = true;
    /**
     * Starts as MEMORY. Only ALARM turns on alarm scheduling and the stored volume.
     */
    private Version version = Version.MEMORY;

    public BrainMatterMemApp() {
        streamType = AudioManager.STREAM_MUSIC;
    }

    /**
     * Queues work for the end of setup. doTodo drains the queue once, as the setup thread's last
     * task, so entries added after that point stay in the list.
     */
    public void add(Todo todo) {
        todoList.add(todo);
    }

    public Version getVersion() {
        return version;
    }

    public void setVersion(Version version) {
        this.version = version;
    }

    public boolean isSetupComplete() {
        return setupComplete;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initialize();
    }

    /**
     * Deferred actions, run by doTodo after settings are loaded. SETALARM maps to setAlarm.
     */
    public enum Todo {
        SETALARM
    }

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public PowerManager.WakeLock getWakeLock() {
        return wakeLock;
    }

    public void setWakeLock(PowerManager.WakeLock wakeLock) {
        this.wakeLock = wakeLock;
    }

    /**
     * Needs settings to be loaded: settings is null until doInitializeServices assigns it.
     */
    public Date getFirstRun() {
        return settings.getFirstRun();
    }

    public Game getCurrentGame() {
        return currentGame;
    }

    public void setCurrentGame(Game currentGame) {
        this.currentGame = currentGame;
    }

    private void initialize() {
        // Builds a resource URI from the package name and the raw alarm id. This runs on the
        // calling thread before the setup thread starts, so the value is in place before setup
        // code can read it.
        GameSettings.DEFAULT_RINGTONE1 = "android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.alarm;
        Log.i(Tag, "Default RT: " + GameSettings.DEFAULT_RINGTONE1);
        new Thread(new Runnable() {
            public void run() {
                synchronized (setupLock) {
                    doInitializeServices();
                    doInitializeGames();
                    doInitializeLevels();
                    if (isShowAds()) {
                        doInitializeStore();
                    }
                    doTodo();
                    // Set only after every step above has finished, so true means the maps,
                    // settings and catalog are populated.
                    setupComplete = true;
                }
            }
        }).start();
    }

    private void doTodo() {
        Log.i(Tag, "DoTodo");
        synchronized (todoList) {
            for (Todo t : todoList) {
                if (t == Todo.SETALARM) {
                    setAlarm();
                }
            }
            // Clearing inside the same lock keeps a concurrent add from landing between the loop
            // and the clear, where it would be lost.
            todoList.clear();
        }
    }

    public boolean isTesting() {
        return testing;
    }

    /**
     * Registers the full-version and credit-pack entries under their skus. The test entries are
     * added only when testing is on.
     */
    private void doInitializeStore() {
        Log.d(Tag, "Initializing store");
        catalogEntries.put(FULL_VERSION.getSku(), FULL_VERSION);
        catalogEntries.put(CREDITS_1000.getSku(), CREDITS_1000);
        catalogEntries.put(CREDITS_2000.getSku(), CREDITS_2000);
        catalogEntries.put(CREDITS_5000.getSku(), CREDITS_5000);
        if (isTesting()) {
            catalogEntries.put(TEST1.getSku(), TEST1);
            catalogEntries.put(TEST2.getSku(), TEST2);
            catalogEntries.put(TEST3.getSku(), TEST3);
            catalogEntries.put(TEST4.getSku(), TEST4);
        }
    }

    /**
     * Registers the sound service under SoundService.SERVICE_NAME so other code can find it
     * through ServiceManager. The store name comes from showAds before settings are read, so it
     * reflects the field's current value rather than the stored flag. Both stores are wrapped in
     * the cached implementation.
     */
    protected void doInitializeServices() {
        Log.i(Tag, "Init services");
        soundService = new SoundServiceImpl(getApplicationContext(), streamType);
        ServiceManager.registerService(SoundService.SERVICE_NAME, soundService);
        if (isShowAds()) {
            gameDao = new GameDaoCachedImpl(new GameDaoImpl(getApplicationContext(), "brainMatterFree", DB_VERSION));
        } else {
            gameDao = new GameDaoCachedImpl(new GameDaoImpl(getApplicationContext(), "brainMatter", DB_VERSION));
        }
        settings = loadSettings();
        Date firstRun = getFirstRun();
        // A null first-run date marks a fresh store. The code records now, the default credits and
        // the current ads flag, then saves; saveSettings also reschedules the alarm and sets ad
        // targeting.
        if (firstRun == null) {
            Date now = new Date();
            settings.addSetting(GameSettings.FIRST_RUN_KEY, now);
            settings.addSetting(GameSettings.CREDITS_KEY, GameSettings.DEFAULT_CREDITS);
            settings.addSetting(GameSettings.SHOW_ADS_KEY, isShowAds());
            saveSettings();
        }
        // Adopts the stored ads flag, falling back to the current value when none is stored.
        showAds = settings.getBooleanSetting(GameSettings.SHOW_ADS_KEY, showAds);
        // Only the ALARM version pushes the stored volume into the sound service.
        if (getVersion() == Version.ALARM) {
            getSoundService().setVolume(getSettings().getVolume());
        }
    }

    /**
     * Any store failure is rethrown unchecked, so a failed load stops the setup thread. The cast
     * expects the store to hand back a GameSettings.
     */
    private GameSettings loadSettings() {
        GameSettings settings = null;
        try {
            settings = (GameSettings) gameDao.getSettings();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return settings;
    }

    /**
     * The write runs on a new thread, so this method returns before the data reaches the store. On
     * the calling thread it then reschedules the alarm and copies age and gender into the ad
     * component's static fields.
     */
    public void saveSettings() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    gameDao.saveOrUpdate(settings);
                    Log.d(Tag, "Saved");
                } catch (Exception e) {
                    // This exception is raised on the worker thread, so the caller of saveSettings
                    // never sees it; it becomes an uncaught exception on that thread.
                    throw new RuntimeException(e);
                }
            }
        }).start();
        setAlarm();
        Integer yearBorn = settings.getYearBorn();
        Boolean gender = settings.getGender();
        if (yearBorn != null) {
            // Age is the current calendar year minus the stored birth year; for example, a birth
            // year 30 years before the current year gives 30.
            AdWhirlComp.age = DateTimeUtil.getYear(new Date()) - yearBorn;
            Log.d(Tag, "Age:  " + AdWhirlComp.age);
        }
        if (gender != null) {
            AdWhirlComp.male = gender;
            Log.d(Tag, "Gender Male:  " + AdWhirlComp.male);
        }
    }

    public GameSettings getSettings() {
        return settings;
    }

    /**
     * Rejects a nameless level or a reused id with an unchecked exception. During setup that would
     * stop the setup thread before setupComplete is set.
     */
    public void add(Level l) {
        if (l.getName() == null) {
            throw new RuntimeException("Level missing name " + l.id);
        }
        if (levels.containsKey(l.getId())) {
            throw new RuntimeException("Dup level id " + l.getId());
        }
        levels.put(l.getId(), l);
    }

    /**
     * A later mini-game with the same id silently replaces the earlier one.
     */
    public void add(MiniGame g) {
        miniGames.put(g.getId(), g);
    }

    public Level getLevel(int id) {
        return levels.get(id);
    }

    public MiniGame getMiniGame(int id) {
        return miniGames.get(id);
    }

    public List<MiniGame> getMiniGames() {
        // A copy in HashMap iteration order, not sorted by id; changing the list does not change
        // the registry.
        List<MiniGame> games = new ArrayList<MiniGame>(miniGames.values());
        return games;
    }

    /**
     * Registers ids 0 (mimic), 1 (memory puzzle) and 2 (flash cards). The level table and
     * getRandomMiniGameId rely on exactly these ids. Each MiniGame keeps a single Intent, and
     * Game.getNextMiniGameIntent puts the difficulty extra on that same instance at every step.
     */
    protected void doInitializeGames() {
        Log.d(Tag, "Initializing miniGames");
        add(new MiniGame.Builder().
                setId(0).setName(getResources().getString(R.string.mimic)).setIcon(R.drawable.mimic).setDescription(getResources().getString(R.string.mimicDescription)).
                setIntent(new Intent(this, MimicActivity.class)).
                getGame());
        add(new MiniGame.Builder().
                setId(1).setName(getResources().getString(R.string.memoryPuzzle)).setIcon(R.drawable.memory).setDescription(getResources().getString(R.string.memoryPuzzleDescription)).
                setIntent(new Intent(this, MemoryActivity.class)).
                getGame());
        add(new MiniGame.Builder().
                setId(2).setIcon(R.drawable.flashcards).setName(getResources().getString(R.string.flashCards)).setDescription(getResources().getString(R.string.flashCardsDescription)).
                setIntent(new Intent(this, FlashCardActivity.class)).
                getGame());
    }

    /**
     * Ids 0 to 4 are a hand-built chain: three tutorials, then two warm-ups, each needing a best
     * score on the level before it. Four calls to addLevels then add 11 levels each, with ids
     * 5–15, 16–26, 27–37 and 38–48, for 49 levels in all.
     */
    protected void doInitializeLevels() {
        Log.d(Tag, "Initializing levels");
        // The entry point: it has no dependencies, so isUnlocked accepts it whenever it is free.
        // It has two easy mimic rounds worth 100 each and a minimum score of 0.
        add(new Level.Builder().
                setId(0).setOrder(0).setName(getResources().getString(R.string.tutorialMimic)).
                setCreditsToPlay(0).setMinScore(0f).
                setFree(true).setInstructions(getResources().getString(R.string.tutorialMimicInstructions)).
                setDependsOnLevel(new int[]{}).setDependsOnScore(new float[]{}).
                addWinCredits(.85f, 0).setPoints(new int[]{100, 100}).setMiniGames(new MiniGame[]{getMiniGame(0), getMiniGame(0)}).
                setDifficulties(new Difficulty[]{Difficulty.EASY, Difficulty.EASY}).
                getLevel());
        // Unlocks once level 0 has a stored best score of at least 0.25. The dependency and score
        // arrays must have equal length or Builder.getLevel throws.
        add(new Level.Builder().
                setId(1).setOrder(1).setName(getResources().getString(R.string.tutorialFlash)).
                setCreditsToPlay(0).setMinScore(0f).
                setFree(true).setInstructions(getResources().getString(R.string.tutorialFlashInstructions)).
                setDependsOnLevel(new int[]{0}).setDependsOnScore(new float[]{0.25f}).
                addWinCredits(.85f, 0).setPoints(new int[]{100, 100}).setMiniGames(new MiniGame[]{getMiniGame(2), getMiniGame(2)}).
                setDifficulties(new Difficulty[]{Difficulty.EASY, Difficulty.EASY}).
                getLevel());
        add(new Level.Builder().
                setId(2).setOrder(2).setName(getResources().getString(R.string.tutorialMemory)).
                setCreditsToPlay(0).setMinScore(0f).
                setFree(true).setInstructions(getResources().getString(R.string.tutorialMemoryInstructions)).
                setDependsOnLevel(new int[]{1}).setDependsOnScore(new float[]{0.25f}).
                addWinCredits(.85f, 0).setPoints(new int[]{100, 100}).setMiniGames(new MiniGame[]{getMiniGame(1), getMiniGame(1)}).
                setDifficulties(new Difficulty[]{Difficulty.EASY, Difficulty.EASY}).
                getLevel());
        // Six rounds mixing all three mini-games. The mini-game, difficulty and point arrays all
        // have length 6; Builder.getLevel checks this. A score of 0.85 or more earns 1 credit, and
        // 1.0 earns 2.
        add(new Level.Builder().setId(3).setOrder(3).setName(getResources().getString(R.string.warmUp1)).
                setCreditsToPlay(0).setMinScore(0.25f).
                setFree(true).setInstructions(getResources().getString(R.string.warmUp1Instructions)).
                setDependsOnLevel(new int[]{2}).setDependsOnScore(new float[]{0.25f}).
                addWinCredits(.85f, 1).addWinCredits(1f, 2).
                setPoints(new int[]{50, 100, 50, 100, 50, 50}).
                setMiniGames(new MiniGame[]{
                        getMiniGame(2), getMiniGame(0), getMiniGame(1), getMiniGame(0), getMiniGame(2), getMiniGame(0)
                }).
                setDifficulties(new Difficulty[]{
                        Difficulty.EASY, Difficulty.MODERATE, Difficulty.EASY, Difficulty.MODERATE, Difficulty.EASY, Difficulty.EASY
                }).
                getLevel());
        // Needs a best score of 0.65 on level 3 and has seven rounds; the three parallel arrays
        // each have length 7.
        add(new Level.Builder().setId(4).setOrder(4).setName(getResources().getString(R.string.warmUp2)).
                setCreditsToPlay(0).setMinScore(0.25f).
                setFree(true).setInstructions(getResources().getString(R.string.warmUp2Instructions)).
                setDependsOnLevel(new int[]{3}).setDependsOnScore(new float[]{0.65f}).
                addWinCredits(.85f, 1).addWinCredits(1f, 2).
                setPoints(new int[]{100, 50, 100,
                        50, 100, 50, 50}).
                setMiniGames(new MiniGame[]{
                        getMiniGame(1), getMiniGame(0), getMiniGame(2), getMiniGame(1), getMiniGame(2), getMiniGame(0), getMiniGame(0)
                }).
                setDifficulties(new Difficulty[]{
                        Difficulty.MODERATE, Difficulty.EASY, Difficulty.MODERATE, Difficulty.EASY, Difficulty.MODERATE, Difficulty.EASY, Difficulty.EASY
                }).
                getLevel());
        // Each call adds 11 levels with consecutive ids, so the starting ids 5, 16, 27 and 38 are
        // 11 apart. A gap smaller than 11 would hit the duplicate-id check. Every series hangs off
        // warm-up level 4, and game -1 makes each round of the last series pick a random
        // mini-game.
        addLevels(0, 5, getString(R.string.mimic), getString(R.string.mimicInstructions),
                5, 4);
        addLevels(2, 5, getString(R.string.flashCards), getString(R.string.flashCardsInstructions),
                16, 4);
        addLevels(1, 5, getString(R.string.memoryFlash), getString(R.string.flashInstructions),
                27, 4);
        addLevels(-1, 5, getString(R.string.mixedBag), getString(R.string.mixedBagInstructions),
                38, 4);
    }

    /**
     * These starting ids must match the startingId values passed to addLevels in
     * doInitializeLevels.
     */
    public int getMimicStartLevelId() {
        return 5;
    }

    public int getFlashCardsStartingLevelId() {
        return 16;
    }

    public int getMixedBagStartingLevelId() {
        return 38;
    }

    public int getMemoryFlashStartingLevelId() {
        return 27;
    }

    /**
     * Matches the 11 levels that each addLevels call creates.
     */
    public int getLevelCount() {
        return 11;
    }

    /**
     * Builds a chain of 11 levels: ids startingId to startingId+10 and order values from order
     * upward. The first depends on dependsOn, and each later level on the one before it. The round
     * mix (easy, moderate, hard) grows from (6,1,0) to (3,4,7). From startingId+8 a level costs 25
     * credits, and the last two are not free, so they stay locked while ads are shown.
     */
    protected void addLevels(int game, int order, String name, String instructions, int startingId, int dependsOn) {
        // The first level has seven rounds (six easy, one moderate) and needs a best score of 0.7
        // on dependsOn. Its win-credit tiers pay 0.
        add(generateRandomLevel(6, 1, 0, game).setId(startingId).
                setOrder(order).
                setName(name + " - " + getResources().getString(R.string.difficulty1)).
                setCreditsToPlay(0).setMinScore(0.25f).
                setFree(true).setInstructions(instructions).
                setDependsOnLevel(new int[]{dependsOn}).setDependsOnScore(new float[]{0.7f}).
                addWinCredits(.85f, 0).addWinCredits(1f, 0).
                getLevel());
        add(generateRandomLevel(6, 2, 0, game).setId(startingId + 1).
                setOrder(order + 1).
                setName(name + " - " + getResources().getString(R.string.difficulty2)).
                setCreditsToPlay(0).setMinScore(0.25f).
                setFree(true).setInstructions(instructions).
                setDependsOnLevel(new int[]{startingId}).setDependsOnScore(new float[]{0.7f}).
                addWinCredits(.7f, 1).addWinCredits(.85f, 2).addWinCredits(1f, 3).
                getLevel());
        add(generateRandomLevel(7, 2, 0, game).setId(startingId + 2).
                setOrder(order + 2).
                setName(name + " - " + getResources().getString(R.string.difficulty3)).
                setCreditsToPlay(0).setMinScore(0.25f).
                setFree(true).setInstructions(instructions).
                setDependsOnLevel(new int[]{startingId + 1}).setDependsOnScore(new float[]{0.65f}).
                addWinCredits(.75f, 1).addWinCredits(.85f, 2).addWinCredits(1f, 3).
                getLevel());
        add(generateRandomLevel(7, 2, 1, game).setId(startingId + 3).
                setOrder(order + 3).
                setName(name + " - " + getResources().getString(R.string.difficulty4)).
                setCreditsToPlay(0).setMinScore(0.25f).
                setFree(true).setInstructions(instructions).
                setDependsOnLevel(new int[]{startingId + 2}).setDependsOnScore(new float[]{0.7f}).
                addWinCredits(.75f, 1).addWinCredits(.85f, 2).addWinCredits(1f, 3).
                getLevel());
        add(generateRandomLevel(8, 3, 1, game).setId(startingId + 4).
                setOrder(order + 4).
                setName(name + " - " + getResources().getString(R.string.difficulty5)).
                setCreditsToPlay(0).setMinScore(0.25f).
                setFree(true).setInstructions(instructions).
                setDependsOnLevel(new int[]{startingId + 3}).setDependsOnScore(new float[]{0.7f}).
                addWinCredits(.75f, 1).addWinCredits(.85f, 3).addWinCredits(1f, 6).
                getLevel());
        add(generateRandomLevel(8, 1, 2, game).setId(startingId + 5).
                setOrder(order + 5).
                setName(name + " - " + getResources().getString(R.string.difficulty6)).
                setCreditsToPlay(0).setMinScore(0.25f).
                setFree(true).setInstructions(instructions).
                setDependsOnLevel(new int[]{startingId + 4}).setDependsOnScore(new float[]{0.65f}).
                addWinCredits(.75f, 1).addWinCredits(.85f, 3).addWinCredits(1f, 6).
                getLevel());
        // Setting order before id makes no difference; the builder setters are independent.
        add(generateRandomLevel(8, 2, 3, game).
                setOrder(order + 6).
                setId(startingId + 6).
                setName(name + " - " + getResources().getString(R.string.difficulty7)).
                setCreditsToPlay(0).setMinScore(0.25f).
                setFree(true).setInstructions(instructions).
                setDependsOnLevel(new int[]{startingId + 5}).setDependsOnScore(new float[]{0.65f}).
                addWinCredits(.75f, 1).addWinCredits(.85f, 4).addWinCredits(1f, 8).
                getLevel());
        add(generateRandomLevel(7, 3, 4, game).
                setOrder(order + 7).
                setId(startingId + 7).
                setName(name + " - " + getResources().getString(R.string.difficulty8)).
                setCreditsToPlay(0).setMinScore(0.25f).
                setFree(true).setInstructions(instructions).
                setDependsOnLevel(new int[]{startingId + 6}).setDependsOnScore(new float[]{0.65f}).
                addWinCredits(.75f, 5).addWinCredits(.85f, 10).addWinCredits(1f, 20).
                getLevel());
        // Costs 25 credits; generateNewGame deducts them when a game starts, clamping the balance
        // at zero.
        add(generateRandomLevel(6, 5, 5, game).setId(startingId + 8).
                setOrder(order + 8).
                setName(name + " - " + getResources().getString(R.string.difficulty9)).
                setCreditsToPlay(25).setMinScore(0.25f).
                setFree(true).setInstructions(instructions).
                setDependsOnLevel(new int[]{startingId + 7}).setDependsOnScore(new float[]{0.65f}).
                addWinCredits(.75f, 10).addWinCredits(.85f, 20).addWinCredits(1f, 40).
                getLevel());
        // Not free: isUnlocked refuses it whenever showAds is true, whatever the scores.
        add(generateRandomLevel(5, 5, 6, game).setId(startingId + 9).
                setOrder(order + 9).
                setName(name + " - " + getResources().getString(R.string.difficulty10)).
                setCreditsToPlay(25).setMinScore(0.25f).
                setFree(false).setInstructions(instructions).
                setDependsOnLevel(new int[]{startingId + 8}).setDependsOnScore(new float[]{0.65f}).
                addWinCredits(.75f, 25).addWinCredits(.85f, 50).addWinCredits(1f, 100).
                getLevel());
        add(generateRandomLevel(3, 4, 7, game).
                setOrder(order + 10).
                setId(startingId + 10).
                setName(name + " - " + getResources().getString(R.string.difficulty11)).
                setCreditsToPlay(25).setMinScore(0.25f).
                setFree(false).setInstructions(instructions).
                setDependsOnLevel(new int[]{startingId + 9}).setDependsOnScore(new float[]{0.65f}).
                addWinCredits(.75f, 50).addWinCredits(.85f, 100).addWinCredits(1f, 200).
                getLevel());
    }

    /**
     * Fixes the mini-game to id 2 for every round.
     */
    private Level.Builder generateRandomFlashCardLevel(int easy, int mod, int hard) {
        return generateRandomLevel(easy, mod, hard, 2);
    }

    /**
     * Fixes the mini-game to id 1 for every round.
     */
    private Level.Builder generateRandomFlashMemLevel(int easy, int mod, int hard) {
        return generateRandomLevel(easy, mod, hard, 1);
    }

    /**
     * Returns 0, 1 or 2, the three ids registered in doInitializeGames.
     */
    protected int getRandomMiniGameId() {
        return rnd.nextInt(3);
    }

    /**
     * Draws difficulties without replacement. Each draw is weighted by the counts still left, and
     * the drawn count is then reduced, so the level ends up with exactly easy, mod and hard rounds
     * in a random order. For (1,1,0): nextInt(2) gives 0, so EASY and easy drops to 0; nextInt(1)
     * gives 0, which fails x<0 but meets x<1, so MODERATE. The result is points [50,100]. The sum
     * must be positive or nextInt throws. The caller fills in the rest of the builder.
     */
    protected Level.Builder generateRandomLevel(int easy, int mod, int hard, int miniGame) {
        Level.Builder b = new Level.Builder();
        int total = easy + mod + hard;
        MiniGame[] games = new MiniGame[total];
        int[] points = new int[total];
        Difficulty[] d = new Difficulty[total];
        for (int i = 0; i < total; i++) {
            // A negative miniGame picks a fresh random mini-game for each round; otherwise every
            // round uses the given id.
            int g = miniGame;
            if (g < 0) {
                g = getRandomMiniGameId();
            }
            games[i] = getMiniGame(g);
            d[i] = getRandomDifficulty(easy, mod, hard);
            if (d[i] == Difficulty.EASY) {
                // These decrements change the parameters themselves, which later
                // getRandomDifficulty calls read as the remaining pool.
                easy--;
                points[i] = 50;
            } else if (d[i] == Difficulty.MODERATE) {
                mod--;
                points[i] = 100;
            } else if (d[i] == Difficulty.HARD) {
                hard--;
                points[i] = 200;
            }
        }
        b.setDifficulties(d).setMiniGames(games).setPoints(points);
        return b;
    }

    /**
     * Uniform choice among the three difficulties.
     */
    private Difficulty getRandomDifficulty() {
        int x = rnd.nextInt(3);
        return (x == 0) ? Difficulty.EASY : ((x == 1) ? Difficulty.MODERATE : (Difficulty.HARD));
    }

    /**
     * Maps x in [0, total) onto consecutive ranges. With e=6, m=1, h=0, x from 0 to 5 gives EASY
     * and 6 gives MODERATE. A total of 0 makes nextInt throw.
     */
    private Difficulty getRandomDifficulty(int e, int m, int h) {
        int total = e + m + h;
        int x = rnd.nextInt(total);
        return (x < e) ? Difficulty.EASY : ((x < e + m) ? Difficulty.MODERATE : (Difficulty.HARD));
    }

    /**
     * Draws uniformly and recurses whenever the drawn difficulty is disabled. With e and m on and
     * h off, a HARD draw (1 in 3) leads to another draw. buildCustLevel calls this only when at
     * least one flag is true.
     */
    private Difficulty getRandomDifficulty(boolean e, boolean m, boolean h) {
        Difficulty d = getRandomDifficulty();
        if (!e && d == Difficulty.EASY) {
            d = getRandomDifficulty(e, m, h);
        } else if (!m && d == Difficulty.MODERATE) {
            d = getRandomDifficulty(e, m, h);
        } else if (!h && d == Difficulty.HARD) {
            d = getRandomDifficulty(e, m, h);
        }
        return d;
    }

    /**
     * The ids 0 to 2 give a stable number for each level of difficulty. getDifficulty maps back
     * and throws on any other id.
     */
    public enum Difficulty implements Serializable {
        EASY(0), MODERATE(1), HARD(2);
        private int id;

        Difficulty(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public static Difficulty getDifficulty(int id) {
            Difficulty difficulty = null;
            if (id == 0) {
                difficulty = Difficulty.EASY;
            } else if (id == 1) {
                difficulty = Difficulty.MODERATE;
            } else if (id == 2) {
                difficulty = Difficulty.HARD;
            } else {
                throw new IllegalArgumentException("Unhandled difficulty");
            }
            return difficulty;
        }
    }

    public enum Version {MEMORY, FULL, ALARM}

    /**
     * Describes a purchasable store item by sku, string resources, price and list position.
     */
    public static class CatalogEntry {

        public enum Managed {MANAGED, UNMANAGED}

        private String sku;
        private int nameId;
        private int descriptionId;
        private float dollarValue;
        private Managed managed;
        private int sortBy;

        public CatalogEntry(String sku, int nameId, int descriptionId, Managed managed, float dollarValue, int sortBy) {
            this.sku = sku;
            this.nameId = nameId;
            this.descriptionId = descriptionId;
            this.dollarValue = dollarValue;
            this.managed = managed;
            this.sortBy = sortBy;
        }

        /**
         * Boxed so the comparator in getSortedCatalog can call compareTo.
         */
        public Integer getSortBy() {
            return sortBy;
        }

        public void setSortBy(int sortBy) {
            this.sortBy = sortBy;
        }

        public float getDollarValue() {
            return dollarValue;
        }

        public String getSku() {
            return sku;
        }

        public int getNameId() {
            return nameId;
        }

        public int getDescriptionId() {
            return descriptionId;
        }

        public Managed getManaged() {
            return managed;
        }
    }

    /**
     * Looks up the level by id and throws for an unknown one instead of passing null on.
     */
    public Game generateNewGame(int level) {
        Level l = getLevel(level);
        if (l == null) {
            throw new IllegalArgumentException("Level " + level + " not found");
        }
        return generateNewGame(l);
    }

    /**
     * Ends any game still running first, which fires its listener's terminated callback, then
     * builds a Game that starts PAUSED. The level's cost is deducted and clamped at zero: 10
     * credits minus a cost of 25 leaves 0. saveSettings then persists in the background and
     * reschedules the alarm. The new game is not stored in currentGame; setCurrentGame does that.
     */
    public Game generateNewGame(Level l) {
        if (l == null) {
            throw new IllegalArgumentException("Level is null");
        }
        if (currentGame != null && !currentGame.isGameOver()) {
            currentGame.doTerminate();
        }
        Game newGame = new Game(l);
        int credits = settings.getCredits() - l.creditsToPlay;
        if (credits < 0) {
            credits = 0;
        }
        settings.setCredits(credits);
        saveSettings();
        return newGame;
    }

    public boolean isShowAds() {
        return showAds;
    }

    public void setShowAds(boolean showAds) {
        this.showAds = showAds;
    }

    /**
     * Picks uniformly among unlocked levels. Level 0 is free and has no dependencies, so once
     * levels are built the list is never empty.
     */
    public Level getRandomLevel() {
        List<Level> levels = getUnlockedLevels();
        return levels.get(rnd.nextInt(levels.size()));
    }

    /**
     * Resumes from the stored last level. If that level is unknown or locked, it falls back to
     * level 0. If its successor by id is missing or locked, it repeats the last level. For
     * example, last 7 with 8 still locked returns 7, and last 15 moves on to 16, the first
     * flash-card level, once that is unlocked.
     */
    public Level getNextLevel() {
        int lastLevelId = getSettings().getLastLevel();
        Level lastLevel = getLevel(lastLevelId);
        Level next = getLevel(lastLevelId + 1);
        if (lastLevel == null || !isUnlocked(lastLevel)) {
            next = getLevel(0);
        } else {
            if ((next == null || !isUnlocked(next))) {
                next = lastLevel;
            }
        }
        return next;
    }

    /**
     * A per-play state machine. It starts PAUSED, and doUnPause and doPause switch between PLAYING
     * and PAUSED. doTerminate, doWon and doLost end it, and once it is over all five are no-ops,
     * so the listener receives at most one end callback.
     */
    public static class Game {

        public interface GameListener {
            public void paused(boolean showPrompt);

            public void terminated();

            public void gameWon();

            public void gameLost();
        }

        public enum Type {NORMAL, TARGET}

        public enum Result {PASSED, CORRECT, INCORRECT}

        public enum State {PLAYING, PAUSED, TERMINATED, WON, LOST}

        private Level level;
        /**
         * Index of the next round to hand out; the round just played is step-1.
         */
        private int step;
        private State state;
        private Score score;
        private boolean alarmMode;
        private Type type;
        /**
         * Sum of the points of rounds handed out so far; the denominator of the final score.
         */
        private int potentialPoints;
        /**
         * Sum of the points of rounds reported CORRECT.
         */
        private int correctPoints;
        private GameListener gameListener;

        public Game(Level level) {
            this.level = level;
            this.step = 0;
            this.score = new Score();
            this.type = Type.NORMAL;
            setState(State.PAUSED);
        }

        @Override
        public String toString() {
            return "Game{" +
                    "level=" + level +
                    ", step=" + step +
                    ", state=" + state +
                    ", score=" + score +
                    ", alarmMode=" + alarmMode +
                    ", type=" + type +
                    ", potentialPoints=" + potentialPoints +
                    ", correctPoints=" + correctPoints +
                    '}';
        }

        public Type getType() {
            return type;
        }

        public void setType(Type type) {
            this.type = type;
        }

        public Score getScore() {
            return score;
        }

        public boolean isAlarmMode() {
            return alarmMode;
        }

        public int getPotentialPoints() {
            return potentialPoints;
        }

        public int getCorrectPoints() {
            return correctPoints;
        }

        public void setGameListener(GameListener gameListener) {
            this.gameListener = gameListener;
        }

        public void doTerminate() {
            if (!isGameOver()) {
                Log.d(Tag, "Terminating Game");
                setState(State.TERMINATED);
                if (gameListener != null) {
                    gameListener.terminated();
                }
            }
        }

        public boolean isGameOver() {
            return getState() == State.TERMINATED || getState() == State.WON || getState() == State.LOST;
        }

        public int getStep() {
            return step;
        }

        public Level getLevel() {
            return level;
        }

        public void setLevel(Level level) {
            this.level = level;
        }

        public State getState() {
            return state;
        }

        public void setState(State state) {
            this.state = state;
        }

        /**
         * The result passed in belongs to the round just played. The method then ends the game and
         * returns null, or returns the next round's Intent. For points [50,100]: a null call hands
         * out round 0 (potential 50, step 1). CORRECT adds 50 and hands out round 1 (potential
         * 150, step 2). INCORRECT then ends the game at 50/150, about 0.33. A null mini-game slot
         * returns null without advancing.
         */
        protected Intent getNextMiniGameIntent(Result result) {
            Intent i = null;
            if (result == null || result == Result.PASSED) {
                //skip
            } else if (result == Result.CORRECT) {
                correctPoints += level.getPoints()[step - 1];
            } else if (result == Result.INCORRECT) {
                //no-op
            } else {
                throw new IllegalArgumentException("Unhandled result");
            }
            // In target mode, reaching the target ends the game early, and doGameOver counts it as
            // a win.
            if (level.isTargetPointsMode() && correctPoints >= level.getTargetPoints()) {
                doGameOver();
            } else if (step > level.getMiniGames().length - 1) {
                doGameOver();
            } else {
                if (!isGameOver()) {
                    MiniGame mg = level.getMiniGames()[step];
                    if (mg != null) {
                        potentialPoints += level.getPoints()[step];
                        i = mg.getIntent();
                        // The Difficulty enum travels as a Serializable extra on the shared
                        // Intent.
                        i.putExtra(MiniGameActivity.FLAG_DIFFICULTY, level.getDifficulties()[step]);
                        step++;
                    }
                }
            }
            return i;
        }

        /**
         * Fills in the game's Score with level id, date and the fraction correct/potential;
         * persisting it is left to saveOrUpdate(Score).
         */
        private void doGameOver() {
            float result = correctPoints / (float) potentialPoints;
            score.setLevel(getLevel().getId());
            score.setScoreDate(new Date());
            score.setScore(result);
            Log.i(Tag, "Result " + result + "," + level.getMinScore() + "," + correctPoints + "," + potentialPoints);
            if (level.isTargetPointsMode()) {
                doWon();
            } else {
                // The comparison is strict, so a result equal to the minimum loses. With minScore
                // 0.25, a result of 50/200 = 0.25 counts as lost.
                if (result > level.getMinScore()) {
                    //Passed
                    doWon();
                } else {
                    //failed
                    doLost();
                }
            }
        }

        /**
         * Takes effect only while the game is running, so a game that is already over keeps its
         * state and does not notify again.
         */
        public void doWon() {
            if (!isGameOver()) {
                Log.d(Tag, "Game Won");
                setState(State.WON);
                if (gameListener != null) {
                    gameListener.gameWon();
                }
            }
        }

        public void doLost() {
            if (!isGameOver()) {
                Log.d(Tag, "Game Lost");
                setState(State.LOST);
                if (gameListener != null) {
                    gameListener.gameLost();
                }
            }
        }

        /**
         * Notifies with true here; doUnPause notifies with false.
         */
        public void doPause() {
            if (!isGameOver()) {
                Log.d(Tag, "Paused");
                setState(State.PAUSED);
                if (gameListener != null) {
                    gameListener.paused(true);
                }
            }
        }

        public void doUnPause() {
            if (!isGameOver()) {
                Log.d(Tag, "Un-paused");
                setState(State.PLAYING);
                if (gameListener != null) {
                    gameListener.paused(false);
                }
            }
        }

        public boolean isWon() {
            return getState() == State.WON;
        }

        public void setAlarmMode(boolean b) {
            this.alarmMode = b;
        }
    }

    /**
     * A plain holder for a mini-game's display data and the Intent that launches its activity.
     */
    public static class MiniGame {
        private String name;
        private String description;
        private int id;
        public int icon;
        public Intent intent;

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Intent getIntent() {
            return intent;
        }

        public void setIntent(Intent intent) {
            this.intent = intent;
        }

        /**
         * Fills a single MiniGame; getGame returns that same instance every time.
         */
        public static class Builder {
            private MiniGame game = new MiniGame();

            public MiniGame getGame() {
                return game;
            }

            public Builder setName(String name) {
                game.setName(name);
                return this;
            }

            public Builder setDescription(String desc) {
                game.setDescription(desc);
                return this;
            }

            public Builder setIcon(int id) {
                game.setIcon(id);
                return this;
            }


            public Builder setId(int id) {
                game.setId(id);
                return this;
            }

            public Builder setIntent(Intent i) {
                game.setIntent(i);
                return this;
            }
        }
    }

    /**
     * Keeps a round's difficulty, mini-game and points together so that shuffling in
     * buildCustLevel moves them as one.
     */
    private class CustMiniGame {
        private Difficulty difficulty;
        private MiniGame game;
        private int points;

        private CustMiniGame(Difficulty difficulty, MiniGame game, int points) {
            this.difficulty = difficulty;
            this.game = game;
            this.points = points;
        }

        public Difficulty getDifficulty() {
            return difficulty;
        }

        public void setDifficulty(Difficulty difficulty) {
            this.difficulty = difficulty;
        }

        public MiniGame getGame() {
            return game;
        }

        public void setGame(MiniGame game) {
            this.game = game;
        }

        public int getPoints() {
            return points;
        }

        public void setPoints(int points) {
            this.points = points;
        }
    }

    /**
     * A level's rounds live in three parallel arrays (miniGames, difficulties, points), and its
     * unlock rule lives in two (dependsOnLevel, dependsOnScore). Builder.getLevel checks that each
     * group has matching lengths.
     */
    public static class Level {
        private int id;
        private String name;
        private boolean freeLevel;
        private int[] dependsOnLevel;
        private float[] dependsOnScore;
        private MiniGame[] miniGames;
        private Difficulty[] difficulties;
        private int[] points;
        private int creditsToPlay;
        private String instructions;
        /**
         * Score threshold mapped to credits, read by getCreditsWon; adding the same threshold
         * twice keeps the later value.
         */
        private Map<Float, Integer> winCredits = new HashMap<Float, Integer>();
        /**
         * Minimum score a game must exceed to count as won; the builder overrides it for every
         * level in this table.
         */
        private float minScore = 0.25f;
        private boolean targetPointsMode;
        private int targetPoints;
        private int tmpId;
        /**
         * Position value set by the level table; getLevels sorts by id, not by this.
         */
        private int order;


        public int getTmpId() {
            return tmpId;
        }

        public void setTmpId(int tmpId) {
            this.tmpId = tmpId;
        }


        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        @Override
        public String toString() {
            return "Level{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", freeLevel=" + freeLevel +
                    ", dependsOnLevel=" + dependsOnLevel +
                    ", dependsOnScore=" + dependsOnScore +
                    ", miniGames=" + (miniGames == null ? null : Arrays.asList(miniGames)) +
                    ", difficulties=" + (difficulties != null ? Arrays.asList(difficulties) : null) +
                    ", points=" + points +
                    ", creditsToPlay=" + creditsToPlay +
                    ", instructions='" + instructions + '\'' +
                    ", winCredits=" + winCredits +
                    ", minScore=" + minScore +
                    ", targetPointsMode=" + targetPointsMode +
                    ", targetPoints=" + targetPoints +
                    '}';
        }

        public float getMinScore() {
            return minScore;
        }

        public void setMinScore(float minScore) {
            this.minScore = minScore;
        }

        public boolean isTargetPointsMode() {
            return targetPointsMode;
        }

        public void setTargetPointsMode(boolean targetPointsMode) {
            this.targetPointsMode = targetPointsMode;
        }

        public int getTargetPoints() {
            return targetPoints;
        }

        public void setTargetPoints(int targetPoints) {
            this.targetPoints = targetPoints;
        }

        public int getCreditsToPlay() {
            return creditsToPlay;
        }

        public void addWinCredit(float score, int credits) {
            winCredits.put(score, credits);
        }

        public int[] getPoints() {
            return points;
        }

        public void setPoints(int[] points) {
            this.points = points;
        }

        public void setCreditsToPlay(int creditsToPlay) {
            this.creditsToPlay = creditsToPlay;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isFreeLevel() {
            return freeLevel;
        }

        public void setFreeLevel(boolean freeLevel) {
            this.freeLevel = freeLevel;
        }

        /**
         * The thresholds are copied and sorted on every call, so they may be added in any order;
         * with none, the loop does nothing and 0 is returned.
         */
        public int getCreditsWon(float score) {
            int credits = 0;
            List<Float> scores = new ArrayList<Float>(winCredits.keySet());
            // highest threshold first, so the best reward reached is returned
            Collections.sort(scores, new Comparator<Float>() {
                @Override
                public int compare(Float a, Float b) {
                    return b.compareTo(a);
                }
            });
            for (Float s : scores) {
                // A score equal to a threshold reaches its tier. With tiers .75→1, .85→2 and 1→3,
                // a score of 0.9 earns 2, and a perfect 1.0 earns 3. A score below every threshold
                // earns 0.
                if (score >= s) {
                    credits = winCredits.get(s);
                    break;
                }
            }
            return credits;
        }

        public int[] getDependsOnLevel() {
            return dependsOnLevel;
        }

        public void setDependsOnLevel(int[] dependsOnLevel) {
            this.dependsOnLevel = dependsOnLevel;
        }

        public float[] getDependsOnScore() {
            return dependsOnScore;
        }

        public void setDependsOnScore(float[] dependsOnScore) {
            this.dependsOnScore = dependsOnScore;
        }

        public MiniGame[] getMiniGames() {
            return miniGames;
        }

        public void setMiniGames(MiniGame[] miniGames) {
            this.miniGames = miniGames;
        }

        public Difficulty[] getDifficulties() {
            return difficulties;
        }

        public void setDifficulties(Difficulty[] difficulties) {
            this.difficulties = difficulties;
        }

        public String getInstructions() {
            return instructions;
        }

        public void setInstructions(String instructions) {
            this.instructions = instructions;
        }

        /**
         * Fills one Level and returns itself from each setter. Before getLevel, the miniGames,
         * difficulties, points, dependsOnLevel and dependsOnScore arrays must all be set, or the
         * length checks fail on null. getLevel returns the same instance, so later builder calls
         * would still change it.
         */
        public static class Builder {
            private Level level = new Level();

            public Builder setId(int id) {
                level.setId(id);
                return this;
            }

            public Builder setOrder(int o) {
                level.setOrder(o);
                return this;
            }

            public Builder setFree(boolean free) {
                level.setFreeLevel(free);
                return this;
            }

            public Builder setCreditsToPlay(int credits) {
                level.setCreditsToPlay(credits);
                return this;
            }

            public Builder setDependsOnLevel(int... levels) {
                level.setDependsOnLevel(levels);
                return this;
            }

            public Builder addWinCredits(float score, int credits) {
                level.addWinCredit(score, credits);
                return this;
            }

            public Builder setPoints(int... pnts) {
                level.setPoints(pnts);
                return this;
            }

            public Builder setDependsOnScore(float... score) {
                level.setDependsOnScore(score);
                return this;
            }

            public Builder setMinScore(float score) {
                level.setMinScore(score);
                return this;
            }

            public Builder setMiniGames(MiniGame... games) {
                level.setMiniGames(games);
                return this;
            }

            public Builder setDifficulties(Difficulty... d) {
                level.setDifficulties(d);
                return this;
            }

            public Builder setInstructions(String instructions) {
                level.setInstructions(instructions);
                return this;
            }

            public Builder setName(String name) {
                level.setName(name);
                return this;
            }

            public Level getLevel() {
                // With six mini-games, six difficulties and five points this throws, and the
                // message carries all three counts.
                if (level.getDifficulties().length != level.getMiniGames().length || level.getPoints().length != level.getMiniGames().length) {
                    throw new IllegalArgumentException("Miss-matched arguments for level " + level.getName() + " diff=" + level.getDifficulties().length + ", pnts=" + level.getPoints().length + ", mg=" + level.getMiniGames().length);
                }
                if (level.getDependsOnLevel().length != level.getDependsOnScore().length) {
                    throw new IllegalArgumentException("Miss-matched arguments for level dependencies.");
                }
                return level;
            }
        }
    }

    /**
     * Checks each level in HashMap order. Each check can query the store once per dependency.
     */
    public List<Level> getUnlockedLevels() {
        List<Level> unlockedLevels = new ArrayList<Level>();
        for (Level l : levels.values()) {
            if (isUnlocked(l)) {
                unlockedLevels.add(l);
            }
        }
        return unlockedLevels;
    }

    /**
     * A non-free level is locked while ads are shown. Otherwise every dependency needs a stored
     * best score at least its required value. Level 4, for example, needs level 3 at 0.65 or more,
     * so a best of 0.6 keeps it locked. A dependency with no stored score also locks the level.
     */
    public boolean isUnlocked(Level level) {
        if (!level.isFreeLevel() && (isShowAds())) {
            return false;
        }
        int[] d = level.getDependsOnLevel();
        float[] s = level.getDependsOnScore();
        for (int i = 0; i < d.length; i++) {
            Score bestScore = getScore(d[i]);
            if (bestScore == null || bestScore.getScore() < s[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null when the store holds no score for that level; store failures are rethrown
     * unchecked.
     */
    public Score getScore(int level) {
        Score score = null;
        try {
            score = gameDao.getScore(level);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return score;
    }

    /**
     * The highest unlocked id, or 0 when nothing beyond level 0 qualifies.
     */
    public int getMaxUnlockedLevel() {
        int maxId = 0;
        for (Level l : getUnlockedLevels()) {
            if (l.getId() > maxId) {
                maxId = l.getId();
            }
        }
        return maxId;
    }

    /**
     * Runs on a worker thread, and settings is reassigned there; a getSettings call right
     * afterwards can still return the old object.
     */
    public void resetSettings() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    gameDao.resetSettings();
                    settings = loadSettings();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }).start();
    }

    /**
     * Clears scores in the background. isUnlocked reads scores through the store, so levels lock
     * again once this finishes.
     */
    public void resetScores() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    gameDao.resetScores();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }).start();
    }

    /**
     * A copy sorted by ascending id, independent of order.
     */
    public List<Level> getLevels() {
        List<Level> list = new ArrayList<Level>(levels.values());
        Collections.sort(list, new Comparator<Level>() {
            @Override
            public int compare(Level level, Level other) {
                return new Integer(level.getId()).compareTo(other.getId());
            }
        });
        return list;
    }

    public int getCredits() {
        return settings.getCredits();
    }

    /**
     * Writes on a worker thread and returns at once. The parameter is final so the anonymous
     * Runnable can capture it.
     */
    public void saveOrUpdate(final Score s) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    gameDao.saveOrUpdate(s);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }).start();
    }

    /**
     * A copy sorted by ascending sort key; empty when the store was never initialized.
     */
    public List<CatalogEntry> getSortedCatalog() {
        List<CatalogEntry> entries = new ArrayList<CatalogEntry>(catalogEntries.values());
        Collections.sort(entries, new Comparator<CatalogEntry>() {
            @Override
            public int compare(CatalogEntry a, CatalogEntry b) {
                return a.getSortBy().compareTo(b.getSortBy());
            }
        });
        return entries;
    }

    public SoundService getSoundService() {
        return soundService;
    }

    /**
     * Null for a sku that is not in the catalog.
     */
    public CatalogEntry getCatalogEntry(String itemId) {
        return catalogEntries.get(itemId);
    }

    public int getMathStartingLevelId() {
        return 0;
    }

    public int getGeoStartingLevelId() {
        return 0;
    }

    public int getWordScrambleStartingLevelId() {
        return 0;
    }

    /**
     * Reads per-mini-game settings keyed by name plus a suffix: _c is the count (default 1), and
     * _e, _m, _h are the difficulty flags (default easy and moderate on, hard off). A game with
     * count 0 or no flag set is skipped. Points are 50, 100 or 150 by difficulty. With defaults
     * and three games this gives three rounds, each EASY or MODERATE. The level is returned but
     * not added to levels.
     */
    public Level buildCustLevel(boolean alarmMode, boolean targetedMode) {
        List<CustMiniGame> unsortedGames = new ArrayList<CustMiniGame>();
        GameSettings s = getSettings();
        for (MiniGame game : miniGames.values()) {
            String n = game.getName();
            int count = s.getIntegerSetting(n + "_c", 1);
            boolean easy = s.getBooleanSetting(n + "_e", true);
            boolean mod = s.getBooleanSetting(n + "_m", true);
            boolean hard = s.getBooleanSetting(n + "_h", false);
            if (count > 0 && (easy || mod || hard)) {
                // Targeted mode raises each enabled game to at least five rounds; a count of 2
                // becomes 5, and a count of 7 stays 7.
                if (targetedMode && count < 5) {
                    count = 5;
                }
                for (int i = 0; i < count; i++) {
                    Difficulty difficulty = getRandomDifficulty(easy, mod, hard);
                    int pnts = 50;
                    if (difficulty == Difficulty.MODERATE) {
                        pnts = 100;
                    } else if (difficulty == Difficulty.HARD) {
                        pnts = 150;
                    }
                    unsortedGames.add(new CustMiniGame(difficulty, game, pnts));
                }
            }
        }
        // Interleaves the mini-games so rounds of one game are not grouped together;
        // Collections.shuffle uses its own randomness, not rnd.
        Collections.shuffle(unsortedGames);
        int[] points = new int[unsortedGames.size()];
        MiniGame[] miniGames = new MiniGame[unsortedGames.size()];
        Difficulty[] d = new Difficulty[unsortedGames.size()];
        for (int i = 0; i < unsortedGames.size(); i++) {
            points[i] = unsortedGames.get(i).getPoints();
            miniGames[i] = unsortedGames.get(i).getGame();
            d[i] = unsortedGames.get(i).getDifficulty();
        }
        String name;
        int level;
        if (alarmMode) {
            name = getResources().getString(R.string.alarm);
            level = ALARM_LEVEL_ID;
        } else {
            name = getResources().getString(R.string.custLevel);
            level = CUST_LEVEL_ID;
        }
        // The minimum score is 0, so any result above zero wins, and the win-credit tiers pay
        // nothing. If every game is skipped the arrays are empty but still of equal length, so
        // getLevel accepts them.
        return new Level.Builder().setId(level).setName(name).setCreditsToPlay(creditsToPlayCustom).setMinScore(0f).
                setFree(true).setInstructions(getResources().getString(R.string.custInstructions)).
                setDependsOnLevel(new int[]{}).setDependsOnScore(new float[]{}).
                addWinCredits(.85f, 0).addWinCredits(1f, 0).
                setPoints(points).
                setMiniGames(miniGames).
                setDifficulties(d).
                getLevel();
    }

    public int getCreditsToPlayCustom() {
        return creditsToPlayCustom;
    }

    /**
     * Does nothing outside the ALARM version. The alarm is identified by this receiver Intent and
     * request code 1, so cancel matches the one that set scheduled. A mode other than OFF
     * schedules a wake-up at the next date; OFF or missing settings cancels. saveSettings and
     * doTodo both call this, so every settings save reschedules the alarm.
     */
    public void setAlarm() {
        if (getVersion() == Version.ALARM) {
            Log.i(Tag, "Setting Alarm");
            AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent(getApplicationContext(), AlarmReceiver.class);
            // Create a pending intent that delays the intent until the specified calendar time
            PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 1, alarmIntent, PendingIntent.FLAG_ONE_SHOT);
            if (getSettings() != null && getSettings().getAlarmMode() != GameSettings.AlarmMode.OFF) {
                Date next = getNextAlarmDate();
                Log.i(Tag, "Next Alarm: " + next.toLocaleString());
                alarmManager.set(AlarmManager.RTC_WAKEUP, next.getTime(), alarmPendingIntent);
            } else {
                Log.i(Tag, "Cancel alarm");
                alarmManager.cancel(alarmPendingIntent);
            }
        }
    }

    /**
     * Takes setupLock, so another thread waits here until setup has finished. Java monitors are
     * reentrant, so calls from the setup thread itself do not block. ON picks the next occurrence
     * of the stored hour and minute, and WEEKDAYS the next working day; any other mode throws, and
     * setAlarm calls this only when the mode is not OFF.
     */
    public Date getNextAlarmDate() {
        synchronized (setupLock) {
            Date nextTime;
            if (getSettings().getAlarmMode() == GameSettings.AlarmMode.ON) {
                nextTime = DateTimeUtil.getFirstDateOccurrenceAfter(new Date(),
                        getSettings().getAlarmHr(), getSettings().getAlarmMin(), 0);
            } else if (getSettings().getAlarmMode() == GameSettings.AlarmMode.WEEKDAYS) {
                nextTime = DateTimeUtil.getFirstWorkDateOccurrenceAfter(new Date(), getSettings().getAlarmHr(), getSettings().getAlarmMin(), 0);
            } else {
                throw new RuntimeException("Unhandled alarm mode");
            }
            return nextTime;
        }
    }
}
