/*
 * Performs one blocking write on a worker thread for SppSocket.write, always from offset 0; an
 * IOException sets writeFailed, and writing is cleared afterwards so the polling loop in
 * SppSocket.write can stop.
 */
package app.bluetooth.spp;

import java.io.IOException;

final class SppWriteTask implements Runnable {
    final SppSocket spp;

    final byte[] data;
    final int offset;
    final int length;

    SppWriteTask(SppSocket spp, byte[] data, int length) {
        this.spp = spp;
        this.data = data;
        this.offset = 0;
        this.length = length;
    }

    @Override
    public final void run() {
        try {
            spp.outStream.write(data, offset, length);
        } catch (IOException e) {
            e.printStackTrace();
            SppSocket.log("getPackageInfo OutStream IOException");
            spp.writeFailed = true;
        }

        spp.writing = false;
    }
}
