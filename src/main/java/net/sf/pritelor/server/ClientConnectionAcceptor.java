/*
 * Runs the accept loop for one server socket. Each accepted connection is wrapped in a
 * PeerSocketWrapper and handed to a fresh worker running a HandshakeDelegate, so the loop can go
 * straight back to accept. The loop ends once the shared static shutdown flag is set or the socket
 * is closed.
 */
package net.sf.pritelor.server;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import net.sf.pritelor.common.PeerSocketWrapper;
import net.sf.pritelor.common.logging.LoggerFactory;
import net.sf.pritelor.common.workers.Work;
import net.sf.pritelor.common.workers.Worker;
import net.sf.pritelor.common.workers.WorkerFactory;
import net.sf.pritelor.server.delegate.HandshakeDelegate;

public class ClientConnectionAcceptor implements Work
{
    private ServerSocket serverSocket;
    /**
     * Shared by every acceptor instance and set by CatchUpServer.shutdown; the code shown never
     * resets it to false.
     */
    public static boolean shutdown = false;

    public ClientConnectionAcceptor(ServerSocket serverSocket)
    {
        this.serverSocket = serverSocket;
    }

    public void execute()
    {
        while (!shutdown && !serverSocket.isClosed())
        {
            Socket socket = null;
            try
            {
                socket = serverSocket.accept();
                LoggerFactory.getAsyncLogger().debug("Client connected from: " + socket.getRemoteSocketAddress());
                PeerSocketWrapper peerSocketWrapper = new PeerSocketWrapper(socket, true);
                Worker handshakeWorker = WorkerFactory.getInstance().getWorker();
                handshakeWorker.assignWork(new HandshakeDelegate(peerSocketWrapper));
                handshakeWorker.doWork();
            } catch (Exception e)
            {
                // During shutdown the closed socket makes accept throw; checking the flag keeps
                // that expected error out of the log.
                if (!shutdown)
                {
                    LoggerFactory.getAsyncLogger().error(e.getMessage(), e);
                }
                // A connection that was accepted but failed during wrapping or handoff is closed
                // here, and the loop then continues with the next accept.
                if (socket != null)
                {
                    try
                    {
                        socket.close();
                    } catch (IOException ignore)
                    {
                    }
                }
            }
        }
    }
}
