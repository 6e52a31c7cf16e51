package com.uc.sticker.ui.activity;

import android.app.AliasActivity;

/**
  应用红色图标Activity
 */
public class ActivityRed extends AliasActivity {
}
