/*
 * Shows a feedback form and sends its text to the report endpoint. A click on send checks the
 * fields, then sendFeedback joins them into one LogModel and posts it on an IO thread, with the
 * result handled on the main thread. Success thanks the user and closes the screen, while failure
 * shows a message.
 */
package com.dranorex.gosafevpn.view

import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.dranorex.gosafevpn.databinding.ActivityFeedbackBinding
import com.dranorex.gosafevpn.model.LogModel
import com.dranorex.gosafevpn.network.RestApiV2

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class FeedbackActivity : AppCompatActivity() {
    private lateinit var viewBinding: ActivityFeedbackBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = ActivityFeedbackBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        viewBinding.btnSend.setOnClickListener {
            // Sending goes ahead when at least one field has text, so the other may be blank.
            if (viewBinding.edtEmail.text.length > 0 || viewBinding.edtContent.text.length > 0) {
                sendFeedback()
            } else {
                Toast.makeText(this, "Please enter email and content!", Toast.LENGTH_SHORT).show()
            }
        }
        viewBinding.btnBack.setOnClickListener { finish() }
    }

    fun sendFeedback() {
        val content = viewBinding.edtEmail.text.toString() + "_" + viewBinding.edtContent.text.toString()
        val model = LogModel(content)
        RestApiV2.restAPI.feedback(model)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<LogModel> {
                    Toast.makeText(this, "Thanks for report!", Toast.LENGTH_SHORT).show()
                    // The screen closes only on success. A failed request says so and leaves it
                    // open.
                    finish()
                }, Consumer<Throwable> {
                    Toast.makeText(this, "Report not sent, please try again!", Toast.LENGTH_SHORT).show()
                })
    }
}
