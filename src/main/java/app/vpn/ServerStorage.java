/*
 * Stores one Server as JSON under the key "server" in the private "server_storage" preferences and
 * reads it back with Gson; each save replaces the previous one.
 */
package app.vpn;

import android.content.Context;
import android.content.SharedPreferences;

import com.dranorex.gosafevpn.model.Server;
import com.google.gson.Gson;

/**
 * Keeps the chosen server, as JSON, across starts.
 */
public class ServerStorage {
    private final SharedPreferences preferences;

    public ServerStorage(Context context) {
        preferences = context.getSharedPreferences("server_storage", Context.MODE_PRIVATE);
    }

    public Server getSavedServer() {
        String json = preferences.getString("server", null);
        // Before any save the key is absent, so the result is null rather than an empty Server.
        return json == null ? null : new Gson().fromJson(json, Server.class);
    }

    public void saveServer(Server server) {
        preferences.edit().putString("server", new Gson().toJson(server)).apply();
    }
}
