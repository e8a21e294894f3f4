package com.fenvetec.brainmatterlib;

public class HintsActivity extends AppActivity {
}
