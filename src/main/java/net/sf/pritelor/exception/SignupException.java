/*
 * Checked CatchupException subtype carrying a message, a cause, or both; it adds no fields or
 * behaviour beyond the base class.
 */
package net.sf.pritelor.exception;

public class SignupException extends CatchupException
{
    private static final long serialVersionUID = 5108989879281281208L;
    
    public SignupException(String reason, Exception e)
    {
        super(reason, e);
    }

    public SignupException(String reason)
    {
        super(reason);
    }

    public SignupException(Exception e)
    {
        super(e);
    }
}
