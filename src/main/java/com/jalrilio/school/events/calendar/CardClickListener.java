/*
 * Routes a click on a card view to the fragment's onCardClick, with the card index fixed when the
 * listener was made.
 */
package com.jalrilio.school.events.calendar;

import android.view.View;

public final class CardClickListener implements View.OnClickListener {
    private final EventCardsFragment controller;
    /**
     * Set once in the constructor and passed unchanged on every click.
     */
    private final int index;

    public CardClickListener(final EventCardsFragment eventCardsFragment, final int n) {
        this.controller = eventCardsFragment;
        this.index = n;
    }

    @Override
    public final void onClick(View view) {
        this.controller.onCardClick(this.index, view);
    }
}
