/*
 * Makes sure the audio permission is granted before forwarding to the screen named by the int
 * extra type. Type 1 opens GenlianActivity, passing on the DataBean, videoURL and standardValue
 * extras; type 2 opens SongListActivity. If checkAudioPermission reports the permission granted it
 * forwards at once; otherwise the reply to request code 122 decides.
 */
package ldq.musicguitartunerdome.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.bean.SearchResult;
import ldq.musicguitartunerdome.custom.TipSettingDialog;
import ldq.musicguitartunerdome.util.PermissonUtils;

public class PermissionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genlian_permission);
        if (new PermissonUtils().checkAudioPermission(this, 122)) {
            toActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && requestCode == 122) {
            // A denial with "don't ask again" shows the settings dialog on HomeActivity.sRef's
            // activity and closes; a plain denial keeps this screen open.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    new TipSettingDialog().show(HomeActivity.sRef.get(), requestCode);
                    finish();
                }
            } else {
                toActivity();
            }
        }

    }

    private void toActivity() {
        int type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            SearchResult.DataBean dataBean = (SearchResult.DataBean) getIntent().getSerializableExtra("DataBean");
            String videoURL = getIntent().getStringExtra("videoURL");
            String standardValue = getIntent().getStringExtra("standardValue");
            startActivity(new Intent(PermissionActivity.this, GenlianActivity.class).putExtra("DataBean", dataBean).putExtra("standardValue", standardValue).putExtra("videoURL", videoURL));
        } else if (type == 2) {
            startActivity(new Intent(PermissionActivity.this, SongListActivity.class));
        }
        // Finishes for every type, so an unknown type just closes.
        finish();
    }

}
