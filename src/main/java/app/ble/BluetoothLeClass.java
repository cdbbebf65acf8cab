/*
 * Keeps the state of one BLE GATT connection and moves data through one selected characteristic.
 * displayGattServices chooses a characteristic that has write, read and indicate properties and
 * enables notifications on it. writeCmdToServer then sends outgoing bytes in chunks, and
 * readCmdFromServer assembles incoming bytes. Both block on volatile completion flags while
 * checking connectionState and timeout. parseScanRecord separately decodes advertising AD
 * structures into a ScanRecord. Services must be discovered before any read or write so that
 * characteristic is set, and disconnect sets connectionState to 0, which makes any pending wait
 * throw.
 */
package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.content.Context;

import app.Logger;
import app.support.SemaphoreLock;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * This class provides the interface API for Bluetooth supporting, including scan, service setup,
 * read data, write data and other Bluetooth supporting functions.
 *
 * <p>WARNING: Current implementation can only support one BT connection at a time.
 * It uses mBluetoothGatt to maintain the connection, so only one device can be connected.</p>
 */
public final class BluetoothLeClass {
  private static final UUID CLIENT_CONFIG_UUID =
      UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
  /**
   * _bufferedLength counts leftover bytes from the last packet that readCmdFromServer has not yet
   * returned, and _bufferOffset is where those bytes start in _buffer.
   */
  private int _bufferedLength = 0, _bufferOffset = 0;

  BluetoothManager bluetoothManager = null;
  BluetoothAdapter bluetoothAdapter = null;

  String deviceAddress = "";
  BluetoothGatt bluetoothGatt = null;
  BluetoothGattCharacteristic characteristic = null;

  //Interface for Connection Layer
  ScanResultReceiver scanListener = null;
  ConnectListener connectionListener = null;
  DisconnectListener notifyListener = null;
  MtuListener serviceListener = null;
  ServiceDiscoverListener writeListener = null;
  IndicateListener dataListener = null;

  Context appContext = null;

  //Connection state, 0 means disconnected
  volatile int connectionState = 0;
  int characteristicProperties = 0;

  /**
   * Milliseconds a single read or write may wait, measured with System.currentTimeMillis; 0 means
   * wait with no limit, so only completion or disconnection ends the wait.
   */
  public int timeout = 0;
  /**
   * Polled by the write and read loops; volatile so that a value set on another thread is seen by
   * the waiting thread.
   */
  public volatile boolean writeComplete = false;
  public volatile boolean readComplete = false;
  public boolean discovering = false;
  private byte[] _buffer = null;
  public byte[] readData = null;
  public byte[] writeData = null;
  public String deviceName = "";
  int mode = 0;
  ScanResultBatch scanResultHandler = null;

  private final SemaphoreLock lock = new SemaphoreLock();
  private int _retryCount = 5;
  String characteristicUuid = "Default";

  ScanCallback scanCallback = new ScanCallbackHandler(this);

  // Implements callback methods for GATT events that the app cares about.  For example,
  // connection change and services discovered.
  final BluetoothGattCallback gattCallback = new GattEventCallback(this);
  /**
   * Static and not final, so changing it affects how every instance splits writes.
   */
  static int MAX_WRITE_CHUNK_SIZE = 21;

  /**
   * Extracts a range of bits from a byte. The extracted bits are
   * rightmost-shifted before returning.
   *
   * WARNING:
   * This function does no validation on the correctness of the input. The caller
   * must be responsible for that.
   * @param src - Input byte where bits are extracted from
   * @param start - The start bit index, 0 being the least significant bit
   * @param len - Number of bits to be extracted
   * @return - rightmost-shifted extracted bits
   */
  static int extractBits(byte src, int start, int len) {
    int result = 0;
    for (int i = 0; i < len; i++) {
      // Each pass isolates bit start+i and shifts it down by start, which leaves it at position i;
      // for src 0x6C, start 2 and len 3, bits 2, 3 and 4 are 1, 1 and 0, giving 1+2=3.
      int filter = 1 << (start + i);
      int bit = (filter & src) >> start;
      result += bit;
    }
    return result;
  }

  public BluetoothLeClass(Context context) {
    appContext = context;
  }

  /**
   * Logs the discovered GATT services, selects the data characteristic and enables
   * notifications and indications on it.
   */
  static void displayGattServices(BluetoothLeClass bleClass, List<BluetoothGattService> gattServices) {
    // A null list is ignored; nothing is selected and no notification is enabled.
    if (gattServices == null) {
      return;
    }
    for (BluetoothGattService gattService : gattServices) {
      log("-->service type:" + GattFormatter.serviceType(gattService.getType()), 4);
      log("-->includedServices size:" + gattService.getIncludedServices().size(), 4);
      log("-->service uuid:" + gattService.getUuid(), 4);

      for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
        log("---->char uuid:" + gattCharacteristic.getUuid(), 4);
        log("---->char permission:"
            + GattFormatter.characteristicPermission(gattCharacteristic.getPermissions()), 4);
        int properties = gattCharacteristic.getProperties();
        log("---->char property:" + GattFormatter.characteristicProperty(properties), 4);

        // A characteristic that can be written, read and indicated carries the data
        if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0
            && (properties & BluetoothGattCharacteristic.PROPERTY_READ) > 0
            && (properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
          // Every characteristic that matches overwrites the previous choice, so the last match
          // across all services becomes the data characteristic.
          bleClass.characteristic = gattCharacteristic;
          if (bleClass.bluetoothAdapter == null || bleClass.bluetoothGatt == null) {
            log("BluetoothAdapter not initialized", 1);
          } else {
            bleClass.bluetoothGatt.setCharacteristicNotification(gattCharacteristic, true);
          }
        }

        // Any indicate-capable characteristic gets notifications enabled, but the descriptor is
        // written only when its UUID string equals characteristicUuid, which starts as "Default".
        if ((properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
          log("setNotifySensor setCharacteristicNotification is "
              + bleClass.bluetoothGatt.setCharacteristicNotification(gattCharacteristic, true), 4);
          BluetoothGattDescriptor descriptor =
              gattCharacteristic.getDescriptor(CLIENT_CONFIG_DESCRIPTOR_UUID);
          if (descriptor != null
              && gattCharacteristic.getUuid().toString().equals(bleClass.characteristicUuid)) {
            log("setNotifySensor Descriptor is " + descriptor, 4);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            log("setiNotfySensor Descriptor write: "
                + bleClass.bluetoothGatt.writeDescriptor(descriptor), 4);
          }
        }

        byte[] data = gattCharacteristic.getValue();
        if (data != null && data.length > 0) {
          log("---->char value:" + new String(data), 4);
        }
        log("---->getUuid:" + gattCharacteristic.getUuid().toString(), 4);

        List<BluetoothGattDescriptor> gattDescriptors = gattCharacteristic.getDescriptors();
        log("---->gattDescriptors size:" + gattDescriptors.size(), 4);
        for (BluetoothGattDescriptor gattDescriptor : gattDescriptors) {
          log("-------->desc uuid:" + gattDescriptor.getUuid(), 4);
          log("-------->desc permission:"
              + GattFormatter.descriptorPermission(gattDescriptor.getPermissions()), 4);
          byte[] descData = gattDescriptor.getValue();
          if (descData != null && descData.length > 0) {
            log("-------->desc value:" + new String(descData), 4);
          }
        }
      }
    }
  }

  static void log(String info, int level) {
    Logger.log("BluetoothLeClass", info, level);
  }

  //time to write data
  private void writeCharacteristicAndWait(final byte[] data) throws IOException {
    log("WriteCharacteristic_S:" + data.length, 4);

    // The flag is cleared before the write is issued so that a completion left over from an
    // earlier write cannot end this wait at once.
    writeComplete = false;

    characteristic.setValue(data);
    log("mBluetoothGatt.writeCharacteristic_S", 4);
    bluetoothGatt.writeCharacteristic(characteristic);
    log("mBluetoothGatt.writeCharacteristic_E", 4);

    long startTime = System.currentTimeMillis();

    // Polls every 5 ms; the loop ends only when writeComplete turns true or an IOException is
    // thrown for disconnection or timeout, and an interrupt is printed and polling continues.
    while (true) {
      if (writeComplete) {
        break;
      }
      try {
        long currentTime = System.currentTimeMillis();
        long executeTime = currentTime - startTime;
        if (this.connectionState == 0) {
          log("write data disconnect", 1);
          throw new IOException("write data disconnect");
        }

        // With timeout 3000 the wait throws once more than 3000 ms have passed without completion.
        if (this.timeout != 0 && executeTime > this.timeout) {
          log("write data time out" + "excutetime:" + executeTime + "timeout:" + this.timeout, 1);
          throw new IOException("write data time out");
        }

        Thread.sleep(5);

      } catch (InterruptedException ex) {
        ex.printStackTrace();
      }
    }
    log("WriteCharacteristic_E", 4);

  }

  /**
   * Parses the AD structures of a scan record and fills the matching fields of the given info.
   */
  static void parseScanRecord(byte[] scanRecord, ScanRecord info) {
    log("ParserScanRecordBuffer_S", 4);

    boolean finished = false;
    int index = 0;

    // Each AD structure is a length byte, a type byte and length-1 data bytes; for bytes 02 01 06
    // the length is 2, the type is 1, the data is [06] and the next index is 3.
    while (!finished && index < scanRecord.length) {
      int AD_Length = readAdLength(scanRecord, index);

      //If End of Length field
      if (AD_Length == 0) {
        finished = true;
        continue;
      }

      // A structure that runs past the end of the record ends parsing
      if (AD_Length > scanRecord.length - index - 1) {
        log("ADLength exceeds scan record: " + AD_Length, 2);
        finished = true;
        continue;
      }

      // A length of 1 yields a type with an empty data array.
      AdRecord adRecord = new AdRecord();
      adRecord.length = AD_Length;
      int typeIndex = index + 1;
      adRecord.type = readAdType(scanRecord, typeIndex);
      byte[] AD_Data = extractAdData(scanRecord, typeIndex + 1, AD_Length - 1);
      adRecord.data = AD_Data;

      int AD_Type = adRecord.type;
      if (AD_Type == 7 && AD_Data.length >= 16) {
        // 128-bit service UUID, stored little endian
        String uuid = "";
        // Bytes are read from last to first to turn the little-endian UUID into big-endian hex; if
        // the data holds 32 bytes, the first 32 hex digits come from bytes 31 to 16, so the label
        // is the last UUID listed.
        for (int i = AD_Data.length - 1; i >= 0; i--) {
          uuid = uuid + Integer.toString((AD_Data[i] & 0xff) + 0x100, 16).substring(1);
        }
        // Splits the 32 hex digits into the 8-4-4-4-12 groups.
        info.label = uuid.substring(0, 8) + "-" + uuid.substring(8, 12) + "-"
            + uuid.substring(12, 16) + "-" + uuid.substring(16, 20) + "-" + uuid.substring(20, 32);
      } else if (AD_Type == 9) {
        // complete local name
        info.text = new String(adRecord.data);
      } else if (AD_Type == 255 && AD_Data.length >= 7) {
        // manufacturer specific data
        info.key = Arrays.copyOfRange(AD_Data, 0, 1);
        // key is the single byte at index 0 and iv the single byte at index 2; the length check of
        // 7 guards the reads of indexes 4 to 6.
        info.iv = Arrays.copyOfRange(adRecord.data, 2, 3);
        byte[] manufacturerData = adRecord.data;
        info.mode = manufacturerData[4];
        // Only the low five bits of byte 5 are kept, so timeout ranges from 0 to 31.
        info.timeout = extractBits(manufacturerData[5], 0, 5);
        // Byte 6 is a set of flags: bit 0 secure, bit 1 connected, bit 2 paired, bit 3 encrypted.
        info.secure = extractBits(adRecord.data[6], 0, 1) > 0;
        info.connected = extractBits(adRecord.data[6], 1, 1) > 0;
        info.paired = extractBits(adRecord.data[6], 2, 1) > 0;
        info.encrypted = extractBits(adRecord.data[6], 3, 1) > 0;
      }

      // Skips the length byte plus the length bytes that follow it, landing on the next
      // structure's length byte.
      index = index + AD_Length + 1;
    }
    log("ParserScanRecordBuffer_E", 4);
  }

  private static int unsignedByteValue(byte[] value) {
    int returnValue = 0;

    // Runs once, so the result is the first byte read as unsigned, 0 to 255.
    for (int i = 0; i <= 0; i++) {
      int unsignedByte = 0;
      unsignedByte = value[0] & 0xff;

      returnValue += (unsignedByte << 8 * i);
    }
    return returnValue;
  }

  private static String bytesToHex(byte[] bytes, int len) {
    String returnValue = "";

    for (int i = 0; i < len; i++) {
      // Adding 0x100 forces three hex digits so that dropping the first keeps a leading zero: 0x0A
      // becomes "10a" and then "0a".
      returnValue += Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1);
      returnValue += " ";
      // Starts a new line after every sixteenth byte.
      if (i % 16 == 15) {
        returnValue += "\r\n";
      }
    }

    return returnValue;
  }

  static byte[] extractAdData(byte[] scanRecord, int offset, int length) {
    // The caller's bounds check in parseScanRecord keeps offset+length within the record.
    byte[] data = new byte[length];
    System.arraycopy(scanRecord, offset, data, 0, length);
    log("ADData: " + bytesToHex(data, length), 5);

    return data;
  }

  static int readAdLength(byte[] scanRecord, int offset) {
    final byte[] adLengthBytes = new byte[1];

    System.arraycopy(scanRecord, offset, adLengthBytes, 0, 1);
    int AD_Length = unsignedByteValue(adLengthBytes);

    log("ADLength: " + AD_Length, 5);

    return AD_Length;
  }

  static int readAdType(byte[] scanRecord, int i) {
    final byte[] adTypeBytes = new byte[1];

    System.arraycopy(scanRecord, i, adTypeBytes, 0, 1);
    int AD_Type = unsignedByteValue(adTypeBytes);

    log("ADType: " + AD_Type, 5);

    return AD_Type;
  }

  static String clearDeviceAddress(BluetoothLeClass bleClass) {
    // Sets the address field to null and always returns null.
    bleClass.deviceAddress = null;
    return null;
  }

  private byte[] readCharacteristicAndWait() throws IOException {
    log("ReadCharacteristic_S", 4);

    byte[] responseData = null;

    // Read again while the device answers that it is still busy
    do {
      // Cleared before each attempt, and the cached value is emptied, so a retry waits for a fresh
      // answer.
      readComplete = false;
      characteristic.setValue("");

      // Without an adapter or GATT handle no read is issued, yet the wait below still runs until
      // timeout, disconnection or readComplete is set.
      if (bluetoothAdapter == null || bluetoothGatt == null) {
        log("BluetoothAdapter not initialized", 1);
        readComplete = false;
      } else {
        log("mBluetoothGatt.readCharacteristic_S", 7);
        bluetoothGatt.readCharacteristic(characteristic);
        log("mBluetoothGatt.readCharacteristic_E", 7);
      }

      long startTime = System.currentTimeMillis();
      // Same 5 ms polling as the write path, with the same disconnection and timeout exits.
      while (true) {
        if (readComplete) {
          break;
        }
        try {
          long currentTime = System.currentTimeMillis();
          long executeTime = currentTime - startTime;
          if (this.connectionState == 0) {
            throw new IOException("read data disconnect");
          }


          if (this.timeout != 0 && executeTime > this.timeout) {
            throw new IOException("read data time out");
          }

          Thread.sleep(5);
        } catch (InterruptedException ex) {
          ex.printStackTrace();
        }
      }

      log("ReadCharacteristic_E", 4);
      // Takes whatever the public readData field holds once readComplete is seen; null is treated
      // as a failure.
      responseData = readData;
      if (responseData == null) {
        log("ReadCharacteristic_data " + responseData, 3);
        throw new java.io.IOException("ReadCharacteristic_data get null!!");
      }


    } while (new String(responseData).contains("Ability_BLE_Wait"));

    return responseData;
  }

  /**
   * Write Command to the device
   *
   * @param data          - data to send to the device
   * @param totalDataLength - the length of data which will be written
   * @return return 0 when write success, or throw exception.
   * @throws IOException when writing a chunk fails
   */
  public final int writeCmdToServer(byte[] data, int totalDataLength) throws IOException {
    log("WriteCmdToServer_S ", 4);

    // With totalDataLength 50 and a chunk size of 21, this gives 2 full chunks (bytes 0 to 20 and
    // 21 to 41) and a remainder of 8 bytes starting at offset 42.
    int sendBufferNum = totalDataLength / MAX_WRITE_CHUNK_SIZE;
    int sendBufferNumSpecial = totalDataLength % MAX_WRITE_CHUNK_SIZE;

    if(sendBufferNumSpecial == 0) {
      sendBufferNumSpecial = 0;
    }

    log("totalDataLength " + totalDataLength, 7);
    log("sendbuffernum " + sendBufferNum, 7);
    log("Data " + new String(data), 7);

    int sendDataLen;
    int i;

    log("setWriteType_S ", 7);
    characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    log(
        "setWriteType_E ", 7);

    byte[] sendData;

    // Chunks are written one at a time, each waiting for its own completion before the next is
    // sent, so their order is kept.
    for (i = 0; i < sendBufferNum; i++) {
      sendData = new byte[MAX_WRITE_CHUNK_SIZE];
      sendDataLen = MAX_WRITE_CHUNK_SIZE;
      // Reads totalDataLength bytes from data, so data must hold at least that many.
      System.arraycopy(data, 0 + 0 + i * MAX_WRITE_CHUNK_SIZE, sendData, 0, sendDataLen);
      try {
        log(
            "WriteCharacteristic_S ", 7);
        writeCharacteristicAndWait(sendData);
        log("WriteCharacteristic_E ", 7);
      } catch (IOException ex) {
        ex.printStackTrace();
        throw new java.io.IOException("Write normal case error");
      }
    }

    // i equals sendBufferNum after the loop, so the remainder starts right after the last full
    // chunk.
    if (sendBufferNumSpecial > 0) {
      sendData = new byte[sendBufferNumSpecial];
      sendDataLen = sendBufferNumSpecial;

      System.arraycopy(
          data,
          0 + 0 + i * MAX_WRITE_CHUNK_SIZE,
          sendData,
          0,
          sendDataLen);

      try {

        log("WriteCharacteristic_special S " + new String(sendData), 7);
        writeCharacteristicAndWait(sendData);
        log("WriteCharacteristic_special E ", 7);
      } catch (IOException ex) {
        ex.printStackTrace();
        throw new java.io.IOException("Write special case error");
      }
    }

    log("WriteCmdToServer_E", 4);
    return 0;
  }

  /**
   * Read Command From the device
   *
   * @param responseData  the parameter for storing the data read from the device
   * @param currentOffset the offset in responseData where the read data is stored
   * @param len           the length of data which will be read
   * @return Returns 0 if read success, or throw exception.
   * @throws IOException when reading from the device fails
   */

  public final int readCmdFromServer(byte responseData[], int currentOffset, int len)
      throws IOException {
    byte[] serDataBuf = null;
    log(
        "ReadCmdFromServer S" + _bufferedLength + " " + _bufferOffset + " " + len,
        5);

    // Enough leftover bytes: they are served from _buffer without touching the device.
    if (_bufferedLength >= len) {
      System.arraycopy(
          _buffer,
          _bufferOffset,
          responseData,
          currentOffset,
          len);
      // With 6 leftover bytes at offset 10 and len 4, four bytes are copied, 2 remain and the
      // offset becomes 14.
      _bufferedLength -= len;
      _bufferOffset += len;
      // When the leftovers are used up the offset returns to 0 for the next packet.
      if ((_bufferedLength) == 0) {
        _bufferOffset = 0;
      }
      return 0;
    } else if (_bufferedLength > 0) {
      // Too few leftovers: all of them are copied first and the rest is read from the device.
      System.arraycopy(
          _buffer,
          _bufferOffset,
          responseData,
          currentOffset,
          _bufferedLength);
      currentOffset += _bufferedLength;
      _buffer = null;

      log("Offset " + (currentOffset - _bufferedLength), 7);
      log("currentOffset " + (currentOffset), 7);
    }

    // Uses _bufferedLength before it is cleared; with 2 leftovers and len 5, three more bytes are
    // requested.
    int remainNeedDataLength = len - _bufferedLength;
    _bufferedLength = 0;
    _bufferOffset = 0;

    // Reads whole packets until the request is filled; a single packet may be larger or smaller
    // than what is still needed.
    while (remainNeedDataLength > 0) {
      log(
          "accurateNeedDataLength " + remainNeedDataLength,
          4);
      try {
        log(
            "responseData_S",
            7);
        serDataBuf = readCharacteristicAndWait();
        log(
            "responseData_E",
            7);
      } catch (IOException ex) {
        ex.printStackTrace();
        throw new java.io.IOException("ReadCmdFromServer_responseData get null!!");
      }

      // Packet bigger than needed: the needed part goes to the caller and the tail is kept for the
      // next call.
      if (serDataBuf.length > remainNeedDataLength) {
        _bufferedLength = serDataBuf.length;

        _buffer = new byte[_bufferedLength];

        System.arraycopy(
            serDataBuf,
            _bufferOffset,
            responseData,
            currentOffset,
            remainNeedDataLength);

        // With 10 bytes needed and a 16-byte packet, 6 bytes are left over and _bufferOffset
        // becomes 10.
        _bufferedLength = serDataBuf.length - remainNeedDataLength;

        // The tail keeps the same positions in _buffer as in the packet, so later calls read it
        // from _bufferOffset.
        _bufferOffset += remainNeedDataLength;

        // keep the rest of the packet for the next read
        System.arraycopy(
            serDataBuf,
            _bufferOffset,
            _buffer,
            _bufferOffset,
            _bufferedLength);

        remainNeedDataLength = 0;
      } else {
        // Packet fits within the request: all of it is copied and the loop reads again if more is
        // still needed.
        _bufferedLength = serDataBuf.length;
        _buffer = new byte[_bufferedLength];

        System.arraycopy(
            serDataBuf,
            _bufferOffset,
            responseData,
            currentOffset,
            _bufferedLength);

        currentOffset += _bufferedLength;
        remainNeedDataLength -= _bufferedLength;

        // Nothing is left over, so the next call starts from an empty buffer.
        _bufferedLength = 0;

        _bufferOffset = 0;
      }
    }
    log("ResdCmdFromServer_E", 5);
    return 0;
  }

  public final void disconnect() {
    // the stack's disconnect callback may null the field meanwhile (GattEventCallback)
    BluetoothGatt gatt = bluetoothGatt;
    // Reading the field once into a local keeps a null set elsewhere from breaking the calls
    // below.
    if (gatt == null) {
      log("mBluetoothGatt is closed", 2);
    } else {
      log("mBluetoothGatt close. ", 2);

      gatt.disconnect();
      // close releases the handle, so the field is cleared and a new connection needs a new GATT
      // object.
      gatt.close();
      bluetoothGatt = null;

      deviceAddress = null;
    }

    // Set even when no connection existed, so any read or write still waiting throws its
    // disconnect IOException.
    connectionState = 0;

  }

  /**
   * The client characteristic configuration descriptor UUID, whose value is set to enable
   * indications in displayGattServices.
   */
  static final UUID CLIENT_CONFIG_DESCRIPTOR_UUID = UUID.fromString(
      "00002902-0000-1000-8000-00805f9b34fb");
}
