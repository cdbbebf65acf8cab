/*
 * Plain holder for one advertising structure's length, type byte and payload.
 */
package app.ble;

public final class AdRecord {
  public int length = 0;
  public int type = 0;
  public byte[] data = null;
}
