/*
 * An edit text that can limit typed characters to a set named in a layout attribute and can clear
 * the keyboard's no-enter-action flag. Every constructor funnels into applyAttributes, which reads
 * both options and installs the character filter.
 */
package com.torsano.widget

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.EditText
import com.torsano.res.AttrRes

class SuperEditText : EditText {

    private var noEnterAction = false

    constructor(context: Context) : super(context) {
        applyAttributes(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyAttributes(attrs)
    }

    fun applyAttributes(attrs: AttributeSet?) {
        val a = context.obtainStyledAttributes(attrs, AttrRes.Attrs.SuperEditText)
        val allowedCharacters = a.getString(0)
        noEnterAction = a.getBoolean(1, false)
        a.recycle()

        val filters = arrayListOf<InputFilter>()
        // A filter is built only when the attribute is present, and it is appended to the existing
        // filters rather than replacing them.
        allowedCharacters?.let { CharWhitelistFilter(it) }?.let { filters.add(it) }

        if (!filters.isEmpty()) {
            setFilters(getFilters() + filters.toTypedArray())
        }
    }

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        val input = super.onCreateInputConnection(outAttrs)
        if (noEnterAction) {
            // The flag is cleared after the superclass has filled outAttrs, so the keyboard may
            // show the editor action in place of a plain enter key.
            outAttrs.imeOptions = outAttrs.imeOptions and EditorInfo.IME_FLAG_NO_ENTER_ACTION.inv()
        }
        return input
    }
}
