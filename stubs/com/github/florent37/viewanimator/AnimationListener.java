// Stand-in for the ViewAnimator library (com.github.florent37:viewanimator), which no registry
// serves: the listener types that the app's animation chains pass.
package com.github.florent37.viewanimator;

import android.view.View;

public interface AnimationListener {

    /** Told when an animation step has ended. */
    interface Stop {
        void onStop();
    }

    /** Told each animated value of a custom animation, with the view it runs on. */
    interface Update<V extends View> {
        void update(V view, float value);
    }
}
