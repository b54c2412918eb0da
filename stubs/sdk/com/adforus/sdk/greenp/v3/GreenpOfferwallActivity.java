// Stand-in screen for the offerwall SDK (package com.adforus.sdk.greenp.v3); not the real SDK.
// A plain Activity showing one TextView; it loads nothing. Started by
// GreenpReward.OfferwallBuilder.showOfferwall(); the library's manifest declares it.
package com.adforus.sdk.greenp.v3;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class GreenpOfferwallActivity extends Activity {
    public static final String EXTRA_APP_UNIQ_KEY = "greenp.standin.appUniqKey";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Offerwall (stand-in) user=" + getIntent().getStringExtra(EXTRA_APP_UNIQ_KEY));
        setContentView(text);
    }
}
