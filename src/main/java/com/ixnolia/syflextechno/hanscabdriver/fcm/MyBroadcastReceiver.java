/*
 * Declares a wakeful broadcast receiver whose onReceive is empty, so every broadcast delivered to
 * it is ignored.
 */
package com.ixnolia.syflextechno.hanscabdriver.fcm;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class MyBroadcastReceiver extends WakefulBroadcastReceiver {
  private final String TAG = "FirebaseDataReceiver";
  @Override
  public void onReceive(Context context, Intent intent) {
  }
}
