package com.jalrilio.school.initTime;

/**
 * Implemented by InitTime, which InitTimeWizard also receives as its TimeSetupListener: a
 * completed setup generates the times from the saved settings, a skipped one shows the hints.
 */
public interface InitTimeListener extends TimeSetupListener {
    void generateTimes();

    void showHints();

    @Override
    default void onComplete() {
        generateTimes();
    }

    @Override
    default void onCancel() {
        showHints();
    }
}
