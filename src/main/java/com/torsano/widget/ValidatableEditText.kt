/*
 * Compound input field that pairs an EditText with a clear button, error text, an error border and
 * a progress bar, configured from styled attributes. While it is attached to a window and has a
 * Validator, the current text and each later text change go to the validator's checker, and only
 * the newest check's result is applied. That result sets the error and pushes validity into a
 * subject, which callers read through observeValidationCompleted. Any edit first marks the field
 * invalid and clears the error until a new result arrives. The text and the validity flag are
 * saved and restored with the view state.
 */
package com.torsano.widget

import android.content.Context
import android.databinding.DataBindingUtil
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.support.constraint.ConstraintLayout
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import com.torsano.android.R
import com.torsano.base.RxHelpers
import com.torsano.base.thread.AppSchedulers
import com.torsano.databinding.ValidatableEditTextBinding
import com.torsano.res.AttrRes
import io.reactivex.Observable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.internal.disposables.SequentialDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class ValidatableEditText : ConstraintLayout {
    private lateinit var binding: ValidatableEditTextBinding
    private lateinit var editText: EditText
    private lateinit var errorText: TextView
    private lateinit var border: View
    private lateinit var clearButton: View
    private lateinit var progress: ProgressBar

    /**
     * Changing the validator restarts validation at once only when the view is attached; otherwise
     * onAttachedToWindow starts it.
     */
    var validator: Validator? = null
        set(value) {
            if (field != value) {
                field = value
                if (isAttachedToWindow) {
                    validate()
                }
            }
        }

    var text: CharSequence
        get() = editText.text
        set(value) {
            editText.setText(value)
            // Keeps the cursor at the end of the new text.
            editText.setSelection(editText.text.length)
        }

    /**
     * Starts false and is reset to false by every edit and every non-empty error. It holds true
     * only after a valid result or a restored true flag.
     */
    private val validationCompleted: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    constructor(context: Context) : super(context) {
        applyAttributes(null)
    }

    constructor(context: Context, attributeSet: AttributeSet?) :
            super(context, attributeSet) {
        applyAttributes(attributeSet)
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) :
            super(context, attributeSet, defStyleAttr) {
        applyAttributes(attributeSet)
    }

    private fun applyAttributes(attributeSet: AttributeSet?) {
        bindViews()
        // The indices below are positions in AttrRes.Attrs.ValidatableEditText: 0 hint, 1 max
        // length, 2 input type, 3 character set, 4 lowercase flag, 5 progress tint.
        val attrs = context.obtainStyledAttributes(attributeSet, AttrRes.Attrs.ValidatableEditText)
        val lowercase = attrs.getBoolean(4, false)
        val chars = attrs.getString(3)
        val progressTint = attrs.getInteger(5, 0)
        // hasValue tells an unset tint apart from a tint of 0. API 21 and later tint the drawable
        // directly, while earlier levels use a multiply colour filter.
        if (!attrs.hasValue(5)) {
            // No tint configured; the drawable keeps its own colour.
        } else if (Build.VERSION.SDK_INT >= 21) {
            progress.indeterminateDrawable.setTint(progressTint)
        } else {
            progress.indeterminateDrawable.setColorFilter(progressTint, PorterDuff.Mode.MULTIPLY)
        }
        editText.hint = attrs.getText(0)
        editText.inputType = attrs.getInt(
                2,
                EditorInfo.TYPE_CLASS_TEXT
        )
        // The EditText applies filters in list order, each one receiving the previous filter's
        // output, so length is limited before characters are removed and lowercased.
        val filters = ArrayList<InputFilter>()
        val maxLength = attrs.getInt(1, -1)
        if (maxLength != -1) {
            filters.add(InputFilter.LengthFilter(maxLength))
        }
        attrs.recycle()
        chars?.let { filters.add(CharBlacklistFilter(it)) }
        if (lowercase) {
            filters.add(LowercaseFilter())
        }
        // Assigning filters replaces any existing ones, so filters set by the layout survive only
        // when no attribute asks for one.
        if (filters.isNotEmpty()) {
            editText.filters = filters.toTypedArray()
        }
        // Clearing fires the text watcher, which hides this button again. Focus and the soft
        // keyboard are then returned to the field.
        clearButton.setOnClickListener {
            editText.setText("")
            editText.requestFocus()
            val imm = binding.editText.context.getSystemService(
                    Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(binding.editText, InputMethodManager.SHOW_IMPLICIT)
        }
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Hides the clear button when the text is empty, marks the field invalid and
                // clears the error until the next validation result.
                clearButton.visibility = if (s.isEmpty()) View.GONE else View.VISIBLE
                validationCompleted.onNext(false)
                setError(null)
            }
        })
    }

    /**
     * Turns the mutable editor text into an immutable String before it reaches the checker.
     */
    private object ToTextFunction : Function<CharSequence, String> {
        override fun apply(input: CharSequence): String {
            return input.toString()
        }
    }

    /**
     * Logs at debug level, both for failed checks and for errors reaching the outer subscription.
     */
    private object LogErrorAction : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            Log.d("vet", "error", error)
        }
    }

    private fun bindViews() {
        binding = DataBindingUtil.inflate(
                LayoutInflater.from(context),
                R.layout.layout_validatable_edit_text,
                this,
                true)
        editText = binding.editText
        errorText = binding.errorText
        clearButton = binding.clearButton
        border = binding.border
        progress = binding.progressBar
    }

    private fun validate() {
        // Any running validation is dropped first, so a null validator leaves none active.
        disposables.update(null)
        val v = validator?: return
        val textChanges = RxHelpers.textChanges(editText)
                .map(ToTextFunction)
        // Emitting the current text first makes validation run without waiting for an edit.
        // switchMap disposes a check that is still running when newer text arrives.
        val observable = Observable.merge(Observable.just(text.toString()), textChanges)
                .switchMap { s: String ->
                    val progressVisibleSignal = PublishSubject.create<Int>()
                    // The checker may emit on this subject to show the progress bar on the main
                    // thread. The doFinally below ends this subscription when the check finishes
                    // or is disposed.
                    val progressVisibleSubscription = progressVisibleSignal
                            .observeOn(AppSchedulers.mainThreadScheduler)
                            .subscribe(Consumer<Int> { _ -> progress.visibility = View.VISIBLE })
                    v.checker(context, s, progressVisibleSignal).doFinally(Action {
                        if (!progressVisibleSubscription.isDisposed) progressVisibleSubscription.dispose()
                    }).toObservable().observeOn(AppSchedulers.mainThreadScheduler)
                            .doOnError(Consumer<Throwable> { e ->
                                LogErrorAction.accept(e)
                                // A failed check is logged, hides the progress bar and is replaced
                                // by an empty stream, so the outer stream keeps running and later
                                // edits are still checked.
                                progress.visibility = View.GONE
                            })
                            .onErrorResumeNext(Observable.empty<ValidationResult>())
                }
                .subscribe(Consumer<ValidationResult> { result ->
                    Log.v("vet", "message = ${result.message} valid = ${result.isValid}")
                    // A non-empty message makes setError push false before isValid is pushed, so a
                    // valid result that carries a message still ends at true.
                    progress.visibility = View.GONE
                    setError(result.message)
                    validationCompleted.onNext(result.isValid)
                }, LogErrorAction)
        disposables.update(observable)
    }

    /**
     * Attach and detach bound the validation subscription to the window.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        validate()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        disposables.update(null)
    }

    fun setError(message: CharSequence?) {
        // Null and empty messages both hide the error text and the border.
        if (message == null || message.isEmpty()) {
            errorText.text = ""
            errorText.visibility = View.GONE
            border.visibility = View.GONE
        } else {
            errorText.text = message
            errorText.visibility = View.VISIBLE
            border.visibility = View.VISIBLE
            // An error shown by any caller marks the field invalid.
            validationCompleted.onNext(false)
        }
    }

    /**
     * Equal consecutive values are suppressed, and a new subscriber first receives the current
     * value.
     */
    fun observeValidationCompleted(): Observable<Boolean> = validationCompleted.distinctUntilChanged()

    /**
     * Holds at most one validation subscription; update disposes the previous one.
     */
    private val disposables = SequentialDisposable()

    override fun onSaveInstanceState(): Parcelable? {
        val bundle = Bundle()
        bundle.putParcelable(KEY_SUPER_STATE, super.onSaveInstanceState())
        bundle.putCharSequence(KEY_TEXT, editText.text)
        // Never null, because the subject was created with a default value.
        bundle.putBoolean(KEY_VALIDATION_COMPLETED, validationCompleted.value!!)
        return bundle
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        if (state is Bundle) {
            // setText fires the text watcher, which pushes false, so the saved flag has to be
            // pushed after it.
            editText.setText(state.getCharSequence(KEY_TEXT))
            validationCompleted.onNext(state.getBoolean(KEY_VALIDATION_COMPLETED))
            super.onRestoreInstanceState(state.getParcelable(KEY_SUPER_STATE))
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    companion object {
        private const val KEY_SUPER_STATE = "super"
        private const val KEY_TEXT = "text"
        private const val KEY_VALIDATION_COMPLETED = "validation_completed"
    }
}
