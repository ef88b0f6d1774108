package com.renneria.wallpaper.fancylivewall;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * A dialog preference whose title, message and button texts all come from its XML attributes.
 */
public class PopupPreference extends DialogPreference
{
    //*** Variables

    /** For holding the title string for this preference. */
    private String title;

    /** For holding the message string for this preference. */
    private String message;

    /** For holding the title string for this preference's positive button. */
    private String positiveText;

    /** For holding the title string for this preference's negative button. */
    private String negativeText;


    //*** Methods

    // Constructor
    public PopupPreference(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        // Indices 0 to 3 follow the order of AttributeIds.attrs: title, message, positive text,
        // negative text. Reordering that array swaps the texts.
        final TypedArray attributes = context.obtainStyledAttributes(attrs, AttributeIds.attrs);

        // Get the XML message and other stuff.
        title = attributes.getString(0);
        message = attributes.getString(1);
        positiveText = attributes.getString(2);
        negativeText = attributes.getString(3);
        attributes.recycle();

        // Set the dialog title and message.
        setDialogTitle(title);
        setDialogMessage(message);

        // If a positive/negative button title string was found, set the text appropriately.
        if ((positiveText != null) && (positiveText.length() > 0))
            setPositiveButtonText(positiveText);
        else
            setPositiveButtonText(null);

        // A null or empty text sets the button text to null, which leaves that button off the
        // dialog.
        if ((negativeText != null) && (negativeText.length() > 0))
            setNegativeButtonText(negativeText);
        else
            setNegativeButtonText(null);
    }
}
