// Stand-in for the loading-indicator view library (not served here): a solid dot in the
// indicator's colour that shows and hides.
package com.wang.avi

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class AVLoadingIndicatorView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setIndicatorColor(color: Int) {
        paint.color = color
        invalidate()
    }

    fun hide() {
        visibility = GONE
    }

    fun smoothToShow() {
        // Switches visibility at once, with no fade as in the library.
        visibility = VISIBLE
    }

    fun smoothToHide() {
        visibility = GONE
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawCircle(width / 2f, height / 2f, minOf(width, height) / 2f, paint)
    }
}
