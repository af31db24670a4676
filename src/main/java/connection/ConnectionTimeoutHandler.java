/*
 * Handles the supervisor's delayed connection messages, each carrying a ConnectionKey in
 * message.obj and processed under the lock on supervisor.connections. Message 0 unbinds and
 * forgets a connection state that has no clients left. Message 1 fires when a bind got no callback
 * in time and forces a disconnect. Any other code returns false, leaving the message to the
 * Handler's own handleMessage.
 */
package connection;

import android.content.ComponentName;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public final class ConnectionTimeoutHandler
        implements Handler.Callback
{
    public final ClientSupervisor supervisor;

    public ConnectionTimeoutHandler(ClientSupervisor clientsupervisor)
    {
        supervisor = clientsupervisor;
    }

    @Override
    public final boolean handleMessage(Message message)
    {
        switch (message.what)
        {
        default:
            return false;

        case 0: // '\0'
            // release an unused connection
            synchronized (supervisor.connections)
            {
                ConnectionKey key = (ConnectionKey)message.obj;
                ServiceConnectionState serviceconnectionstate = (ServiceConnectionState)supervisor.connections.get(key);
                // A state that regained clients before the message ran is kept.
                if (serviceconnectionstate != null && serviceconnectionstate.connections.isEmpty())
                {
                    if (serviceconnectionstate.bound)
                    {
                        // The pending timeout is cancelled first, so it cannot fire for a state
                        // that is being removed.
                        serviceconnectionstate.supervisor.handler.removeMessages(1, serviceconnectionstate.key);
                        ClientSupervisor clientsupervisor = serviceconnectionstate.supervisor;
                        clientsupervisor.binder.unbind(clientsupervisor.context, serviceconnectionstate);
                        serviceconnectionstate.bound = false;
                        serviceconnectionstate.state = 2;
                    }
                    supervisor.connections.remove(key);
                }
            }
            return true;

        case 1: // '\001'
            break;
        }
        // binding timed out
        synchronized (supervisor.connections)
        {
            ConnectionKey key = (ConnectionKey)message.obj;
            ServiceConnectionState serviceconnectionstate = (ServiceConnectionState)supervisor.connections.get(key);
            // Only state 3, which is set while a bind awaits its callback, counts as timed out; a
            // state that already connected or disconnected is left alone.
            if (serviceconnectionstate != null && serviceconnectionstate.state == 3)
            {
                Log.e("GmsClientSupervisor", "Timeout waiting for ServiceConnection callback ".concat(String.valueOf(key)), new Exception());
                ComponentName componentName = serviceconnectionstate.componentName;
                if (componentName == null)
                {
                    componentName = null;
                }
                // Listeners get a non-null name built from the key's package and the class name
                // "unknown".
                if (componentName == null)
                {
                    String packageName = key.packageName;
                    Checks.checkNotNull(packageName);
                    componentName = new ComponentName(packageName, "unknown");
                }
                // Notifies every client of the disconnect and sets the state back to 2.
                serviceconnectionstate.onServiceDisconnected(componentName);
            }
        }
        return true;
    }
}
