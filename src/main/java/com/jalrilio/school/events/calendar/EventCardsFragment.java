/*
 * Shows one day's events as a vertical list of cards under a date header. The host creates it with
 * newInstance and setDate, Android inflates the container, and onViewCreated then adds one card
 * per event in list order. Each card shows the event's icon, title and guest and repeat
 * indicators. A tap on a card asks the host, which must implement EventSource, to delete that
 * event.
 */
package com.jalrilio.school.events.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalrilio.school.AppUtils;
import com.jalrilio.school.IconResolver;
import com.jalrilio.school.R;
import com.jalrilio.school.ThemeColors;
import com.jalrilio.school.events.EventDates;
import com.jalrilio.school.events.EventSource;
import com.jalrilio.school.events.model.CalendarEvent;

import java.util.ArrayList;

public class EventCardsFragment extends Fragment {

    private ArrayList<CalendarEvent> events = new ArrayList<>();
    private int selectedIndex = 0;
    private Resources resources;
    private ThemeColors colors;
    private EventSource callback;
    private long date;
    private LinearLayout container;
    private IconResolver icons;

    /**
     * The list is held as passed; card i always reads events.get(i), both when bound and when
     * tapped.
     */
    static EventCardsFragment newInstance(ArrayList<CalendarEvent> events) {
        EventCardsFragment f = new EventCardsFragment();
        f.events = events;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle b) {
        return inflater.inflate(R.layout.fragment_event_cards_container, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context ctx = requireContext();
        resources = AppUtils.getLocalizedResources(ctx);
        colors = new ThemeColors(ctx);
        icons = new IconResolver(resources);
        container = view.findViewById(R.id.container);

        TextView header = view.findViewById(R.id.header);
        header.setText(EventDates.dateLabel(ctx, resources, date));
        header.setTextSize(AppUtils.getTextSizeSetting(ctx, 11));
        header.setTextColor(colors.getDialogTextColor());

        // Cards are added in list order, so child i of the container matches events.get(i).
        for (int i = 0; i < events.size(); i++) {
            addCard(i);
        }
    }

    /**
     * The card is added to the container before bindCard runs, because bindCard finds it again
     * through container.getChildAt(index); this lines up only while cards go into an empty
     * container in index order.
     */
    private void addCard(int index) {
        Context ctx = requireContext();
        View card = getLayoutInflater().inflate(R.layout.fragment_event_card, null);
        TextView tv = card.findViewById(R.id.header_text);
        tv.setTextSize(AppUtils.getTextSizeSetting(ctx, 10));
        tv.setTextColor(colors.getTextColor());
        card.findViewById(R.id.click_layout).setOnClickListener(v -> onCardClick(index, v));
        container.addView(card);
        // The first card has no separator above it.
        if (index == 0) card.findViewById(R.id.separator).setVisibility(View.GONE);
        bindCard(index);
    }

    public void onCardClick(int index, View v) {
        // The index was captured when the card was added, so the list must not be reordered or
        // shortened while the cards are on screen.
        callback.deleteEvent(events.get(index));
    }

    private void bindCard(int index) {
        View card = container.getChildAt(index);
        CalendarEvent event = events.get(index);
        ((ImageView) card.findViewById(R.id.icon)).setImageResource(icons.getIconRes(event.getNotes()));
        ((TextView) card.findViewById(R.id.header_text)).setText(event.getTitle());
        ImageView notif = card.findViewById(R.id.notification_indicator);
        ImageView repeat = card.findViewById(R.id.repeating_indicator);
        // The notification indicator is shown only when the event has at least one guest.
        if (event.getGuests().size() == 0) notif.setVisibility(View.GONE);
        else notif.setVisibility(View.VISIBLE);
        // The repeat indicator is hidden when the reminder's param is 1 or its frequency is 0; for
        // example, a frequency of 1 with param 5 shows it.
        if (event.getReminder().getParam() == 1 || event.getReminder().getFrequency() == 0) {
            repeat.setVisibility(View.GONE);
        } else repeat.setVisibility(View.VISIBLE);
    }

    public void setDate(long date) {
        this.date = date;
    }

    @Override
    public void onAttach(Context context) {
        // The host Context must implement EventSource; any other host throws ClassCastException
        // here, before the fragment is attached.
        callback = (EventSource) context;
        super.onAttach(context);
    }

    void setSelectedIndex(int i) {
        selectedIndex = i;
    }
}
