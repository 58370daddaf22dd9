package com.garmin.autooem;

/**
 * Native methods implemented by the navigation library.
 * 
 */
public class OSNative {
    /**
     * Method to send input text to the native library.
     * 
     * @param text
     *            String containing the text to send
     * @param cmd
     *            Integer containing the command to process
     * @param actionId
     *            Editor action id, 0 when plain text is sent
     */
    static native void sendInputToNative(String text, int cmd, int actionId);

    /**
     * Method to determine if the keyboard page is on the top of the
     * application.
     * 
     * @return boolean if it is on top then true otherwise false.
     */
    static native boolean isKeyboardPageOnTop();
}
