/*
 * Checked CatchupException subtype built from a message, a cause, or both; it adds no state or
 * behaviour of its own.
 */
package net.sf.pritelor.exception;

public class InterceptException extends CatchupException 
{
    private static final long serialVersionUID = 5108989879281281208L;
    
    public InterceptException(String reason, Exception e) 
    {
        super(reason, e);
    }

    public InterceptException(String reason) 
    {
        super(reason);
    }

    public InterceptException(Exception e) 
    {
        super(e);
    }
}
