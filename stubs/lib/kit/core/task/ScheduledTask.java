// Stands in for lib.kit's ScheduledTask, which no registry serves: a task run later, cancelled through its signal.
package lib.kit.core.task;

import android.os.CancellationSignal;

public abstract class ScheduledTask implements Runnable {
    public final CancellationSignal cancellable = new CancellationSignal();
}
