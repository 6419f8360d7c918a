package brileto.util;

import java.io.PrintStream;

public final class ThreadUtil {

  /**
   * Whether to use the deprecated suspend() and resume() methods.
   */
  private static final boolean USE_DEPRECATED = false;

  private static final PrintStream trace = System.err;

  private ThreadUtil() {
  	//no use
  }

  /**
   * Makes the calling thread wait on the given thread's monitor until it is
   * notified. Traces a warning when the given thread is not the caller.
   */
  public static void Suspend (Thread thread) {
    // Only the caller ever blocks here, so suspending another thread is traced as a likely misuse.
    if (thread != Thread.currentThread()) {
      trace("suspend", thread);
    }

    while (true) {
      try {
        synchronized(thread) {
          thread.wait();
        }

        // Any return from wait() ends the wait, spurious wakeups included. Only interrupts retry.
        break;
      }
      catch (InterruptedException ie) {
        // ignore interrupts and keep waiting
      }
    }
  }

  /**
   * Resumes the given thread.
   */
  public static void Resume (Thread thread) {
    if (thread == Thread.currentThread()) {
      // A thread cannot wake itself, since it is not waiting.
      trace("resume", thread);
    }
    synchronized(thread) {
      thread.notifyAll();
    }
  }

  public static void Stop (Thread thread) {
    // Thread.stop() is deprecated and may throw. Terminal.start() ignores a RuntimeException from
    // it.
    thread.stop();
  }

  /**
   * Prints the caller's stack on System.err between begin and done markers.
   */
  private static void trace(String method, Thread thread){
    trace.println("<<<<< " + Thread.currentThread() + " " + method + "-ing "
      + thread + " begin.");
    (new Throwable(Thread.currentThread() + " stack trace:")).
      fillInStackTrace().printStackTrace(trace);
    trace.println(">>>>> " + Thread.currentThread() + " " + method + "-ing "
      + thread + " done.");
    trace.flush();
  }
}
