package com.fenvetec.brainmatterlib.games;

public class GeoQuizActivity extends MiniGameActivity {
}
