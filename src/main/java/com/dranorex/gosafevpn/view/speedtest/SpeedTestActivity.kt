/*
 * Downloads the whole body of one URL on the IO scheduler, times the download with System.nanoTime
 * and shows the rate on the main thread. A response that is not successful, or any network error,
 * shows the failure text instead.
 */
package com.dranorex.gosafevpn.view.speedtest

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.dranorex.gosafevpn.R

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.IOException

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Measures the download speed of the connection from the URL that the speed_test_url setting
 * names.
 */
class SpeedTestActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_speed_test)
        val txtSpeed = findViewById<TextView>(R.id.txtSpeed)
        val request = Request.Builder().url(getString(R.string.speed_test_url)).build()
        // Worked example: 5,000,000 bytes in 2 s is 40,000,000 bits divided by 2 s, which is
        // 20,000,000 bit/s, divided by 1e6 for 20.00 Mbps.
        Observable.fromCallable {
            // The timer starts before the call is made, so connection setup and waiting for
            // headers count against the measured speed.
            val start = System.nanoTime()
            val bytes = OkHttpClient().newCall(request).execute().use {
                if (!it.isSuccessful) throw IOException("HTTP " + it.code())
                // The body is read fully into memory to get its byte count; use closes the
                // response whether or not the read throws.
                it.body()!!.bytes().size
            }
            // Megabits per second.
            bytes * 8 / ((System.nanoTime() - start) / 1e9) / 1e6
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ txtSpeed.text = String.format("%.2f Mbps", it) },
                        { txtSpeed.text = "Speed test failed" })
    }
}
