package com.fenvetec.brainmatterlib.games;

public class MathActivity extends MiniGameActivity {
}
