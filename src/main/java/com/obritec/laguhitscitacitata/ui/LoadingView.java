/*
 * Switches the overlay between three states by visibility alone: loading bar, error text, or
 * nothing. Each show method sets both children, so the states can follow one another in any order.
 */
package com.obritec.laguhitscitacitata.ui;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;

/**
 * The layer over a song list that shows either the loading bar or an error text.
 */
public class LoadingView
{
    private RelativeLayout layout;
    private AVLoadingIndicatorView loadingBar;
    private TextView textInfo;

    public LoadingView(Context context, RelativeLayout layout, AVLoadingIndicatorView loadingBar, TextView textInfo)
    {
        this.layout = layout;
        this.loadingBar = loadingBar;
        this.textInfo = textInfo;
    }

    public void showLoading()
    {
        layout.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
        textInfo.setVisibility(View.GONE);
    }

    public void hide()
    {
        // Only the container is hidden; its children keep their visibility until the next
        // showLoading or showError resets it.
        layout.setVisibility(View.GONE);
    }

    public void showError(String text)
    {
        layout.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
        textInfo.setText(text);
        textInfo.setVisibility(View.VISIBLE);
    }
}
