package com.galsaza.plasticsurgery.swissknife.iap;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.galsaza.plasticsurgery.R;

import base.BaseActivity;

/**
 * Stand-in for the billing screen: it says that purchases are not available and unlocks nothing.
 */
public class PurchaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setText(R.string.purchases_unavailable);
        message.setGravity(Gravity.CENTER);
        setContentView(message);
    }

}
