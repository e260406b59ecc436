/*
 * Background thread that fills the client identifier in advertising-ID mode: it calls
 * fetchAdvertisingId up to four times until an identifier comes back, stores it under CLIENT_ID,
 * and sets ready true even when lookup throws.
 */
package com.a.tracking;

import android.content.Context;
import android.util.Log;

class AdvertisingIdFetcher extends Thread {
  final DeviceInfo owner;
  final Context context;
  
  AdvertisingIdFetcher(DeviceInfo owner, Context context) {
    this.owner = owner;
    this.context = context;
  }
  
  @Override
  public void run() {
    try {
      int retries = 1;
      while (owner.androidId == "" && retries < owner.maxRetries) {
        owner.androidId = this.owner.fetchAdvertisingId(this.context);
        retries += 1;
      }
      this.owner.put(ParamKeys.CLIENT_ID, this.owner.androidId);
      this.owner.ready = true;
    } catch (Exception e) {
      Log.d("AT", "PhoneInformation() Unable to get unique identifier (ADVERTISING_ID)");
      this.owner.ready = true;
    }
  }
}
