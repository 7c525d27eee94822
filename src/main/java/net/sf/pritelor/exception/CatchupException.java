/*
 * Root checked exception for this package; every other exception shown here extends it, so a
 * single catch of CatchupException covers them all.
 */
package net.sf.pritelor.exception;

public class CatchupException extends Exception
{
    private static final long serialVersionUID = 5108989879281281208L;
    
    public CatchupException ()
    {
        super();
    }

    public CatchupException(String reason, Exception e)
    {
        super(reason, e);
    }

    public CatchupException(String reason)
    {
        super(reason);
    }
    
    public CatchupException(Exception e) 
    {
        super(e);
    }
}
