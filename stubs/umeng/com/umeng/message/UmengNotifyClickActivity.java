// Stand-in for Umeng push's UmengNotifyClickActivity: the plain Activity that a vendor channel
// opens for a tapped notification; it hands the intent that carries the notification to onMessage.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UmengNotifyClickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onMessage(getIntent());
    }

    /** The service's click report is not rebuilt; subclasses act on the message. */
    public void onMessage(Intent intent) {
    }
}
