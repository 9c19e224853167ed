/*
 * Builds a toolbar screen with an Up arrow, then fills two text lines from string resources. The
 * installed line comes from the PackageManager's record of this app. The latest line comes from
 * values BleApp holds from Remote Config. toolbarSetUp runs before init, and Up is handled as
 * Back.
 */
package zenbeno.in.letoilcontrol.ui.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import zenbeno.in.letoilcontrol.BaseActivity;
import zenbeno.in.letoilcontrol.BleApp;

import in.letoile.myletoile.R;

/**
 * Shows the installed version name and code next to the latest ones published in Remote Config.
 */
public class AppVersionActivity extends BaseActivity {

    private Toolbar toolbar;
    private TextView txtViewInstalledVersion;
    private TextView txtViewLatestVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_version);
        toolbarSetUp();
        init();
    }

    /**
     * set up toolbar and its title
     */
    private void toolbarSetUp() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        // getSupportActionBar returns the toolbar set just above, so these calls rely on
        // setSupportActionBar running first.
        getSupportActionBar().setTitle(getResources().getString(R.string.app_version_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void init() {
        txtViewInstalledVersion = findViewById(R.id.txtViewInstalledVersion);
        txtViewLatestVersion = findViewById(R.id.txtViewLatestVersion);

        try {
            // Flag 0 asks for no extra package data; a lookup failure only logs, leaving the
            // installed line unset.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            txtViewInstalledVersion.setText(getResources().getString(R.string.app_version_installed,
                    packageInfo.versionName, String.valueOf(packageInfo.versionCode)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Remote Config values fetched by this first call are active only on a later visit.
        txtViewLatestVersion.setText(getResources().getString(R.string.app_version_latest,
                BleApp.getConfigVersionName(), BleApp.getConfigVersionCode()));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts as Back, finishing this screen, and the super call's result is returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
