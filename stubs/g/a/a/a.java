// Stand-in for the OpenVPN engine's connect call (the tunnel is a device and is not rebuilt here):
// it keeps what it was given and reports the connection as up.
package g.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import de.blinkt.openvpn.core.OpenVPNService;

public class a {
    public static Context context;
    public static String config, country, userName, password;

    public static void a(Context ctx, String config, String country, String userName, String password) {
        a.context = ctx.getApplicationContext();
        a.config = config;
        a.country = country;
        a.userName = userName;
        a.password = password;
        new Handler(Looper.getMainLooper()).post(() -> OpenVPNService.updateState(a.context, "CONNECTED"));
    }
}
