/*
 * Callbacks by which the time-setup flow reports that it was cancelled or completed.
 */
package com.jalrilio.school.initTime;

public interface TimeSetupListener {
    void onCancel();

    void onComplete();
}
