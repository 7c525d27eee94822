/*
 * A CatchupException for pool failures, built either from a reason text or by wrapping another
 * exception.
 */
package net.sf.pritelor.common.pool;

import net.sf.pritelor.exception.CatchupException;

public class PoolException extends CatchupException
{
    private static final long serialVersionUID = 5108989879281281208L;

    public PoolException(String reason)
    {
        super(reason);
    }

    public PoolException(Exception e)
    {
        super(e);
    }
}
