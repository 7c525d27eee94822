/*
 * Signals an authentication failure as a checked CatchupException, built from a message, a cause,
 * or both.
 */
package net.sf.pritelor.exception;

public class AuthenticationException extends CatchupException
{
    private static final long serialVersionUID = 5108989879281281208L;

    public AuthenticationException(String reason, Exception e) 
    {
        super(reason, e);
    }

    public AuthenticationException(String reason) 
    {
        super(reason);
    }

    public AuthenticationException(Exception e) 
    {
        super(e);
    }
}
