/*
 * Binds the activity_server_list layout. inflate builds it with no parent, and the constructor
 * finds the banner, back button, search field, search row, list and pull-to-refresh wrapper by id.
 */
package com.vpnclient.core.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dranorex.gosafevpn.R;
import com.google.android.gms.ads.AdView;

/**
 * View binding of layout activity_server_list.
 */
public final class ActivityServerListBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AdView adView;

    @NonNull
    public final Button btnBack;

    @NonNull
    public final EditText edtSearch;

    @NonNull
    public final LinearLayout layoutSearch;

    @NonNull
    public final RecyclerView rcvList;

    @NonNull
    public final SwipeRefreshLayout swRefresh;

    /**
     * All lookups happen once here, so later code holds these references and never searches the
     * tree again.
     */
    private ActivityServerListBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        adView = rootView.findViewById(R.id.adView);
        btnBack = rootView.findViewById(R.id.btnBack);
        edtSearch = rootView.findViewById(R.id.edtSearch);
        layoutSearch = rootView.findViewById(R.id.layoutSearch);
        rcvList = rootView.findViewById(R.id.rcvList);
        swRefresh = rootView.findViewById(R.id.swRefresh);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityServerListBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is passed, so the root only gets LayoutParams when it is later attached; the
        // root must be a LinearLayout for the cast to succeed.
        return new ActivityServerListBinding((LinearLayout) inflater.inflate(R.layout.activity_server_list, null, false));
    }
}
