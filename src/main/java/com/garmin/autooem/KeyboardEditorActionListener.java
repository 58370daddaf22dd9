/*
 * Forwards keyboard editor actions to the native library: for the seven listed action ids it sends
 * the field's text, then an empty string carrying the action id.
 */
package com.garmin.autooem;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class KeyboardEditorActionListener implements TextView.OnEditorActionListener
{
    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        boolean retVal = false;
        
        switch (actionId)
        {
            case EditorInfo.IME_ACTION_NONE:
            case EditorInfo.IME_ACTION_GO:
            case EditorInfo.IME_ACTION_SEARCH:
            case EditorInfo.IME_ACTION_SEND:
            case EditorInfo.IME_ACTION_NEXT:
            case EditorInfo.IME_ACTION_DONE:
            case EditorInfo.IME_ACTION_PREVIOUS:
                // Send the text back to the Navigation library.
                NaviActivity.mKbInputText.sendTextToNative();
                OSNative.sendInputToNative("", 0, actionId);
                // Returning true consumes the action; any other id returns false and leaves it to
                // the default handling.
                retVal = true;
                break;
            default:
                break;
        }
        
        return retVal;
    }
}
