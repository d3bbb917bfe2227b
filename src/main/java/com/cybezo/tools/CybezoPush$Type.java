package com.cybezo.tools;

/**
 * The push services the app can receive through; the Getui (Gexin) service is the one in use
 * (GexinPush).
 */
public enum CybezoPush$Type {
    getxin
}
