package app.dialog2;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Content of a bottom sheet offering up to three actions. The first two buttons call the first
 * two listener methods and the third one onCancel; closing the sheet is left to the listener.
 */
public final class ConfirmDialog extends LinearLayout {

    public interface Listener {
        void onCacheOverlay();
        void onTraySelected();
        void onCancel();
    }

    public final Button firstButton;
    public final Button secondButton;
    public final Button cancelButton;

    public ConfirmDialog( Context context ) {
        super( context );
        setOrientation( VERTICAL );
        firstButton = new Button( context );
        secondButton = new Button( context );
        cancelButton = new Button( context );
        addView( firstButton );
        addView( secondButton );
        addView( cancelButton );
    }

    /**
     * Sets the button labels and routes their clicks to listener.
     */
    public final void setup( String first, String second, String cancel, final Listener listener ) {
        firstButton.setText( first );
        secondButton.setText( second );
        cancelButton.setText( cancel );
        firstButton.setOnClickListener( v -> listener.onCacheOverlay() );
        secondButton.setOnClickListener( v -> listener.onTraySelected() );
        cancelButton.setOnClickListener( v -> listener.onCancel() );
    }
}
