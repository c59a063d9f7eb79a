// Stand-in for org.angmarch.views.LongNiceSpinner (NiceSpinner library, served by no registry
// here): the drop-down of a matching row, inflated from XML; it works as NiceSpinner does.
package org.angmarch.views;

import android.content.Context;
import android.util.AttributeSet;

public class LongNiceSpinner extends NiceSpinner {

    public LongNiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
