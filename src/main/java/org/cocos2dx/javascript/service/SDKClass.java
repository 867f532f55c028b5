package org.cocos2dx.javascript.service;

import android.content.Context;

/**
 * Base of the game's SDK services: holds the activity given to init and receives its lifecycle.
 */
public class SDKClass {
    private Context context;

    /**
     * getContext returns null until init has run.
     */
    public void init(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The lifecycle hooks do nothing here, so subclasses override only the ones they need.
     */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onStop() {
    }
}
