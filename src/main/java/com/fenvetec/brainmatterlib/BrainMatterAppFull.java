/*
 * Sets up the full, ad-free edition: it registers six mini games with ids 0 to 5, builds the level
 * table, and adds a GeoService backed by an in-memory store. The three doInitialize hooks fill the
 * app's registries through add, and doInitializeLevels looks games up with getMiniGame, so the
 * games must be registered before any level that uses them. Level ids come from static fields that
 * reserve a block of eleven ids per mini game. Subclasses call this constructor and then set the
 * ad flag, version and ad ids again, so their values win.
 */
package com.fenvetec.brainmatterlib;

import android.content.Intent;
import android.util.Log;

import com.fenvetec.brainmatterlib.games.FlashCardActivity;
import com.fenvetec.brainmatterlib.games.GeoQuizActivity;
import com.fenvetec.brainmatterlib.games.MathActivity;
import com.fenvetec.brainmatterlib.games.MemoryActivity;
import com.fenvetec.brainmatterlib.games.MimicActivity;
import com.fenvetec.brainmatterlib.games.WordScrambleActivity;
import com.fenvetec.geo.model.dao.impl.GeoDaoInMemoryImpl;
import com.fenvetec.geo.model.service.GeoService;
import com.fenvetec.geo.model.service.impl.GeoServiceDefaultImpl;
import com.fenvetec.util.ServiceManager;

/**
 * Full version of the application. This registers the mini games, the levels
 * and the GeoService.
 * 
 * 
 */
public class BrainMatterAppFull extends BrainMatterMemApp {
    private static final String Tag = "AppFull";
    
	/**
	 * Starting level id's. THey should provide enough room for the current levels,
	 * and any added levels that are not part of the base application.
	 */
	private static int mimicStartingLevelId = 3;
	/**
	 * Each block starts eleven ids after the previous one, so with mimic at 3 the starts are 14,
	 * 25, 36, 47 and 58, leaving ids 0 to 2 for the tutorial and the two warm-up levels. The chain
	 * relies on declaration order, since each static initializer reads the field above it.
	 */
	public static int flashCardsStartingLevelId = mimicStartingLevelId+11;
	public static int mathStartingLevelId = flashCardsStartingLevelId + 11;
	public static int wordScrambleStartingLevelId = mathStartingLevelId + 11;
	public static int geoStartingLevelId = wordScrambleStartingLevelId + 11;
	public static int mixedBagStartingLevelId = geoStartingLevelId + 11;
	/**
	 * GeoService service for games
	 */
	private GeoService geoService;

	/**
	 * Create the application
	 * 
	 */
	public BrainMatterAppFull() {
		// The parent constructor runs first, so any ad flag or version it sets is overwritten
		// here. BrainMatterAppFree only turns the ad flag back on and keeps the FULL version and
		// these ad ids.
		super();
		setShowAds(false);
		AdComp.adId = "FULL_AD_ID_PLACEHOLDER";
		AdComp.adIdMenus = "FULL_MENUS_AD_ID_PLACEHOLDER";
		setVersion(Version.FULL);
	}

	/**
	 * Setup the services for the application, using a memory based GeoDao
	 * 
	 * 
	 */
	@Override
	protected void doInitializeServices() {
		// The parent's services are set up first. The geo service is then registered under the
		// name "geoService", so it can be found through ServiceManager as well as through
		// getGeoService.
		super.doInitializeServices();

		geoService = new GeoServiceDefaultImpl(new GeoDaoInMemoryImpl());
		ServiceManager.registerService("geoService", geoService);
	}

	/**
	 * Get the GeoService service
	 * 
	 * @return the GeoService
	 */
	public GeoService getGeoService() {
		// Null until doInitializeServices has run.
		return this.geoService;
	}

	@Override
	protected void doInitializeGames(){
		// The ids 0 to 5 given here are the ones getMiniGame resolves in doInitializeLevels and
		// the range getRandomMiniGameId draws from. A new game needs both a new id and a wider
		// random bound.
		Log.d(Tag, "Initializing miniGames");
		add(new MiniGame.Builder().setId(0)
				.setName(getResources().getString(R.string.mimic))
				.setIcon(R.drawable.mimic)
				.setDescription(
						getResources().getString(R.string.mimicDescription))
				.setIntent(new Intent(this, MimicActivity.class)).getGame());

		add(new MiniGame.Builder().setId(1)
				.setIcon(R.drawable.memory)
				.setName(getResources().getString(R.string.memoryPuzzle))
				.setDescription(
						getResources().getString(R.string.memoryPuzzleDescription))
				.setIntent(new Intent(this, MemoryActivity.class)).getGame());

		add(new MiniGame.Builder().setId(2)
				.setIcon(R.drawable.flashcards)
				.setName(getResources().getString(R.string.flashCards))
				.setDescription(
						getResources().getString(
								R.string.flashCardsDescription))
				.setIntent(new Intent(this, FlashCardActivity.class))
				.getGame());

		add(new MiniGame.Builder().setId(3)
				.setIcon(R.drawable.math)
				.setName(getResources().getString(R.string.mathQuiz))
				.setDescription(
						getResources().getString(
								R.string.mathQuizDescription))
				.setIntent(new Intent(this, MathActivity.class)).getGame());

		add(new MiniGame.Builder()
				.setId(4)
				.setIcon(R.drawable.wordscramble)
				.setName(
						getResources().getString(R.string.wordScrambleTitle))
				.setDescription(
						getResources().getString(
								R.string.wordScrambleDescription))
				.setIntent(new Intent(this, WordScrambleActivity.class))
				.getGame());

		add(new MiniGame.Builder()
				.setId(5)
				.setIcon(R.drawable.geoquiz)
				.setName(
						getResources().getString(R.string.geoQuiz))
				.setDescription(
						getResources().getString(
								R.string.geoQuizDescription))
				.setIntent(new Intent(this, GeoQuizActivity.class))
				.getGame());

	}
	
	
	/**
	 * The tutorial level plays all six games in the order math, word scramble, geo quiz, mimic,
	 * memory, flash cards, each at 100 points and EASY, so the points and difficulties line up
	 * with the games by position. Levels 1 and 2 are random levels chained to the level before
	 * them. The remaining levels come from addLevels in blocks for mimic, flash cards, math, word
	 * scramble and geo quiz, plus a mixed block passed game id -1, each starting at its reserved
	 * id.
	 */
	@Override
	protected void doInitializeLevels() {
		// Level 0, tutorial with every mini game once
		add(new Level.Builder()
				.setId(0)
				.setOrder(0)
				.setName(
						getResources().getString(
								R.string.tutorialMixedBag))
				.setCreditsToPlay(0)
				.setMinScore(0.00f)
				.setFree(true)
				.setInstructions(
						getResources().getString(
								R.string.tutorialMixedBagInstructions))
				.setDependsOnLevel()
				.setDependsOnScore()
				.addWinCredits(.85f, 0)
				.setPoints(100, 100, 100, 100, 100, 100)
				.setMiniGames(
						getMiniGame(3), getMiniGame(4), getMiniGame(5),
						getMiniGame(0), getMiniGame(1), getMiniGame(2))
				.setDifficulties(Difficulty.EASY, Difficulty.EASY,
						Difficulty.EASY, Difficulty.EASY, Difficulty.EASY,
						Difficulty.EASY).getLevel());

		// Level 1
		add(generateRandomLevel(5, 2, 0, -1)
				.setId(1)
				.setOrder(1)
				.setName(getResources().getString(R.string.warmUp1))
				.setCreditsToPlay(0)
				.setMinScore(.25f)
				.setFree(true)
				.setInstructions(
						getResources().getString(
								R.string.warmUp1Instructions))
				.setDependsOnLevel(0).setDependsOnScore(.25f)
				.addWinCredits(.85f, 1).addWinCredits(1.00f, 2).getLevel());

		// Level 2
		add(generateRandomLevel(5, 2, 0, -1)
				.setId(2)
				.setOrder(2)
				.setName(getResources().getString(R.string.warmUp2))
				.setCreditsToPlay(0)
				.setMinScore(.25f)
				.setFree(true)
				.setInstructions(
						getResources().getString(
								R.string.warmUp2Instructions))
				.setDependsOnLevel(1).setDependsOnScore(.65f)
				.addWinCredits(.85f, 1).addWinCredits(1.00f, 2).getLevel());

		/**
		 * General player levels
		 */
		addLevels(0, 3,
				getString(R.string.mimic),
				getString(R.string.mimicInstructions), getMimicStartLevelId(), 2);
		addLevels(2, 3,
				getString(R.string.flashCards),
				getString(R.string.flashCardsInstructions), getFlashCardsStartingLevelId(), 2);
		addLevels(3, 3, getString(R.string.mathQuiz),
				getString(R.string.mathQuizInstructions), getMathStartingLevelId(), 2);
		addLevels(4, 3,
				getString(R.string.wordScrambleTitle),
				getString(R.string.wordScrambleInstructions), getWordScrambleStartingLevelId(), 2);
		addLevels(5, 3, getString(R.string.geoQuiz),
				getString(R.string.geoQuizInstructions), getGeoStartingLevelId(), 2);
		// Mixed bag levels
		addLevels(-1, 3,
				getString(R.string.mixedBag),
				getString(R.string.mixedBagInstructions), getMixedBagStartingLevelId(), 2);

	}
	
	/**
	 * These getters return the static starting ids, so every instance reports the same values.
	 */
	public int getWordScrambleStartingLevelId() {
		return wordScrambleStartingLevelId;
	}

	public int getMixedBagStartingLevelId() {
		return mixedBagStartingLevelId;
	}

	public int getMimicStartLevelId() {
		return mimicStartingLevelId;
	}

	public int getFlashCardsStartingLevelId() {
		return flashCardsStartingLevelId;
	}

	public int getMathStartingLevelId() {
		return mathStartingLevelId;
	}

	public int getGeoStartingLevelId() {
		return geoStartingLevelId;
	}
	
	protected int getRandomMiniGameId(){
		// nextInt(6) yields 0 to 5 inclusive, matching the six registered mini game ids.
		return rnd.nextInt(6);
	}
	
}
