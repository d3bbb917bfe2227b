package com.cybezo.framework.mvp;

/**
 * Base of the presenters that hold no page of their own.
 */
public abstract class Presenter {
}
