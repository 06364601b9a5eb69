// Stand-in for the CMS ad and consent SDK, which is not served here (see README.md).
package com.cms.customComponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** Stand-in for the CMS SDK's text view: a plain TextView. */
public class CMSAutoResizeTextView extends TextView {

    public CMSAutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
