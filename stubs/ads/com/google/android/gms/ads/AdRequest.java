// Stand-in for the Google Mobile Ads AdRequest, which no registry serves: an empty request.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
