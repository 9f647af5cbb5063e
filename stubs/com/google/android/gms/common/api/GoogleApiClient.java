/* Stand-in for Play services' GoogleApiClient: holds the options of the APIs added to it; connect() ends
 * connected on the main looper (it never fails). */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final Map<Api<?>, Object> apis = new HashMap<>();
	private ConnectionCallbacks callbacks;
	private volatile boolean connecting, connected;

	public static class Builder {
		private final GoogleApiClient c = new GoogleApiClient();

		public Builder(Context context) {
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			c.callbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public <O> Builder addApi(Api<O> api, O options) {
			c.apis.put(api, options);
			return this;
		}

		public GoogleApiClient build() {
			return c;
		}
	}

	/** The options the API was added with (stand-in glue for the APIs' own classes). */
	@SuppressWarnings("unchecked")
	public <O> O getOptions(Api<O> api) {
		return (O) apis.get(api);
	}

	public void connect() {
		if (connecting || connected) return;
		connecting = true;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (!connecting) return;
			connecting = false;
			connected = true;
			if (callbacks != null) callbacks.onConnected(null);
		});
	}

	public void disconnect() {
		connecting = connected = false;
	}

	public boolean isConnecting() {
		return connecting;
	}
}
