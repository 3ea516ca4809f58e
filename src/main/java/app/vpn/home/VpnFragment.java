/*
 * Runs the VPN home screen: a tap on the power button checks connectivity and VPN consent, then
 * starts a connection with the selected server's config and credentials. The outcome arrives as
 * "connectionState" local broadcasts, which feed handleStatus; it updates the shared connected
 * flag, redraws the screen through updateStatusUi and logs analytics events. An AUTH_FAILED status
 * only sets authFailed, and the DISCONNECTED that follows calls retryWithNextAuth, which works
 * through the server's auth list by reconnectCount until the list runs out. The selected server is
 * loaded in onCreateView, saved in onStop and replaced by results from the server list screen.
 * Banner and interstitial ads appear unless VpnState reports ad-free.
 */
package app.vpn.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.VpnService;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dranorex.gosafevpn.AppGosafe;
import com.dranorex.gosafevpn.R;
import com.dranorex.gosafevpn.model.Server;
import com.dranorex.gosafevpn.model.ServerAuth;
import com.dranorex.gosafevpn.view.listservers.ServerListActivity;

import de.blinkt.openvpn.core.OpenVPNService;

import e.f.b.w.a;
import e.f.c.e_2;
import app.vpn.NetworkChecker;
import app.vpn.ServerStorage;
import app.vpn.VpnState;
import app.vpn.databinding.VpnBinding;
import app.vpn.home.viewmodel.LogViewModel;

import g.a.a.f.k_2;
import g.a.a.f.s;

import java.util.List;

public class VpnFragment extends Fragment implements View.OnClickListener {

    /**
     * Assigned in onCreateView; every UI method dereferences it, so they only work while a view
     * exists.
     */
    public VpnBinding binding;
    public k_2 vpnManager = new k_2();
    public OpenVPNService vpnService = new OpenVPNService();
    /**
     * Can stay null when nothing is saved and no "free" server is cached; code that reads it
     * inside a try then throws and the error is caught.
     */
    public Server server;
    /**
     * onClick reads this to choose between the disconnect dialog and toggleVpn. It becomes true as
     * soon as a connection is started, before any CONNECTED status arrives.
     */
    public boolean connected = false;
    public InterstitialAd interstitialAd;
    public NetworkChecker networkChecker;
    public LogViewModel logViewModel;
    public ServerStorage serverStorage;
    public a storageRef = a.c("gs://storage.example/");

    /**
     * Index into server.getAuthServers() for the credentials being tried; 0 is the entry that
     * connectVpn uses.
     */
    public int reconnectCount = 0;
    /**
     * Set by AUTH_FAILED and consumed by the next DISCONNECTED, which turns that disconnect into a
     * retry.
     */
    public boolean authFailed = false;

    // ── Receives connection state and traffic updates ───────────────────────
    public BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Separate try blocks, so an error while handling the status does not stop the traffic
            // fields from updating, and the reverse.
            try {
                handleStatus(context, intent.getStringExtra("state"), false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String duration = intent.getStringExtra("duration");
                String lastPacketReceive = intent.getStringExtra("lastPacketReceive");
                String byteIn = intent.getStringExtra("byteIn");
                String byteOut = intent.getStringExtra("byteOut");
                // Missing extras get defaults, so the stats read "00:00:00", "Packet Received: 0
                // second ago" and blank byte counts instead of "null".
                if (duration == null) duration = "00:00:00";
                if (lastPacketReceive == null) lastPacketReceive = "0";
                if (byteIn == null) byteIn = " ";
                if (byteOut == null) byteOut = " ";
                updateTrafficStats(duration, lastPacketReceive, byteIn, byteOut);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Called from onViewCreated, so a view that is recreated while a tunnel is up shows the
     * current state.
     */
    public void refreshStatus() {
        // Syncs the UI with the service's current status without live-transition analytics.
        handleStatus(requireContext(), OpenVPNService.s0(), true);
    }

    /**
     * If connected, the current tunnel is dropped first; disconnectVpn clears connected, so
     * toggleVpn takes its connect branch one second later. Example: connected to A, then B is
     * picked; the label shows B, A is dropped, and B connects after the delay. If not connected, B
     * is simply connected after the delay.
     */
    public void onServerSelected(Server newServer) {
        this.server = newServer;
        showServerName(newServer);
        if (connected) {
            disconnectVpn();
        }
        new android.os.Handler().postDelayed(VpnFragment.this::toggleVpn, 1000);
    }

    // ── Main state machine: called by BroadcastReceiver + refreshStatus ──────
    // silent=true suppresses the connected/reconnect analytics and the connected log entry
    public void handleStatus(Context ctx, String status, boolean silent) {
        // A broadcast without a "state" extra gives null and leaves the screen unchanged.
        if (status == null) return;
        try {
            Log.d("statusx", status);
            // Any status not listed below falls through with no change. The whole switch sits in a
            // try, so a null server on an analytics path cannot crash the receiver.
            switch (status) {

                case "CONNECTED":
                    connected = true;
                    updateStatusUi("connected");
                    binding.statusDetailText.setText("");
                    if (!silent) {
                        Bundle bundle = new Bundle();
                        bundle.putString("hostname", server.getHostName());
                        FirebaseAnalytics.getInstance(ctx).logEvent("connected", bundle);
                        logViewModel.sendLog("VPN: \nStatus: Connected\n" + server.getHostName());
                    }
                    // Scheduled outside the silent check, so a refresh while connected can also
                    // show the interstitial after one second, unless the user is ad-free or no ad
                    // is loaded yet.
                    new android.os.Handler().postDelayed(() -> {
                        try {
                            if (!VpnState.getInstance().isAdFree() && interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }, 1000);
                    break;

                case "DISCONNECTED":
                    updateStatusUi("connect");
                    connected = false;
                    OpenVPNService.J0();
                    binding.statusDetailText.setText("");
                    // Only an earlier AUTH_FAILED turns this disconnect into a retry. The flag is
                    // cleared first, so a repeated DISCONNECTED does not retry twice.
                    if (authFailed) {
                        if (!silent) {
                            Bundle bundle = new Bundle();
                            bundle.putString("hostname", server.getHostName());
                            FirebaseAnalytics.getInstance(ctx).logEvent("reconnect", bundle);
                        }
                        authFailed = false;
                        retryWithNextAuth(ctx);
                    }
                    break;

                case "AUTH_FAILED":
                    // intermediate — mark flag, wait for DISCONNECTED to trigger retry
                    authFailed = true;
                    // Logged even on a silent refresh, unlike the connected and reconnect events.
                    Bundle bundle = new Bundle();
                    bundle.putString("hostname", server.getHostName());
                    FirebaseAnalytics.getInstance(ctx).logEvent("auth_failed", bundle);
                    break;

                case "WAIT":
                    binding.statusDetailText.setText("waiting for server connection!!");
                    break;

                case "AUTH":
                    binding.statusDetailText.setText("server authenticating!!");
                    break;

                // Leaves connected unchanged, so the button still opens the disconnect dialog if
                // it was connected.
                case "RECONNECTING":
                    updateStatusUi("connecting");
                    binding.statusDetailText.setText("Reconnecting...");
                    break;

                case "NONETWORK":
                    binding.statusDetailText.setText("No network connection");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fallback order: the saved server, then the first cached server whose type is "free" in any
     * letter case, then null, which shows the connected_server string. A cached entry with a null
     * type throws inside the loop and leaves server null.
     */
    public final void loadInitialServer() {
        serverStorage = new ServerStorage(getContext());
        server = serverStorage.getSavedServer();
        if (server == null) {
            try {
                if (AppGosafe.cachedServerResponse != null && AppGosafe.cachedServerResponse.getData().size() > 0) {
                    for (Server s : AppGosafe.cachedServerResponse.getData()) {
                        if (s.getType().equalsIgnoreCase("free")) {
                            server = s;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        showServerName(server);
        // Created here, so hasInternet only works after the view has been created.
        networkChecker = new NetworkChecker();
        // Registered on every view creation and unregistered when the view is destroyed.
        LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(statusReceiver, new IntentFilter("connectionState"));
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    // ── Restores the saved server and refreshes ad visibility ───────────────
    @Override
    public void onResume() {
        // serverStorage is created by loadInitialServer in onCreateView, which runs before
        // onResume.
        if (server == null) server = serverStorage.getSavedServer();
        super.onResume();
        // Rechecked on each resume, so an ad-free change made elsewhere hides the banner. The
        // banner ad itself is only loaded in onViewCreated.
        if (VpnState.getInstance().isAdFree()) {
            binding.adView.setVisibility(View.GONE);
        } else {
            binding.adView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        // Saved here so the next loadInitialServer finds the same server.
        if (server != null) serverStorage.saveServer(server);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in loadInitialServer, so each view registers the receiver
        // once and unregisters it once.
        LocalBroadcastManager.getInstance(requireContext())
                .unregisterReceiver(statusReceiver);
    }

    @Override
    public  View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        binding = VpnBinding.inflate(inflater, container, false);
        View view = binding.getRoot();
        loadInitialServer();
        return view;
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ViewModel is scoped to the activity, so the same LogViewModel instance is shared
        // within that activity.
        logViewModel = new ViewModelProvider(requireActivity()).get(LogViewModel.class);
    }

    @Override
    public  void onViewCreated( View view, @Nullable  Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);

        binding.vpnBtn.setOnClickListener(this);
        binding.serverSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VpnFragment.this.requireContext(), ServerListActivity.class);
                // Request code 1 marks a server pick; onActivityResult treats every other code as
                // the VPN consent result.
                startActivityForResult(intent, 1);
            }
        });

        // Runs after the listeners are attached, so the first redraw matches the service state.
        refreshStatus();

        s.h(getActivity().getCacheDir());
        storageRef.e();
        AdRequest adRequest = new AdRequest.Builder().build();
        if( VpnState.getInstance().isAdFree()){
            binding.adView.setVisibility(View.GONE);
        }
        else{
            binding.adView.loadAd(adRequest);
            binding.adView.setVisibility(View.VISIBLE);
        }



        // Reloaded after each close (below), so a later show finds an ad ready; both callers check
        // isLoaded first.
        interstitialAd = new InterstitialAd(requireContext());
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener(){

            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        // Runs after refreshStatus, so the indicator starts hidden whatever state that refresh
        // drew.
        binding.loadingIndicator.hide();
        binding.reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    e.d.a.a.k_2 ebDialog = new e.d.a.a.k_2(requireContext());
                    ebDialog.c(e.d.a.a.o_2.BOTTOM_SHEET);
                    ebDialog.e("The current server cannot connect?");
                    ebDialog.d("Please feedback for us. We will try to fix it for a better experience.");
                    ebDialog.a("REPORT", -1, -1, e.d.a.a.n_2.POSITIVE, e.d.a.a.l_2.END, (dialog, which) -> {
                        Toast.makeText(requireContext(), "Thanks for report!", Toast.LENGTH_SHORT).show();
                        // The report log holds the hostname, or an empty string when no server is
                        // chosen.
                        logViewModel.sendLog("Server Error: \nStatus: UserReport\n" + (server != null ? server.getHostName() : ""));
                        dialog.dismiss();
                    });
                    ebDialog.f();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The Yes button may show the interstitial, then disconnects even if the ad throws. No only
     * closes the dialog.
     */
    public void showDisconnectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getActivity().getString(R.string.connection_close_confirm));
        builder.setPositiveButton(getActivity().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try{
                            if( !VpnState.getInstance().isAdFree() && interstitialAd.isLoaded()){
                                interstitialAd.show();
                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                        disconnectVpn();
                    }
                });
        builder.setNegativeButton(getActivity().getString(R.string.no),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                });

        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        // Only the power button comes here; the server selector has its own listener.
        if( v.getId() == R.id.vpnBtn){
            if (connected) {
                showDisconnectDialog();

            } else {
                toggleVpn();

            }
        }
    }

    /**
     * networkChecker is null until loadInitialServer has run, so this fails before the view
     * exists.
     */
    public boolean hasInternet(){
        return networkChecker.isOnline(getContext());
    }

    public final void toggleVpn() {
        if (!connected) {
            if(hasInternet()) {
                // prepare returns null when VPN permission is already granted. Otherwise the
                // system consent screen opens, and connectVpn runs from onActivityResult with
                // request code 2. The status switches to connecting in both branches, before
                // consent is given; a refusal switches it back.
                Intent vpnIntent = VpnService.prepare(getContext());
                if (vpnIntent != null)
                    startActivityForResult(vpnIntent, 2);
                else
                    connectVpn();
                updateStatusUi("connecting");
            } else{
                showToast("you have no internet connection !!");
            }
        } else {
            // A toast appears only when disconnectVpn returns true, meaning its stop call did not
            // throw.
            if(disconnectVpn())
                showToast("Disconnect Successfully");
        }
    }

    /**
     * The count is raised before indexing, so the first retry uses entry 1, after connectVpn used
     * entry 0. Example with three entries: entry 0 fails, count 1, entry 1 is tried; it fails,
     * count 2, entry 2 is tried; it fails, count 3, 3 < 3 is false, so auth_fail is shown and the
     * count resets to 0. A null or one-entry list goes to auth_fail on the first failure.
     */
    public void retryWithNextAuth(Context ctx) {
        try {
            authFailed = false;
            reconnectCount++;
            Log.d("reconnect",""+reconnectCount);
            connected = false;
            OpenVPNService.J0();

            // Retries only use the auth list; the server's own credentials are tried only by
            // connectVpn, when that list is empty.
            if (server.getAuthServers() != null &&
                    reconnectCount < server.getAuthServers().size()) {
                updateStatusUi("connecting");
                binding.statusDetailText.setText("reconnect");
                List<ServerAuth> authServers = server.getAuthServers();

                String ovpnUserName = authServers.get(reconnectCount).getOvpnUserName();
                String ovpnUserPassword = authServers.get(reconnectCount).getOvpnUserPassword();


                connectWithCredentials(ctx, ovpnUserName, ovpnUserPassword);
            } else {
                updateStatusUi("auth_fail");
                reconnectCount = 0;
                logViewModel.sendLog("Auth FAIL: \nStatus: UserReconnect\n" + server.getHostName());
            }
        } catch (Exception e) {
            // An error here, for example from a null server, ends the chain with auth_fail and a
            // reset count.
            e.printStackTrace();
            updateStatusUi("auth_fail");
            reconnectCount = 0;
        }
    }

    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Resets both counters, so every fresh connection starts with auth entry 0. The first auth
     * entry wins over the server's own credentials; a null first entry falls back to those
     * credentials.
     */
    public final void connectVpn() {
        reconnectCount = 0;
        authFailed = false;

        try{
            connected = true;

            String ovpnUserName = server.getOvpnUserName();
            String ovpnUserPassword = server.getOvpnUserPassword();
            if (server.getAuthServers() != null &&
                    server.getAuthServers().size() > 0) {
                ServerAuth firstAuth = server.getAuthServers().get(0);
                if( firstAuth !=null) {
                    ovpnUserName = firstAuth.getOvpnUserName();
                    ovpnUserPassword = firstAuth.getOvpnUserPassword();
                }
            }
            String config = server.getConfig();
            String country = server.getCountry();
            // The config, country and chosen credentials are passed to g.a.a.a.a.
            g.a.a.a.a(getContext(), config, country, ovpnUserName, ovpnUserPassword);
            binding.statusDetailText.setText("");
            binding.connectionStatusText.setText("Connecting...");

        }catch (Exception e){
            e.printStackTrace();
            // Any failure while starting, including a null server, goes to the retry chain, which
            // either tries the next entry or ends in auth_fail.
            retryWithNextAuth(requireContext());
        }
    }

    /**
     * Same start sequence as connectVpn but without resetting reconnectCount, so the retry chain
     * keeps its place in the auth list.
     */
    public final void connectWithCredentials(Context ctx, String username, String password) {
        try {
            connected = true;
            String config = server.getConfig();
            String country = server.getCountry();
            g.a.a.a.a(ctx, config, country, username, password);
            binding.statusDetailText.setText("");
            binding.connectionStatusText.setText("Connecting...");
        } catch (Exception e) {
            e.printStackTrace();
            retryWithNextAuth(requireContext());
        }
    }

    /**
     * Code 1 expects the chosen server in the "server" extra; any other code is the consent screen
     * from toggleVpn. Cancelling the server list does nothing, while refusing consent resets the
     * button.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                Server s = (Server) data.getSerializableExtra("server");
                if (s != null) {
                    onServerSelected(s);
                }
            } else {
                connectVpn();
            }
        } else {
            if (requestCode != 1) {
                showToast("Permission Deny !! ");
                updateStatusUi("connect");
            }
        }
    }

    /**
     * Each call first resets to a disconnected baseline: status text shown as "Disconnected",
     * stats hidden, amber indicator showing. The branch then overrides parts of it. Example:
     * "connecting" keeps the indicator showing but turns it lime and sets the connect icon and
     * "Connecting". An unknown status keeps the baseline with the indicator still showing.
     */
    public void updateStatusUi(String status) {
       try{
           Log.d("status",status);
           binding.connectionStatusText.setVisibility(View.VISIBLE);
           binding.connectionStatusText.setText("Disconnected");
            binding.statsLayout.setVisibility(View.INVISIBLE);
            binding.loadingIndicator.setIndicatorColor(Color.parseColor("#DB8B13"));



            binding.loadingIndicator.smoothToShow();
            if (status.equals("auth_fail")) {
                binding.loadingIndicator.setIndicatorColor(Color.parseColor("#DB8B13"));
                binding.vpnBtn.setImageResource(R.drawable.ic_turn_off);
                binding.loadingIndicator.hide();
                binding.vpnBtn.setVisibility(View.VISIBLE);
                binding.connectionStatusText.setText("Disconnected");

            }
            else if (status.equals("connect")) {
                binding.loadingIndicator.setIndicatorColor(Color.parseColor("#DB8B13"));
                binding.vpnBtn.setImageResource(R.drawable.ic_turn_off);
                binding.loadingIndicator.hide();
                binding.vpnBtn.setVisibility(View.VISIBLE);
                binding.connectionStatusText.setText("Disconnected");


            } else if (status.equals("connecting")) {

                binding.loadingIndicator.setIndicatorColor(Color.parseColor("#CDDC39"));
                binding.vpnBtn.setImageResource(R.drawable.ic_turn_connect);
                binding.connectionStatusText.setText("Connecting");
            }
            else if (status.equals("connected")) {

                binding.loadingIndicator.setIndicatorColor(Color.parseColor("#17DB13"));
                binding.vpnBtn.setImageResource(R.drawable.ic_turn_on);
                binding.statsLayout.setVisibility(View.VISIBLE);
                binding.loadingIndicator.smoothToHide();
                binding.vpnBtn.setVisibility(View.VISIBLE);
                binding.connectionStatusText.setVisibility(View.GONE);

            }
            else if(status.equals("tryDifferentServer")){
                // This status and the two error statuses below log a server error with the status
                // name and the server passed through e_2.r.
                logViewModel.sendLog("Server Error: \nStatus: "+status+"\n" + new e_2().r(server));
                binding.vpnBtn.setImageResource(R.drawable.ic_turn_off);
                binding.connectionStatusText.setText("Disconnected");

            }
            else if (status.equals("loading")){
                binding.vpnBtn.setImageResource(R.drawable.ic_turn_connect);
                binding.vpnBtn.setBackgroundResource( R.drawable.button);
                binding.connectionStatusText.setText("Loading");
            }
            else if(status.equals("invalidDevice")){
                logViewModel.sendLog("Server Error: \nStatus: "+status+"\n" + new e_2().r(server));
                binding.vpnBtn.setImageResource(R.drawable.ic_turn_off);
                binding.connectionStatusText.setText("Disconnected");

            }

            else if(status.equals("authenticationCheck")) {
                logViewModel.sendLog("Server Error: \nStatus: "+status+"\n" + new e_2().r(server));
                binding.connectionStatusText.setText("Disconnected");
                binding.vpnBtn.setImageResource(R.drawable.ic_turn_off);
            }


        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * If the call on vpnManager throws, the screen and connected stay unchanged and false is
     * returned.
     */
    public boolean disconnectVpn() {
        try {
            vpnManager.d();
            updateStatusUi("connect");
            connected = false;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * "" + value would print "null" for a missing value; the receiver replaces nulls before
     * calling this.
     */
    public void updateTrafficStats(String duration,String lastPacketReceive,String byteIn,String byteOut) {
        binding.durationText.setText(""+duration);
        binding.lastPacketText.setText("Packet Received: "+lastPacketReceive+" second ago");
        binding.byteInText.setText(""+byteIn);
        binding.byteOutText.setText(""+byteOut);
    }

    /**
     * A null server shows the connected_server string instead of a hostname.
     */
    public void showServerName(Server s) {
        if (s != null) {
            binding.serverNameText.setText(s.getHostName());
        } else {
            binding.serverNameText.setText(getString(R.string.connected_server));
        }
    }
}
