// Stand-in for the Google Mobile Ads NativeExpressAdView, which no registry serves: like the AdView stand-in, a
// plain view that loads no ad and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public class NativeExpressAdView extends AdView {

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
