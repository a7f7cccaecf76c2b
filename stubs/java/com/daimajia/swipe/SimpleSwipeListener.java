// Replacement written from this app's calls for a library that is not served at a usable version
// (com.daimajia.swipe): a SwipeListener that does nothing.
package com.daimajia.swipe;

public class SimpleSwipeListener implements SwipeLayout.SwipeListener {

    @Override
    public void onOpen(SwipeLayout layout) {
    }
}
