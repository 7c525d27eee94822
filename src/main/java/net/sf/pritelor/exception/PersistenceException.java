/*
 * Checked CatchupException subtype with no state of its own; like its base it offers a no-argument
 * constructor besides message, cause and message-plus-cause forms.
 */
package net.sf.pritelor.exception;

public class PersistenceException extends CatchupException
{
    private static final long serialVersionUID = 5108989879281281208L;
    
    public PersistenceException ()
    {
        super();
    }

    public PersistenceException(String reason, Exception e) 
    {
        super(reason, e);
    }

    public PersistenceException(String reason) 
    {
        super(reason);
    }

    public PersistenceException(Exception e) 
    {
        super(e);
    }
}
