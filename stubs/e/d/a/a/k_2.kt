// Stand-in for an obfuscated dialog-builder library (not served here): k_2 builds a real dialog
// with a title, a message and buttons and shows it as a bottom sheet; a button runs its listener.
package e.d.a.a

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog

enum class o_2 { BOTTOM_SHEET }

enum class n_2 { POSITIVE }

enum class l_2 { END }

class k_2(private val context: Context) {
    private val dialog = BottomSheetDialog(context)
    private val layout = LinearLayout(context)
    private val title = TextView(context)
    private val message = TextView(context)

    init {
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(48, 48, 48, 48)
        title.textSize = 18f
        layout.addView(title)
        layout.addView(message)
    }

    fun c(style: o_2) = this

    fun e(text: CharSequence) = apply { title.text = text }

    fun d(text: CharSequence) = apply { message.text = text }

    fun a(text: CharSequence, icon: Int, color: Int, type: n_2, alignment: l_2,
          listener: DialogInterface.OnClickListener) = apply {
        val button = Button(context)
        button.text = text
        button.setOnClickListener { listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE) }
        layout.addView(button, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.END })
    }

    fun f(): BottomSheetDialog {
        dialog.setContentView(layout)
        dialog.show()
        return dialog
    }
}
