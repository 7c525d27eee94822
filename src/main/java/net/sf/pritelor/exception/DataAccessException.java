/*
 * Wraps a lower-level exception as a CatchupException; its only constructor needs a cause.
 */
package net.sf.pritelor.exception;

public class DataAccessException extends CatchupException {

    private static final long serialVersionUID = 1L;
    
    public DataAccessException(Exception e) 
    {
        super(e);
    }

}
