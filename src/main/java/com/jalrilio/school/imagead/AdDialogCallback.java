package com.jalrilio.school.imagead;

/**
 * Interface for ImageAd dialog callback
 */
public interface AdDialogCallback {
    /**
     * Called when the download button is pressed, before the dialog is cancelled.
     */
    void onDownloadRequested();
    /**
     * Called from both the cancel and the dismiss listener of the dialog.
     */
    void onDismissed();
}
