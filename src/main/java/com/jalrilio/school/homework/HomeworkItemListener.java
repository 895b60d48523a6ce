/*
 * Callbacks for a homework row's tap and long press, each given the row's entry and its overlay
 * fader.
 */
package com.jalrilio.school.homework;

import android.view.View;

import com.jalrilio.school.ui.ViewFader;

interface HomeworkItemListener {
    void onItemClick(View view, HomeworkEntry item, ViewFader fader);
    void onItemLongClick(ViewFader fader, HomeworkEntry item);
}
