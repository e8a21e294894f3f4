package com.fenvetec.brainmatterlib.games;

public class MimicActivity extends MiniGameActivity {
}
