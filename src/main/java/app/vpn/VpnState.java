/*
 * Shares one instance that is created when the class loads; isAdFree reads the purchase flag that
 * InAppHelper keeps, so InAppHelper.init must have run before the first call.
 */
package app.vpn;

import com.vpnclient.core.InAppHelper;

public class VpnState {
    private static final VpnState instance = new VpnState();

    public static VpnState getInstance() {
        return instance;
    }

    /**
     * Ads are off once the premium purchase is made.
     */
    public boolean isAdFree() {
        return InAppHelper.getInstance().isPurchased();
    }
}
