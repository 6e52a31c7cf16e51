package com.uc.sticker.ui.activity;

import android.app.AliasActivity;

/**
  应用普通图标Activity
 */
public class ActivityNormal extends AliasActivity {
}
