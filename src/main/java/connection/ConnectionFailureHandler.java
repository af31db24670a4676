/*
 * Routes connection outcomes to client.listener. A failure passes its own result on, while
 * onSuccess reports the fixed ConnectionResult.j and then returns true.
 */
package connection;

import com.google.android.gms.common.ConnectionResult;

public final class ConnectionFailureHandler
        extends DayCategory
{
    public final ApiClient client;

    public ConnectionFailureHandler(ApiClient client, int i)
    {
        super(client, i, null);
        this.client = client;
    }

    @Override
    public final void onConnectionFailed(ConnectionResult connectionresult)
    {
        client.listener.onConnectionFailed(connectionresult);
        System.currentTimeMillis();
    }

    @Override
    public final boolean onSuccess()
    {
        client.listener.onConnectionFailed(ConnectionResult.j);
        return true;
    }
}
