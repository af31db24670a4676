/*
 * Represents one service binding shared by several client ServiceConnections stored in
 * connections, and relays connect and disconnect callbacks to each of them. state is 2 when not
 * connected, 3 while a bind awaits its callback, and 1 once connected. bindService schedules
 * message 1 on the supervisor's handler as a timeout, and both callbacks cancel it. The callbacks
 * hold the lock on supervisor.connections, the same lock ConnectionTimeoutHandler takes.
 */
package connection;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;

import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.Executor;

import binding.ServiceBinder;

public final class ServiceConnectionState
        implements ServiceConnection
{
    public boolean bound;
    public IBinder binder;
    public ComponentName componentName;
    public final ClientSupervisor supervisor;
    public final ConnectionKey key;
    public final HashMap connections;
    public int state;

    public ServiceConnectionState(ClientSupervisor clientsupervisor, ConnectionKey connectionkey)
    {
        supervisor = clientsupervisor;
        key = connectionkey;
        connections = new HashMap();
        state = 2;
    }

    public final void bindService(String action, Executor executor)
    {
        state = 3;
        // On API 31 and later the VM policy is loosened to permit unsafe intent launches during
        // the bind. The finally block restores the previous policy even if binding throws.
        StrictMode.VmPolicy vmpolicy = StrictMode.getVmPolicy();
        if (Build.VERSION.SDK_INT >= 31)
        {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder(vmpolicy).permitUnsafeIntentLaunch().build());
        }
        try
        {
            ServiceBinder serviceBinder = supervisor.binder;
            Context context = supervisor.context;
            bound = serviceBinder.bind(context, action, key.toIntent(context), this, 4225, executor);
            if (bound)
            {
                Message message = supervisor.handler.obtainMessage(1, key);
                // If no callback arrives within timeoutMillis, ConnectionTimeoutHandler forces a
                // disconnect.
                supervisor.handler.sendMessageDelayed(message, supervisor.timeoutMillis);
            }
            else
            {
                // A failed bind returns to state 2 and is unbound; an IllegalArgumentException
                // from that unbind is ignored.
                state = 2;
                try
                {
                    supervisor.binder.unbind(supervisor.context, this);
                }
                catch (IllegalArgumentException illegalargumentexception) { }
            }
        }
        finally
        {
            StrictMode.setVmPolicy(vmpolicy);
        }
    }

    @Override
    public final void onBindingDied(ComponentName componentname)
    {
        // A dead binding is handled exactly as a disconnect.
        onServiceDisconnected(componentname);
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        synchronized (supervisor.connections)
        {
            supervisor.handler.removeMessages(1, key);
            binder = ibinder;
            componentName = componentname;
            for (ServiceConnection connection : (Collection<ServiceConnection>) connections.values())
            {
                connection.onServiceConnected(componentname, ibinder);
            }
            // State becomes 1 only after every client has been notified.
            state = 1;
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        synchronized (supervisor.connections)
        {
            supervisor.handler.removeMessages(1, key);
            binder = null;
            componentName = componentname;
            for (ServiceConnection connection : (Collection<ServiceConnection>) connections.values())
            {
                connection.onServiceDisconnected(componentname);
            }
            state = 2;
        }
    }
}
