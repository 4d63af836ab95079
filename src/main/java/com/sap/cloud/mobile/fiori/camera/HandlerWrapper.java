package com.sap.cloud.mobile.fiori.camera;

import android.os.Handler;
import android.os.HandlerThread;

public class HandlerWrapper {
  private Handler mHandler;
  private HandlerThread mHandlerThread;

  /**
   * Creates new objects and starts a new Handler Thread with the given Name.
   * @param name The name of the new Handler Thread
   */
  public void startHandlerThread(String name){
    mHandlerThread = new HandlerThread(name);
    mHandlerThread.start();
    mHandler = new Handler(mHandlerThread.getLooper());
  }

  /**
   * Safely quits and joins the Handler Thread.
   * @throws InterruptedException Thrown if this thread is interrupted by another thread while it is waiting to die.
   */
  public void stopHandlerThread() throws InterruptedException{
    // Null only if startHandlerThread was never called. After a stop the old thread and handler
    // are still kept, so getHandler returns a handler whose looper has quit.
    if (mHandlerThread != null) {
      mHandlerThread.quitSafely();
      // join blocks the caller until queued messages finish, since quitSafely lets already-due
      // messages run first.
      mHandlerThread.join();
    }
  }

  /**
   * Get the current Handler
   * @return The handler
   */
  public Handler getHandler() {
    return mHandler;
  }
}
