// Stand-in for the maker's cross-promotion ad manager (real names unknown). It reaches no server: it keeps its
// listener and delivers nothing, until a test hands it a list of ads with deliverAds.
package com.a.b;

import android.content.Context;

import java.util.ArrayList;

public class b {

    public interface a_2 {
        void a(String appId);

        void a(String appId, ArrayList<com.a.a.e> adList, String type);

        void b(String appId, ArrayList<com.a.a.a_2> adStatusList);

        void a(String appId, com.a.a.c result, String type);

        void a(String appId, ArrayList<com.a.a.b> ads);

        void a(boolean admob);

        void b(String categoryName);
    }

    private final a_2 listener;
    private String appId;

    public b(Context context, a_2 listener) {
        this.listener = listener;
    }

    /** Asks for the app's ads; the stand-in has none to deliver. */
    public void a(String appId) {
        this.appId = appId;
    }

    /** Asks for the ad status; the stand-in has none to deliver. */
    public void b(String appId) {
    }

    /** Asks for the ad list of the exit screen; the stand-in has none to deliver. */
    public void c(String appId) {
    }

    /** Reports a click on an ad. */
    public void a(String appId, String adId, String type) {
    }

    /** For tests: delivers these ads to the listener as the service would. */
    public void deliverAds(ArrayList<com.a.a.b> ads) {
        listener.a(appId, ads);
    }
}
