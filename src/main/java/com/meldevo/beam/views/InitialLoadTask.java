package com.meldevo.beam.views;

/**
 * Starts loading the conversation's messages after the view is set up.
 */
class InitialLoadTask implements Runnable {
    final MessageFragment fragment;

    InitialLoadTask(MessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Skipped when the fragment has left its activity before the post ran.
        if (fragment.isAdded()) {
            // Uses whatever sentMessage holds when the task runs, not when it was posted.
            fragment.controller.startMessageLoad(fragment.sentMessage);
        }
    }
}
