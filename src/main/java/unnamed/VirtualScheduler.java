package unnamed;

import java.util.Queue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A Scheduler implementation that can be advanced by an amount of time at any time from the
 * current time.
 */
public final class VirtualScheduler extends v5a {

/**
* Queue of scheduled tasks ordered by due time.
*/
public final Queue<TimedRunnable> queue = new PriorityBlockingQueue<TimedRunnable>(11);

public long sequence;

/**
* The "current time" in nanoseconds.
*/
public volatile long time;

public VirtualScheduler() {
// empty
}

@bp7
@Override
public c b() {
return new VirtualWorker();
}

@Override
public long c(@bp7 TimeUnit unit) {
// The clock is kept in nanoseconds, and converting down truncates: 1,500,000 ns reads as 1 ms.
return unit.convert(time, TimeUnit.NANOSECONDS);
}

/**
* Moves the VirtualScheduler's clock forwards by a specific amount of time.
* @param delayTime the amount of time to move the VirtualScheduler's clock forward
* @param unit the time unit of {@code delayTime}
*/
public void advanceTimeBy(long delayTime, TimeUnit unit) {
// Relative move. Example: at 2 s, advancing by 500 ms targets 2.5 s.
advanceTimeTo(time + unit.toNanos(delayTime), TimeUnit.NANOSECONDS);
}

/**
* Moves the Scheduler's clock to a particular point in time.
* @param delayTime the point in time to move the Scheduler's clock to
* @param unit the units of {@code delayTime}
*/
public void advanceTimeTo(long delayTime, TimeUnit unit) {
long targetTimeInNanoseconds = unit.toNanos(delayTime);
runUntil(targetTimeInNanoseconds);
}

/**
* Triggers any actions that have not yet been triggered and that are scheduled to be
* triggered at or before this {@code VirtualScheduler}'s present time.
*/
public void triggerActions() {
runUntil(time);
}

/**
* Executes all tasks upto the specified time.
* @param nanoTime the intermediate target time until to run
*/
public final void runUntil(long nanoTime) {
while (!queue.isEmpty()) {
TimedRunnable current = queue.peek();
// Tasks due after the target stay queued for a later call.
if (current.time > nanoTime) {
break;
}
// if scheduled time is 0 (immediate) use current virtual time
time = current.time == 0 ? time : current.time;
// The task is dequeued before it runs, so tasks it schedules at or before the target run in this
// same call.
queue.remove();

// Only execute if not disposed
if (!current.worker.disposed) {
current.runnable.run();
}
}
// The clock ends exactly at the target, even when no task was due or the target is earlier than
// the current time.
time = nanoTime;
}

public static final class TimedRunnable implements Comparable<TimedRunnable> {

public final long time;
public final Runnable runnable;
public final VirtualWorker worker;
public final long sequence;

public TimedRunnable(VirtualWorker worker, long time, Runnable runnable, long sequence) {
this.time = time;
this.runnable = runnable;
this.worker = worker;
this.sequence = sequence;
}

@Override
public int compareTo(TimedRunnable that) {
if (time == that.time) {
// For equal "due times", we need to pretend that the first scheduled is the first executed.
return eu7.b(sequence, that.sequence);
}
return eu7.b(time, that.time);
}

public String toString() {
return String.format("TimedRunnable(time = %d, run = %s)", time, runnable.toString());
}
}

public final class VirtualWorker extends c {

public volatile boolean disposed;

@Override
public void dispose() {
disposed = true;
}

@bp7
@Override
public fq2 b(@bp7 Runnable run) {
if (disposed) {
return n43.INSTANCE;
}

// Time 0 sorts ahead of every delayed task and runs on the next runUntil call.
TimedRunnable timedAction = new TimedRunnable(this, 0, run, sequence++);

queue.add(timedAction);

// Disposing the returned handle removes the task from the queue, so it never runs.
return wq2.f(new QueueRemover(timedAction));
}

@bp7
@Override
public fq2 c(@bp7 Runnable run, long delayTime, @bp7 TimeUnit unit) {
if (disposed) {
return n43.INSTANCE;
}

// Due time is relative to the virtual clock. Example: at 1,000 ns a 5 µs delay is due at 6,000 ns.
TimedRunnable timedAction = new TimedRunnable(this, time + unit.toNanos(delayTime), run, sequence++);

queue.add(timedAction);

return wq2.f(new QueueRemover(timedAction));
}

@Override
public boolean isDisposed() {
return disposed;
}

@Override
public long a(@bp7 TimeUnit unit) {
return VirtualScheduler.this.c(unit);
}

public final class QueueRemover implements Runnable {
public final TimedRunnable timedRunnable;

public QueueRemover(TimedRunnable timedRunnable) {
this.timedRunnable = timedRunnable;
}

@Override
public void run() {
queue.remove(timedRunnable);
}
}
}
}
