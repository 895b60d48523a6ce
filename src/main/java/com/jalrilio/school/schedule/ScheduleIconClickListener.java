package com.jalrilio.school.schedule;

import android.view.View;
import android.widget.ImageView;

import com.jalrilio.school.IconResolver;

/**
 * Opens the icon chooser and updates iconView after a choice. The lock is shared between the
 * waiting thread and chooseIcon.
 */
class ScheduleIconClickListener implements View.OnClickListener {

    final Schedule schedule;

    final Object lock;

    final ImageView iconView;

    final IconResolver iconResolver;

    ScheduleIconClickListener(Schedule schedule, Object lock, ImageView iconView, IconResolver iconResolver) {
        this.schedule = schedule;
        this.lock = lock;
        this.iconView = iconView;
        this.iconResolver = iconResolver;
    }

    @Override
    public void onClick(View v) {
        // waits in the background until the icon has been chosen, then shows it
        new Thread(new ScheduleIconWaiter(this)).start();
        // showIconPicker receives the same lock that the waiter thread blocks on.
        this.schedule.showIconPicker(this.iconResolver, this.lock);
    }
}
