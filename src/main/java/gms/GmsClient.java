/*
 * Declares the operations of a service client: connecting with options and checking connection
 * state, disconnecting, reporting features, scopes, sign-in needs and minimum APK version, and
 * requesting the remote service.
 */
package gms;

import com.google.android.gms.common.Feature;

import java.util.Set;

import app.tasks.SignInCallbacks;
import connection.ClientOptions;
import connection.ScopeRequest;

public interface GmsClient {

	boolean isConnected();

	Feature[] getAvailableFeatures();

	boolean requiresSignIn();

	void disconnect();

	void connect(ClientOptions options);

	void getRemoteService(ScopeRequest getServiceRequest, Set set);

	String getServiceName();

	Set getScopes();

	void setSignInCallbacks(SignInCallbacks signInCallbacks);

	void checkAvailability();

	void setAccount(String accountName);

	boolean isConnecting();

	int getMinApkVersion();

}
