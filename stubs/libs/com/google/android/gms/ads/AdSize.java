// Ad-service stand-in that shows no ad: the Google Mobile Ads banner size holder.
package com.google.android.gms.ads;

public final class AdSize {
    /** The banner size HomeFragment asks for. */
    public static final AdSize BANNER = new AdSize();
}
