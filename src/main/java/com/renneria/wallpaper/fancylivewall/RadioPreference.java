/*
 * A preference drawn from the radio_preference layout whose radio buttons act as one group across
 * all instances, through the static selectedKey and selectedButton. getView checks the button of
 * the instance whose key equals selectedKey. A user check unchecks the previous button, records
 * the new one, then calls onSelected and the change listeners. Subclasses hook in through init,
 * run from the constructor, and through onSelected.
 */
package com.renneria.wallpaper.fancylivewall;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

public class RadioPreference extends Preference
    implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    private final static String logTag = RadioPreference.class.getSimpleName();

    private boolean selectable;
    /**
     * Static, so shared by every RadioPreference in the process; this is what lets checking one
     * instance clear the others.
     */
    private static String selectedKey;
    private static CompoundButton selectedButton;

    public RadioPreference(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        selectable = true;
        updatingChecked = false;
        // init runs during construction, before subclass field initializers, so overrides must not
        // rely on values those initializers set.
        init();
    }

    public static CompoundButton getSelectedButton()
    {
        return selectedButton;
    }

    protected void init()
    {
        setLayoutResource(R.layout.radio_preference);
    }

    protected void onSelected()
    {
    }

    @Override
    public View getView(final View convertView, final ViewGroup parent)
    {
        final View view = super.getView(convertView, parent);
        final RadioButton radioButton = (RadioButton)view.findViewById(android.R.attr.label);

        if (selectable)
        {
            radioButton.setOnCheckedChangeListener(this);
            // The checked state is recomputed from selectedKey on each bind, since list rows are
            // reused and redrawn.
            final boolean isSelected = getKey().equals(selectedKey);

            if (isSelected)
            {
                // Remembered so that a later check on another preference can uncheck this button.
                selectedButton = radioButton;
            }
            // Check the button without reacting to the change.
            updatingChecked = true;
            radioButton.setChecked(isSelected);
            updatingChecked = false;
        }
        else
            radioButton.setVisibility(View.GONE);

        // Clicks on the row part with id android.R.attr.theme go to this preference's onClick.
        view.findViewById(android.R.attr.theme).setOnClickListener(this);
        return view;
    }

    /**
     * True while getView sets the checked state itself, so onCheckedChanged ignores those
     * programmatic changes.
     */
    private boolean updatingChecked;

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
    {
        if (updatingChecked)
            return;

        if (isChecked)
        {
            // Unchecking the old button re-enters onCheckedChanged with isChecked false, which
            // clears both statics; the lines below then set them to the new button and key.
            if (selectedButton != null)
                selectedButton.setChecked(false);

            selectedButton = buttonView;
            selectedKey = getKey();
            onSelected();
            callChangeListener(selectedKey);
        }
        else
        {
            // Reached when a button is unchecked, including by the step above.
            selectedButton = null;
            selectedKey = null;
        }
    }

    @Override
    public void onClick(final View view)
    {
        if (view != null)
        {
            final int viewId = view.getId();

            if (android.R.attr.theme == viewId && getContext() != null)
            {
                final String logStr = "Clicked: key " + getKey();
            }
        }
    }

    /**
     * Sets whether the RadioButton for this RadioPreference should be shown.
     * @param selectable true to show the RadioButton.
     */
    @Override
    public void setSelectable(final boolean selectable)
    {
        // Read only in getView, so a change shows when the row is next bound; the base class
        // setSelectable is not called.
        this.selectable = selectable;
    }
}
