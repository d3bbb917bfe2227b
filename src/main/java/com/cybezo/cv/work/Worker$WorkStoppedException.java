package com.cybezo.cv.work;

/**
 * The worker was asked to stop.
 */
public class Worker$WorkStoppedException extends Exception {
}
