package com.fenvetec.brainmatterlib.games;

public class MemoryActivity extends MiniGameActivity {
}
