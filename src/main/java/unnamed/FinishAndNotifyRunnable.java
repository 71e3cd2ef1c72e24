/*
 * Finishes the listener's conversation activity, then applies TransitionHelper's fade transition
 * to it; it runs after the delay that AnimationEndDelayListener posts.
 */
package unnamed;

final class FinishAndNotifyRunnable implements Runnable {
    final AnimationEndDelayListener listener;

    FinishAndNotifyRunnable(AnimationEndDelayListener listener) {
        this.listener = listener;
    }
    
    @Override
    public final void run() {
        listener.activity.finish();
        TransitionHelper.getInstance().applyFadeTransition(listener.activity);
    }
}
