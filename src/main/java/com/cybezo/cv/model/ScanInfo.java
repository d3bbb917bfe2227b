package com.cybezo.cv.model;

import org.opencv.core.Point;

/**
 * A scanned page: its picture, the document's corners in it (top-left, top-right, bottom-right,
 * bottom-left; null for the whole picture) and how far it is turned.
 */
public class ScanInfo {
    public enum Rotation {
        ROTATION_0(0), ROTATION_90(90), ROTATION_180(180), ROTATION_270(270);

        private final int value;

        Rotation(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final String path;
    private final Point[] corners;
    private Rotation rotation = Rotation.ROTATION_0;

    public ScanInfo(String path, Point[] corners) {
        this.path = path;
        this.corners = corners;
    }

    public String getPath() {
        return path;
    }

    public Point[] getCorners() {
        return corners;
    }

    public Rotation getRotation() {
        return rotation;
    }

    public void setRotation(Rotation rotation) {
        this.rotation = rotation;
    }
}
