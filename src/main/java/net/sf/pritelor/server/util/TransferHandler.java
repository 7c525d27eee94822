/*
 * Copies everything from one stream to another in 1 KB chunks until the input ends, then flushes.
 * Neither stream is closed here, so the caller keeps ownership of both.
 */
package net.sf.pritelor.server.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utility class to handle file transfers between the communicating parties
 * 
 */
public class TransferHandler {

    private final InputStream inStream;
    private final OutputStream outStream;

    public TransferHandler(InputStream inStream, OutputStream outStream) {
        this.inStream = inStream;
        this.outStream = outStream;
    }

    public void startTransfer() throws IOException {

        BufferedInputStream bufIn = new BufferedInputStream(inStream);
        BufferedOutputStream bufOut = new BufferedOutputStream(outStream);

        byte[] bytes = new byte[1024]; // read 1K at a time

        int actualBytesRead = 0;

        do {
            actualBytesRead = bufIn.read(bytes);
            // read returns -1 only at end of stream, and each count is written exactly. For
            // example, after two full reads of a 2,500-byte input, a last read of 452 bytes writes
            // just those 452.
            if (actualBytesRead != -1) {
                bufOut.write(bytes, 0, actualBytesRead);
            }
        } while (actualBytesRead != -1);

        // Without this flush, bytes left in the output buffer would never reach the stream,
        // because the buffered wrapper is not closed.
        bufOut.flush();

    }

}
