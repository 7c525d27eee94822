/*
 * Checked CatchupException subtype; it shares its simple name with javax.net.ssl.SSLException, so
 * imports must pick this package's class, as CatchUpServer does.
 */
package net.sf.pritelor.exception;

public class SSLException extends CatchupException
{
    private static final long serialVersionUID = 5108989879281281208L;
    
    public SSLException(String reason, Exception e)
    {
        super(reason, e);
    }

    public SSLException(String reason)
    {
        super(reason);
    }

    public SSLException(Exception e)
    {
        super(e);
    }
}
