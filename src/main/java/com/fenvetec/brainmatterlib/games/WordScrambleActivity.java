package com.fenvetec.brainmatterlib.games;

public class WordScrambleActivity extends MiniGameActivity {
}
