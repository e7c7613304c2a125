/*
 * Shows the version description held by the app model's UpgradeMgr and lets the user start an
 * update check through UpgradeUI.
 */
package com.norbeto.ttk.view.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norbeto.ttk.R;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.model.upgrade.UpgradeMgr;
import com.norbeto.ttk.view.BaseActivity;
import com.norbeto.ttk.view.UpgradeUI;

public class AboutVersionActivity extends BaseActivity {

    /**
     * <pre>
     * AboutVersionActivity.startActivity(this);
     * </pre>
     *
     * @param context Activity
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, AboutVersionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_version_activity);
        TextView textViewVersionDesc = (TextView) findViewById(R.id.textViewVersionDesc);
        UpgradeMgr upgradeMgr = TTKApp.getModel().getUpgradeMgr();
        textViewVersionDesc.setText(upgradeMgr.getVersionDesc());
    }

    public void onVersionDescription(View view) {
    }

    public void onUpgrade(View view) {
        UpgradeMgr upgradeMgr = TTKApp.getModel().getUpgradeMgr();
        UpgradeUI upgradeUI = new UpgradeUI(this, upgradeMgr);
        // A new UpgradeUI is built on each tap, tied to this activity and the shared UpgradeMgr,
        // and the false flag is passed straight through to checkUpdate.
        upgradeUI.checkUpdate(false);
    }

}
