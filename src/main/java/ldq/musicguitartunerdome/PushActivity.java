/*
 * Handles a notification click by finishing itself at once and starting LoadingActivity; onMessage
 * only defers to the push library's default handling.
 */
package ldq.musicguitartunerdome;

import android.content.Intent;
import android.os.Bundle;

import com.umeng.message.UmengNotifyClickActivity;

import ldq.musicguitartunerdome.activity.LoadingActivity;

public class PushActivity extends UmengNotifyClickActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hwpush);
        finish();
        startActivity(new Intent(this, LoadingActivity.class));
    }
    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
    }
}
