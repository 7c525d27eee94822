/*
 * Contract with a single method, shutdown, for stopping a server.
 */
package net.sf.pritelor.server;

public interface IServer
{
    public void shutdown ();
}
