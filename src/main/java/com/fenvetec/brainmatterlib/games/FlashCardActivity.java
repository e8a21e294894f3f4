package com.fenvetec.brainmatterlib.games;

public class FlashCardActivity extends MiniGameActivity {
}
