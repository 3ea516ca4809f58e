// Stand-in for the OpenVPN engine's stop call (the tunnel is a device and is not rebuilt here): it
// reports the connection as down.
package g.a.a.f;

import android.os.Handler;
import android.os.Looper;

import de.blinkt.openvpn.core.OpenVPNService;

public class k_2 {
    public void d() {
        if (g.a.a.a.context != null) {
            new Handler(Looper.getMainLooper()).post(() -> OpenVPNService.updateState(g.a.a.a.context, "DISCONNECTED"));
        }
    }
}
