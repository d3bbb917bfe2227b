// Stand-in for the repackaged ZXing capture module (not served): where a scan was asked from.
package com.google.zxing.common;

public enum IntentSource {
    NONE
}
