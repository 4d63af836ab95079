package com.sap.cloud.mobile.onboarding.utility;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * An extension of the {@code Fragment} component that is designed exclusively to handle running {@link
 * ActionHandlerTask} instances in the background.
 * <p>
 * A {@code ActionHandlerTaskFragment} instance is retained across configuration changes such as screen
 * rotation while tasks are running. Callbacks to the target {@link ActionHandlerTask} will properly persist to the
 * current {@link Activity}. This {@code Fragment} runs the current task in an internal background thread.
 * <p><strong>Note:</strong> It is assumed that quite often just a <i>single task</i> is ever running at a given
 * time.
 */
public class ActionHandlerTaskFragment extends Fragment {
  private static final String TAG = "TaskFragment";
  /**
   * Guards ready, quiting, task, pending and cancelAfterTask between the UI thread and the worker
   * thread.
   */
  private final Object SYNC = new Object();
  private boolean ready = false;
  private boolean quiting = false;
  private ActionHandlerTask task;
  private boolean pending = false;
  private boolean cancelAfterTask = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Log.i(TAG, "onCreate");
      // retain this fragment across configuration changes
      setRetainInstance(true);
      // The thread is started once per fragment instance; a second onCreate on the same instance
      // would throw IllegalThreadStateException.
      thread.start();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
      Log.i(TAG, "onActivityCreated");
      super.onActivityCreated(savedInstanceState);
      synchronized (SYNC) {
          // The worker does not run a task until the host activity exists.
          ready = true;
          SYNC.notifyAll();
      }
  }

  @Override
  public void onDestroy() {
      Log.i(TAG, "onDestroy");
      synchronized (SYNC) {
          ready = false;
          quiting = true;
          // Interrupts a blocking execute; quiting makes both wait loops return.
          thread.interrupt();
          SYNC.notify();
      }
      super.onDestroy();
  }

  @Override
  public void onDetach() {
      Log.i(TAG, "onDetach");
      synchronized (SYNC) {
          ready = false;
          SYNC.notifyAll();
      }
      super.onDetach();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Reads into a local so that a concurrent clear of task cannot cause a null call.
      ActionHandlerTask t = task;
      if (t != null) {
          t.onActivityResult(this, requestCode, resultCode, data);
          synchronized (SYNC) {
              // Clearing pending releases the worker from its second wait loop so after() can run.
              pending = false;
              SYNC.notify();
          }
      }
  }
    
  final Thread thread = new Thread() {
      @Override
      public void run() {
          boolean interrupted = false;
          for (;;) {
              synchronized (SYNC) {
                  // Waits for both an attached activity and a task. An interrupt received while
                  // waiting is remembered and cancels the task instead of executing it.
                  while (!ready || task == null) {
                      if (quiting) {
                          return;
                      }
                      try {
                          SYNC.wait();
                      } catch (InterruptedException e) {
                          interrupted = true;
                      }
                  }
              }
              if (!interrupted) {
                  try {
                      // A restored task is not executed again; it only waits for its activity
                      // result.
                      if (!pending) {
                          task.execute();
                      }
                  } catch (InterruptedException e) {
                      task.setCancelled(true);
                  }
              } else {
                  task.setCancelled(true);
                  interrupted = false;
              }
              FragmentActivity activity;
              synchronized (SYNC) {
                  // After execution the worker holds until the activity is attached and no result
                  // is pending, so after() runs against a live activity.
                  while (!ready || pending) {
                      if (quiting) {
                          return;
                      }
                      try {
                          SYNC.wait();
                      } catch (InterruptedException e) {
                          Log.e(ActionHandlerTaskFragment.class.getCanonicalName(), "interrupted exception", e);
                      }
                  }
                  activity = getActivity();
              }
              ActionHandlerTask t = task;
              // With cancelAfterTask set, after() is skipped and the task is kept for a restart.
              if (!cancelAfterTask) {
                  final Object s = new Object();
                  synchronized (s) {
                      // after() must run on the UI thread; this thread blocks on s until it
                      // finishes.
                      activity.runOnUiThread(new After(task, s, ActionHandlerTaskFragment.this));
                      try {
                          s.wait();
                      } catch (InterruptedException e) {
                          Log.e(ActionHandlerTaskFragment.class.getCanonicalName(), "interrupted exception", e);
                      }
                  }
              }
              // Only clears the task if start or restoreTask did not replace it meanwhile.
              if (!cancelAfterTask && t == task) {
                  task = null;
              }
              pending = false;
              cancelAfterTask = false;
          }
      }
  };

    private static class After implements Runnable {
        ActionHandlerTask task;
        Object sync;
        ActionHandlerTaskFragment fragment;

        After(ActionHandlerTask task, Object sync, ActionHandlerTaskFragment fragment) {
            this.task = task;
            this.sync = sync;
            this.fragment = fragment;
        }

        @Override
        public void run() {
            synchronized (sync) {
                // When the activity is gone, sync is never notified and the worker stays blocked
                // in s.wait().
                if (fragment.getActivity() != null) {
                    try {
                        task.after();
                    } finally {
                        sync.notifyAll();
                    }
                }
            }
        }
    }

  /**
   * Starts the specified task by letting it execute in this fragment's background thread.
   *
   * @param t the {@code ActionHandlerTask} instance to execute
   */
  public void start(ActionHandlerTask t) {
      Log.i(TAG, "start");
      synchronized (SYNC) {
          task = t;
          SYNC.notifyAll();
      }
  }

  /**
   * Restores the target {@link ActionHandlerTask} to the internal background thread. An example scenario under which
   * this is useful is the case where prior to destroying and recreating an activity state (for example, on screen
   * rotation), the target task had called out for an external activity to accomplish some work.
   *
   * @param t the {@code ActionHandlerTask} instance to restore
   */
  public void restoreTask(ActionHandlerTask t) {
      Log.i(TAG, "restoreTask");
      synchronized (SYNC) {
          // pending makes the worker skip execute and wait for onActivityResult.
          task = t;
          pending = true;
          SYNC.notify();
      }
  }

  /**
   * The method is intended to be invoked in the {@code onActivityResult(...)} event of the {@code Activity} that is
   * containing this {@code Fragment} in order to indicate that an {@link ActionHandlerTask} should be cancelled instead
   * of throwing a {@link java.lang.InterruptedException}. This method is useful to indicate that an
   * {@link ActionHandlerTask} should be cancelled and the state be properly restored without needing to cause the
   * {@link ActionHandlerTask} to throw an exception.
   */
  public void restartRestoredTask() {
      Log.i(TAG, "restartRestoredTask");
      synchronized (SYNC) {
          // The worker skips after() and keeps the task, so it loops and executes the task again.
          cancelAfterTask = true;
          pending = false;
          SYNC.notify();
      }
  }

  /**
   * Interrupts the running task.
   */
  public void interrupt() {
      Log.i(TAG, "interrupt");
      synchronized (SYNC) {
          if (task != null) {
              // Clearing pending stops the worker waiting for a result once the interrupt lands.
              pending = false;
              thread.interrupt();
          }
      }
  }
}
