/*
 * Subclass of BleWin8Manager that records the last size passed to callbackProgress and returns it
 * through getProgress; finalize delegates to the parent and prints, rather than rethrows, anything
 * it throws.
 */
package de.dalsavik.jtrak.com.ble;

import de.dalsavik.blewin8api.BleWin8Manager;

import java.io.IOException;

import org.apache.log4j.Logger;

public class BleWin8Connection extends BleWin8Manager {
  private static Logger logger = Logger.getLogger(BleWin8Connection.class);

  private long sizeDownloaded = 0;

  public BleWin8Connection() throws IOException {
    super();
  }

  @Override
  protected void finalize() throws IOException {
    try {
      super.finalize();
    }
    catch (Throwable e) {
      e.printStackTrace();
    }
  }

  @Override
  @Deprecated
  public void callbackProgress(int size) {
    logger.debug(size);
    // Keeps only the latest size, not a running total.
    sizeDownloaded = size;
  }

  @Deprecated
  public long getProgress() {
    logger.debug(sizeDownloaded);
    return sizeDownloaded;
  }

  @Deprecated
  public void setSizeDownloaded(long sizeDownloaded) {
    this.sizeDownloaded = sizeDownloaded;
  }
}
