package com.dalnoren.player.view;

/**
 * One caption: shown from start up to, not including, end (seconds).
 */
class Cue {
    final int index;
    final double start;
    final double end;
    final String text;

    Cue(int index, double start, double end, String text) {
        this.index = index;
        this.start = start;
        this.end = end;
        this.text = text;
    }
}
