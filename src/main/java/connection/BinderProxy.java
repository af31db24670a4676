/*
 * Wraps an IBinder through ProxyBase as a ScopeRequest, adding no behavior.
 */
package connection;

import android.os.IBinder;

import proxy.ProxyBase;

public final class BinderProxy extends ProxyBase
        implements ScopeRequest
{
    public BinderProxy(IBinder ibinder, String s, int i)
    {
        super(ibinder, s, i);
    }
}
