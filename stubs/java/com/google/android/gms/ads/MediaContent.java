// Stand-in for a service not rebuilt (Google Mobile Ads): written from this app's calls; no ad is ever served.
package com.google.android.gms.ads;

public interface MediaContent {
}
