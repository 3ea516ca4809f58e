/*
 * Binds the vpn layout to typed fields. inflate builds the view tree, and the private constructor
 * looks up every child by id once, so callers use these fields instead of searching the tree
 * again. The root of the layout must be a LinearLayout because inflate casts it.
 */
package app.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dranorex.gosafevpn.R;
import com.google.android.gms.ads.AdView;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * View binding of layout vpn.
 */
public final class VpnBinding {
    /**
     * Kept private and reached through getRoot, so every field below belongs to this one inflated
     * tree.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * The banner that VpnFragmentTest expects to be visible with a request, unless premium has
     * been bought.
     */
    @NonNull
    public final AdView adView;

    @NonNull
    public final TextView byteInText;

    @NonNull
    public final TextView byteOutText;

    @NonNull
    public final TextView connectionStatusText;

    @NonNull
    public final TextView durationText;

    @NonNull
    public final TextView lastPacketText;

    @NonNull
    public final AVLoadingIndicatorView loadingIndicator;

    @NonNull
    public final Button reportButton;

    @NonNull
    public final LinearLayout serverSelectButton;

    @NonNull
    public final TextView serverNameText;

    /**
     * The tests read this row's visibility as the sign that the connection is up.
     */
    @NonNull
    public final LinearLayout statsLayout;

    @NonNull
    public final TextView statusDetailText;

    @NonNull
    public final ImageView vpnBtn;

    /**
     * Each lookup runs once against the tree passed in, so the fields always point into that tree
     * and not into any later inflation.
     */
    private VpnBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        adView = rootView.findViewById(R.id.adView);
        byteInText = rootView.findViewById(R.id.byteInText);
        byteOutText = rootView.findViewById(R.id.byteOutText);
        connectionStatusText = rootView.findViewById(R.id.connectionStatusText);
        durationText = rootView.findViewById(R.id.durationText);
        lastPacketText = rootView.findViewById(R.id.lastPacketText);
        loadingIndicator = rootView.findViewById(R.id.loadingIndicator);
        reportButton = rootView.findViewById(R.id.reportButton);
        serverSelectButton = rootView.findViewById(R.id.serverSelectButton);
        serverNameText = rootView.findViewById(R.id.serverNameText);
        statsLayout = rootView.findViewById(R.id.statsLayout);
        statusDetailText = rootView.findViewById(R.id.statusDetailText);
        vpnBtn = rootView.findViewById(R.id.vpnBtn);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static VpnBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing the parent with attach set to false lets the parent's LayoutParams shape the
        // root; when attachToParent is true, the root is added by hand on the next line.
        View root = inflater.inflate(R.layout.vpn, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The cast throws ClassCastException if the layout's root is not a LinearLayout.
        return new VpnBinding((LinearLayout) root);
    }
}
