/*
 * Finds the BaseActivity behind a context, and runs a ScheduledTask on the main looper after a
 * delay, removed from the queue again if the task is cancelled.
 */
package app.core.ui.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import app.core.ui.BaseActivity;
import lib.kit.core.task.ScheduledTask;

public class Scheduler {
    /**
     * Unwraps ContextWrapper layers; a context that is neither a wrapper nor a BaseActivity throws
     * ClassCastException.
     */
    public static BaseActivity getActivity(Context context) {
        while (!(context instanceof BaseActivity)) context = ((ContextWrapper) context).getBaseContext();
        return (BaseActivity) context;
    }

    public static void postDelayed(ScheduledTask task, long delay) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(task, delay);
        task.cancellable.setOnCancelListener(() -> handler.removeCallbacks(task));
    }
}
