package com.fenvetec.brainmatterlib;

public class InstructionsActivity extends AppActivity {
}
