/*
 * Checks that TransferHandler.startTransfer copies every input byte to its output in order. The
 * input first comes as one in-memory stream, then as two streams joined one after the other.
 */
package net.sf.pritelor.server.util;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.SequenceInputStream;

import org.junit.Test;

public class TransferHandlerTest {

    @Test
    public void copiesItsInputToItsOutput() throws Exception {
        byte[] data = new byte[3000];
        for (int i = 0; i < data.length; i++) {
            // The cast wraps every 256 values, so the array cycles 0..127, -128..-1. A lost or
            // shifted block then changes the result.
            data[i] = (byte) i;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new TransferHandler(new ByteArrayInputStream(data), out).startTransfer();
        assertArrayEquals(data, out.toByteArray());

        // input that is not all there at once, as over a network
        out.reset();
        // The parts hold bytes 0..999 and 1000..2999. A single read never crosses the boundary, so
        // the handler must keep reading after a short read.
        new TransferHandler(new SequenceInputStream(new ByteArrayInputStream(data, 0, 1000),
                new ByteArrayInputStream(data, 1000, 2000)), out).startTransfer();
        assertArrayEquals(data, out.toByteArray());
    }
}
