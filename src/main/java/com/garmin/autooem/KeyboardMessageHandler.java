package com.garmin.autooem;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class KeyboardMessageHandler extends Handler
{
    KeyboardMessageHandler(Looper l)
    {
        super(l);
    }

    @Override
    public final void handleMessage(Message msg)
    {
        // message data holds a boolean telling whether the keyboard
        // should be displayed
        Bundle data = msg.getData();
        
        switch (msg.what)
        {
            // Message 1001 shows or hides the keyboard. The field is cleared in both cases, and a
            // missing flag means hide.
            case 1001:
            {
                if (NaviActivity.mKbInputText != null & data != null)
                {
                    boolean displayKeyboard = data.getBoolean("data_display_keyboard", false);
                    // Cleanup
                    NaviActivity.mKbInputText.clearComposingText();
                    NaviActivity.mKbInputText.setText("");
                    if(displayKeyboard)
                    {
                        // Shown the keyboard associated with the edit field
                        NaviActivity.mKbInputText.showKeyboard();
                    }
                    else
                    {
                        // Hide the keyboard associated with the edit field
                        NaviActivity.mKbInputText.hideKeyboard();
                    }
                }
                break;
            }
        }
        // Every message also reaches the base handler, whatever its case.
        super.handleMessage(msg);
    }
}
