// Ad-service stand-in that shows no ad: the Google Mobile Ads banner size holder.
package com.google.android.gms.ads;

public final class d {
    /** The banner size HomeFragment asks for. */
    public static final d c = new d();
}
