// Stand-in for the offerwall SDK's screen (com.nasmedia.nstation.ui.activity.NStationActivity);
// not the real SDK. A plain Activity showing one TextView; it loads nothing.
// Must be declared in the library's AndroidManifest.xml.
package com.nasmedia.nstation.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.nasmedia.nstation.NStation;

public class NStationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Offerwall (stand-in) mkey=" + NStation.lastMkey + ", mckey=" + NStation.lastMckey
                + ", user=" + NStation.lastUserId);
        setContentView(text);
    }
}
