package com.talvator.common.components;

import com.talvator.common.components.draw.DirectController;

/**
 * Receives the drag steps of a DirectController: execute(delta) for each move. The controller
 * also posts it between moves; a run() has no step of its own to send.
 */
public abstract class DirectTask implements Runnable {
    protected final DirectController controller;

    protected DirectTask(DirectController controller) {
        this.controller = controller;
    }

    public abstract void execute(int value);

    @Override
    public void run() {
    }
}
