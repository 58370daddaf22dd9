/*
 * Presentation that shows the external_display layout on a given secondary Display; the caller
 * picks the display and shows it, and onCreate only sets the content view.
 */
package com.garmin.autooem;

import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;

import com.garmin.hud.indonesia.R;

public final class ExternalDisplayPresentation extends Presentation {
    public ExternalDisplayPresentation(Context context, Display display) {
        super(context, display);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // Be sure to call the super class.
        super.onCreate(savedInstanceState);

        // Inflate the layout.
        setContentView(R.layout.external_display);
    }
}
