// Stand-in for the AVLoadingIndicatorView library, which no registry here serves. The layout
// inflates it as the loading bar and shows or hides it; it draws no animation.
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View
{
    public AVLoadingIndicatorView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
