// Stand-in for the ads SDK (not available here): a request for one banner.
package com.google.ads;

public class AdRequest {
    public enum ErrorCode {
    }
}
