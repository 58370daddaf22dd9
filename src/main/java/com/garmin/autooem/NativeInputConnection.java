/*
 * Wraps the IME input connection of an EditText so that committed or finished text goes straight
 * to the native library, and the field is then emptied. Both overrides read the whole field
 * through getExtractedText, send it with OSNative.sendInputToNative when it is non-empty, and
 * clear the EditText.
 */
package com.garmin.autooem;

import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

final class NativeInputConnection extends InputConnectionWrapper
{
    private EditText editText;

    public NativeInputConnection(InputConnection target, EditText editText)
    {
        // true makes the wrapper mutable, so its target can later be replaced through setTarget.
        super(target, true);
        this.editText = editText;
    }

    @Override
    public final boolean commitText(CharSequence text, int newCursorPosition)
    {
        // The text is committed first so the extracted text already includes it; typing a then b
        // sends a, then b, because each send clears the field.
        boolean retVal = super.commitText(text, newCursorPosition);
        ExtractedTextRequest extTxtRqst = new ExtractedTextRequest();
        extTxtRqst.token = 0;
        extTxtRqst.flags = InputConnection.GET_TEXT_WITH_STYLES;
        extTxtRqst.hintMaxLines = 10;
        extTxtRqst.hintMaxChars = 500;
        ExtractedText extractedText = getExtractedText(extTxtRqst, InputConnection.GET_EXTRACTED_TEXT_MONITOR);

        if (extractedText != null && extractedText.text.toString().length() > 0)
        {
            OSNative.sendInputToNative(extractedText.text.toString(), 0, 0);
            // Clear the text from the field as it has been sent to the keyboard.
            editText.setText("");
        }
        
        return retVal;
    }

    @Override
    public final boolean finishComposingText()
    {
        ExtractedTextRequest extTxtRqst = new ExtractedTextRequest();
        extTxtRqst.token = 0;
        extTxtRqst.flags = InputConnection.GET_TEXT_WITH_STYLES;
        extTxtRqst.hintMaxLines = 10;
        extTxtRqst.hintMaxChars = 500;
        ExtractedText extractedText = getExtractedText(extTxtRqst, InputConnection.GET_EXTRACTED_TEXT_MONITOR);

        if (extractedText != null && extractedText.text.toString().length() > 0)
        {
            OSNative.sendInputToNative(extractedText.text.toString(), 0, 0);
            // Clear the text from the field as it has been sent to the keyboard.
            editText.setText("");
        }
        
        // The send and the clear both happen before the composing text is finished, so the
        // underlying call sees an emptied field.
        return super.finishComposingText();
    }
}
