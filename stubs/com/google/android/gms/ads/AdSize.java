// Stand-in for the ads SDK's AdSize: the banner sizes the app asks for.
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize BANNER = new AdSize();
    public static final AdSize SMART_BANNER = new AdSize();
    public static final AdSize FLUID = new AdSize();

    private AdSize() {
    }
}
