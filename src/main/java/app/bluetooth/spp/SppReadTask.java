/*
 * Performs one blocking readFully on a worker thread for SppSocket.read, which polls the shared
 * flags; an IOException sets readFailed, and reading is cleared after readFully returns or throws
 * an IOException.
 */
package app.bluetooth.spp;

import java.io.IOException;

final class SppReadTask implements Runnable {
    final SppSocket spp;

    final byte[] data;
    final int offset;
    final int length;

    SppReadTask(SppSocket spp, byte[] data, int offset, int length) {
        this.spp = spp;
        this.data = data;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public final void run() {
        try {
            spp.inStream.readFully(data, offset, length);
        } catch (IOException e) {
            e.printStackTrace();
            SppSocket.log("getPackageInfo InStream IOException");
            spp.readFailed = true;
        }

        spp.reading = false;
    }
}
