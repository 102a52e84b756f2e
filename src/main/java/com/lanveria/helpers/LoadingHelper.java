/*
 * Shows a loading overlay whose progress bar fills over a fixed three-second countdown, then hides
 * the overlay when the countdown ends. The constructor starts the timer, and hideLoading ends the
 * display, whether the timer calls it or a caller does.
 */
package com.lanveria.helpers;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class LoadingHelper {

    RelativeLayout loadingContainerR;
    public ProgressBar progressBar;
    int pStatus = 0;
    /**
     * Milliseconds; it also becomes the bar's max, so progress reads as elapsed milliseconds.
     */
    int loadingDuration = 3000;
    int loadingTick = 20;

    CountDownTimer loadingTimer;

    public LoadingHelper(RelativeLayout loadingContainerR, ProgressBar progressBar) {
        this.loadingContainerR = loadingContainerR;
        this.progressBar = progressBar;

        // If either view is null, no timer starts and clicks are not blocked.
        if(this.progressBar != null && loadingContainerR != null) {
            this.progressBar.setMax(loadingDuration);
            // Swallow clicks so the views under the loading overlay can't be touched
            loadingContainerR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {}
            });

            loadingTimer = new CountDownTimer(loadingDuration, loadingTick){
                @Override
                public void onTick(long millisUntilFinished) {
                    // For example, after 10 ticks pStatus is 200 of 3000.
                    pStatus += loadingTick;
                    if(pStatus <= loadingDuration && LoadingHelper.this.progressBar != null)
                        LoadingHelper.this.progressBar.setProgress(pStatus);
                }

                @Override
                public void onFinish() {
                    // The last tick may not reach the max, so hideLoading fills the bar.
                    hideLoading();
                }
            };
            loadingTimer.start();
        }
    }

    public void hideLoading() {
        if (progressBar != null) {
            progressBar.setProgress(progressBar.getMax());
        }

        if(loadingContainerR != null) {
            // Removing the listener lets clicks reach the views below again.
            loadingContainerR.setOnClickListener(null);
            loadingContainerR.setVisibility(View.GONE);
        }
    }
}
