/*
 * Shows the activate-plate verify screen by inflating its layout after the base class's onCreate
 * has run, and adds no other behavior.
 */
package zenbeno.in.letoilcontrol.ui.activity;

import android.os.Bundle;

import zenbeno.in.letoilcontrol.BaseActivity;

import in.letoile.myletoile.R;

public class ActivatePlateVerifyActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate_plate_verify);
    }
}
