// Stand-in for com.multispinner.MultiSelectSpinner (a multi-select Spinner widget library no registry
// serves). The app uses it only as a type and implements its OnMultipleItemsSelectedListener; this is a
// plain Spinner with that interface.
package com.multispinner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import java.util.List;

public class MultiSelectSpinner extends Spinner {
    public interface OnMultipleItemsSelectedListener {
        void selectedIndices(List<Integer> indices);

        void selectedStrings(List<String> strings);
    }

    public MultiSelectSpinner(Context context) {
        super(context);
    }

    public MultiSelectSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
