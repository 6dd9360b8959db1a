/*
 * A delayed single tap: running it clears the handler's pendingTap, then passes the stored tap
 * point to the host, cast to ZoomView.
 */
package app.zoom;

import lib.kit.core.task.ScheduledTask;

public class DelayedTapTask extends ScheduledTask {
    public final ZoomGestureHandler handler;

    public DelayedTapTask(ZoomGestureHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.pendingTap = null;
        ((ZoomView) handler.host).onTap(handler.tapX, handler.tapY);
    }
}
