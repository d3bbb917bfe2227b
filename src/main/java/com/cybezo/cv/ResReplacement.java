package com.cybezo.cv;

/**
 * The host app's string resource for each of the scanner's texts.
 */
public interface ResReplacement {
    int resolveStringRes(ResType type);
}
