/*
 * Hosts AddressInfoFragment for editing one address and passes it the remote id from the launching
 * intent under the remote_id_key extra. It also reports the screen to analytics on resume and
 * pause. The fragment is added only when the container is empty, so after recreation the restored
 * fragment keeps its original arguments. The intent must carry extras, because getExtras is read
 * without a check.
 */
package com.sellavo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class ModifyAddressActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myaddress_add);
        PushAgent.getInstance(this).onAppStart();
        Intent intent = getIntent();
        Bundle bundle;
        // getLong returns 0 when the key is absent, so a missing id reaches the fragment as 0.
        long remoteID = intent.getExtras().getLong(getString(R.string.remote_id_key));
        bundle = new Bundle();
        bundle.putLong(getString(R.string.remote_id_key), remoteID);
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.address_fl);
        if (fragment == null) {
            fragment = new AddressInfoFragment();
            fragment.setArguments(bundle);
            fm.beginTransaction().add(R.id.address_fl, fragment).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page calls and the session calls must both be paired across onResume and onPause for
        // the analytics SDK to count this screen.
        MobclickAgent.onPageStart(getString(R.string.ModifyAddressActivity));
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.ModifyAddressActivity));
        MobclickAgent.onPause(this);
    }

}
