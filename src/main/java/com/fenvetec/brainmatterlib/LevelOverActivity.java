package com.fenvetec.brainmatterlib;

public class LevelOverActivity extends AppActivity {
}
