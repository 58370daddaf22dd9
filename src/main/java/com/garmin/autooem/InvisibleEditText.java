package com.garmin.autooem;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * EditText that serves as the soft keyboard's input target and passes typed text to the native
 * library through OSNative. onCreateInputConnection wraps the IME connection in
 * NativeInputConnection and keeps it, and sendTextToNative reads the current text through that
 * kept wrapper. showKeyboard and hideKeyboard drive the InputMethodManager for this view.
 */
public class InvisibleEditText extends EditText implements TextWatcher {
    private NativeInputConnection inputConnection;

    public InvisibleEditText(Context context) {
        super(context);
    }

    public InvisibleEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InvisibleEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * SHOW_FORCED keeps the keyboard up; a keyboard already shown stays shown.
     */
    public final void showKeyboard() {
        InputMethodManager imm = getInputMethodManager();
        if (imm != null) {
            imm.showSoftInput(this, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Flag 0 puts no condition on hiding, so a keyboard shown with SHOW_FORCED is hidden too.
     */
    public final void hideKeyboard() {
        InputMethodManager imm = getInputMethodManager();
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    /**
     * Needs onCreateInputConnection to have run first; before an IME connects, inputConnection is
     * null and this call throws.
     */
    public final void sendTextToNative() {
        // Get the current text from the IME through the wrapped input connection
        ExtractedTextRequest extTxtRqst = new ExtractedTextRequest();
        extTxtRqst.token = 0;
        extTxtRqst.flags = InputConnection.GET_TEXT_WITH_STYLES;
        // These are hints only, so the editor may return more or fewer than 10 lines or 500
        // characters.
        extTxtRqst.hintMaxLines = 10;
        extTxtRqst.hintMaxChars = 500;
        ExtractedText extractedText = inputConnection.getExtractedText(extTxtRqst, InputConnection.GET_EXTRACTED_TEXT_MONITOR);

        // An empty field sends nothing, and the text is left in place, unlike the wrapper's
        // commitText, which clears it.
        if (extractedText != null && extractedText.text.toString().length() > 0)  {
            // Send the text back to the Navigation library.
            OSNative.sendInputToNative(extractedText.text.toString(), 0, 0);
        }

    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection ic = super.onCreateInputConnection(outAttrs);
        // Each new IME connection replaces the kept wrapper, so sendTextToNative uses the latest
        // one.
        inputConnection = new NativeInputConnection(ic, this);
        return inputConnection;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {}
}
