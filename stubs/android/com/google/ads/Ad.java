// Stand-in for the ads SDK (not available here): an ad, as the listener's callbacks receive it.
package com.google.ads;

public interface Ad {
}
