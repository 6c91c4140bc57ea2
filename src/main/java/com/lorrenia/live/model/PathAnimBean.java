package com.lorrenia.live.model;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * Where a gift flies on a room's seats: from the sender's seat to the receivers' seats (positions
 * in the path view's coordinates).
 */
public class PathAnimBean {
    public Point fromPosition;
    public List<Point> toPosition = new ArrayList<>();

    /** Forgets the positions once the flight is over. */
    public void resetStartAndEndAnim() {
        fromPosition = null;
        toPosition = new ArrayList<>();
    }
}
