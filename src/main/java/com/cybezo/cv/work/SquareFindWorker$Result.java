package com.cybezo.cv.work;

import org.opencv.core.Mat;
import org.opencv.core.Point;

import java.util.List;

/**
 * The corners found in a frame, with the frame.
 */
public class SquareFindWorker$Result {
    final List<Point[]> squares;
    final Mat frame;

    public SquareFindWorker$Result(List<Point[]> squares, Mat frame) {
        this.squares = squares;
        this.frame = frame;
    }
}
