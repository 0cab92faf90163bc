/*
 * Hosts the add-address screen: it inflates the layout, reports app start to the push agent, and
 * places an AddressInfoFragment with no arguments into R.id.address_fl, which the fragment treats
 * as add mode.
 */
package com.sellavo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.sellavo.datamanage.DataManager;
import com.sellavo.datamanage.DataOperator;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class AddAddressActivity extends AppCompatActivity {
    private DataOperator mDataOperator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myaddress_add);
        PushAgent.getInstance(this).onAppStart();

        mDataOperator = DataManager.instance(this).obtainOperator();
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.address_fl);
        // After recreation, such as a rotation, the fragment manager restores the earlier
        // fragment, so a new one is added only when none is found; otherwise two forms would
        // stack.
        if (fragment == null) {
            fragment = new AddressInfoFragment();
            fragmentManager.beginTransaction().add(R.id.address_fl, fragment).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each page start here is paired with onPageEnd in onPause under the same string resource.
        MobclickAgent.onPageStart(getString(R.string.AddAddressActivity)); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.AddAddressActivity)); //统计页面
        MobclickAgent.onPause(this);
    }
}
