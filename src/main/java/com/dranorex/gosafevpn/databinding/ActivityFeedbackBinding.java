/*
 * Binds the activity_feedback layout. inflate builds it with no parent, and the constructor
 * resolves the back and send buttons and the content and email fields once by id.
 */
package com.dranorex.gosafevpn.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.dranorex.gosafevpn.R;

/**
 * View binding of layout activity_feedback.
 */
public final class ActivityFeedbackBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button btnBack;

    @NonNull
    public final Button btnSend;

    @NonNull
    public final EditText edtContent;

    @NonNull
    public final EditText edtEmail;

    private ActivityFeedbackBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        btnBack = rootView.findViewById(R.id.btnBack);
        btnSend = rootView.findViewById(R.id.btnSend);
        edtContent = rootView.findViewById(R.id.edtContent);
        edtEmail = rootView.findViewById(R.id.edtEmail);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent no LayoutParams are created for the root, so whatever later adds the
        // root supplies them; the root must be a LinearLayout for the cast to succeed.
        return new ActivityFeedbackBinding((LinearLayout) inflater.inflate(R.layout.activity_feedback, null, false));
    }
}
