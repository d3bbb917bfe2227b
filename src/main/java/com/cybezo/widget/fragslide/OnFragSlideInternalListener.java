package com.cybezo.widget.fragslide;

/**
 * What FragSlideDragHelper tells the container: the public events, and when to hide the fragments
 * under an open top (onPrepareDetach) or to pop the top that slid out (onPopped).
 */
interface OnFragSlideInternalListener extends OnFragSlideListener {
    void onPrepareDetach(boolean closeOrOpen);

    void onPopped();
}
