// Stand-in for the BeyondAR library (AR renderer on camera and sensors), kept to the members this app calls.
package com.beyondar.android.plugin.radar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The radar's place in the layout; it draws nothing itself.
 */
public class RadarView extends View {

    public RadarView(Context context) {
        super(context);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
