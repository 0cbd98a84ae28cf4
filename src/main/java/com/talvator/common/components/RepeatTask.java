package com.talvator.common.components;

/**
 * Told each value a NumSeekBar is dragged to; canceled is true once the finger is lifted.
 */
public abstract class RepeatTask {
    protected final NumSeekBar seekBar;

    public RepeatTask(NumSeekBar seekBar) {
        this.seekBar = seekBar;
    }

    public abstract void onUpdate(int newPos, boolean canceled);
}
