package com.oz.mobile.observablescrollview;

/**
 * Direction of the last scroll: UP when the content moved up (scrollY grew), DOWN when it moved
 * back, STOP when it did not move.
 */
public enum ScrollState {
    STOP,
    UP,
    DOWN
}
