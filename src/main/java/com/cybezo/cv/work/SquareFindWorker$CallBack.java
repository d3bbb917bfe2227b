package com.cybezo.cv.work;

import org.opencv.core.Mat;
import org.opencv.core.Point;

import java.util.List;

/**
 * Feeds the square finder and hears what it found in each frame.
 */
public interface SquareFindWorker$CallBack {
    /** A new frame waits to be searched. */
    boolean isReady();

    /** The documents' corners found in the frame (none when empty); the frame is the callee's. */
    void onSquaresFound(List<Point[]> squares, Mat frame);
}
