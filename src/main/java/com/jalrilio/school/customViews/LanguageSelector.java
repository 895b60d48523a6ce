/*
 * Inflates a language-picker layout into a host RelativeLayout, themes and sizes its 21 rows, and
 * keeps one radio button checked at a time to record which language code is chosen. The
 * constructor sets colors and text sizes first, then registers the flag sizing, which runs on a
 * later layout pass, and then sets up the selection. The selection step checks the row matching
 * the current locale code before any listener exists. Each checked-change listener clears every
 * button, rechecks its own and writes its code into the shared languageCode field. applyLocale
 * reads that field, stores it in the default SharedPreferences under "locale" and calls
 * Language.clearCache; the listeners call it only when applyImmediately is true, otherwise the
 * host must call it.
 */
package com.jalrilio.school.customViews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.jalrilio.school.AppUtils;
import com.jalrilio.school.Language;
import com.jalrilio.school.R;
import com.jalrilio.school.ThemeColors;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Not a View itself: it owns an inflated view tree added to the host and holds the picked code
 * until applyLocale runs. setApplyImmediately is only read inside the listeners, so calling it
 * after construction still takes effect for the next user pick, and the initial locale check never
 * triggers a save.
 */
public class LanguageSelector {
    /**
     * Must be an Activity: the constructor casts it to Activity to get a layout inflater, so any
     * other Context fails there with ClassCastException. It is also used for theme colors, the
     * text size setting and SharedPreferences.
     */
    private Context context;
    /**
     * The code shown as chosen. initLanguageSelection sets it from the current locale, each
     * listener overwrites it on a user pick, and applyLocale reads it. Until the user picks, it
     * holds the raw locale code, which may be one that no button matches.
     */
    private String languageCode;

    /**
     * The inflated language layout, not the host; every findViewById in this class searches this
     * tree.
     */
    private View rootView;
    /**
     * Off by default, so picks only update languageCode; when true, each pick is saved at once
     * through applyLocale.
     */
    private boolean applyImmediately = false;


    /**
     * The rootView parameter shadows the field of the same name, so the host is touched only by
     * addView; all later lookups go through this.rootView.
     */
    public LanguageSelector(Context context, RelativeLayout rootView){
        this.context = context;

        // Inflating with a null parent means the layout root's own layout_ attributes are not
        // turned into params; addView then gives it the host's default layout params.
        this.rootView = ((Activity) context).getLayoutInflater().inflate(R.layout.fragment_languages, null);
        rootView.addView(this.rootView);

        initColors();
        initTextSizes();
        // Only registers a layout listener; the flags are resized later, once russianText has a
        // measured height.
        resizeFlagImages();
        // Inside this call the current locale's button is checked before the listeners are
        // attached, which is why building the selector never saves anything.
        initLanguageSelection();
    }

    /**
     * Sets every given button to unchecked, including the one whose listener is calling; callers
     * recheck their own button right after. An empty list does nothing. Buttons that are already
     * unchecked fire no listener, since setChecked skips unchanged states.
     */
    private void uncheckAll(ArrayList<RadioButton> buttons){
        for(int i = 0; i < buttons.size(); i++){
            buttons.get(i).setChecked(false);
        }
    }

    /**
     * setSupportButtonTintList is marked restricted in AppCompat, so lint is silenced here. Paints
     * the background and gives all 21 buttons and labels the theme's text color.
     */
    @SuppressLint("RestrictedApi")
    private void initColors(){
        // One ThemeColors instance serves all views here; its text color is used both as the
        // button tint and as the label color.
        ThemeColors themeColors = new ThemeColors(context);
        rootView.setBackgroundColor(themeColors.getBackgroundColor());

        // Varargs inference makes this an AppCompatRadioButton array, so each id must resolve to
        // an AppCompatRadioButton or the add fails with ClassCastException. An id absent from the
        // layout adds null, and the loop below then throws NullPointerException.
        ArrayList<AppCompatRadioButton> buttons = new ArrayList<AppCompatRadioButton>();
        Collections.addAll(buttons, rootView.findViewById(R.id.english),rootView.findViewById(R.id.ukrainian),
                rootView.findViewById(R.id.russian), rootView.findViewById(R.id.arabic),rootView.findViewById(R.id.turkish),
                rootView.findViewById(R.id.spanish),rootView.findViewById(R.id.romanian),rootView.findViewById(R.id.polish),
                rootView.findViewById(R.id.slovak),rootView.findViewById(R.id.portuguese),rootView.findViewById(R.id.italian),
                rootView.findViewById(R.id.greek),rootView.findViewById(R.id.indonesian),rootView.findViewById(R.id.german),
                rootView.findViewById(R.id.french),rootView.findViewById(R.id.dutch),rootView.findViewById(R.id.persian),
                rootView.findViewById(R.id.bulgarian),rootView.findViewById(R.id.czech),rootView.findViewById(R.id.azerbaijan),
                rootView.findViewById(R.id.hebrew));
        for(int i = 0; i < buttons.size(); i++){
            // ColorStateList.valueOf gives one color for every state, so checked and unchecked
            // buttons get the same tint.
            buttons.get(i).setSupportButtonTintList(ColorStateList.valueOf(themeColors.getTextColor()));
        }

        // The same 21 label ids appear in initTextSizes. Adding a language means adding its ids
        // here, there, in resizeFlagImages and in initLanguageSelection.
        ArrayList<TextView> textViews = new ArrayList<TextView>();
        Collections.addAll(textViews, rootView.findViewById(R.id.englishText),rootView.findViewById(R.id.ukrainianText),
                rootView.findViewById(R.id.russianText), rootView.findViewById(R.id.arabicText),rootView.findViewById(R.id.turkishText),
                rootView.findViewById(R.id.spanishText),rootView.findViewById(R.id.romanianText),rootView.findViewById(R.id.polishText),
                rootView.findViewById(R.id.slovakText),rootView.findViewById(R.id.portugueseText),rootView.findViewById(R.id.italianText),
                rootView.findViewById(R.id.greekText),rootView.findViewById(R.id.indonesianText),rootView.findViewById(R.id.germanText),
                rootView.findViewById(R.id.frenchText),rootView.findViewById(R.id.dutchText),rootView.findViewById(R.id.persianText),
                rootView.findViewById(R.id.bulgarianText), rootView.findViewById(R.id.czechText),rootView.findViewById(R.id.azerbaijanText),
                rootView.findViewById(R.id.hebrewText));
        for(int i = 0; i < textViews.size(); i++){
            textViews.get(i).setTextColor(themeColors.getTextColor());
        }
    }

    /**
     * Sizes every flag from the rendered height of one label, russianText, which works because
     * initTextSizes gives all labels the same size. The work is deferred to a global layout
     * listener because the height is 0 until the first measure pass.
     */
    private void resizeFlagImages(){
        // Its view tree observer is the one the listener below registers on and later removes
        // itself from.
        TextView russianText = (TextView) rootView.findViewById(R.id.russianText);

        // Flag ids come in a different order from the label lists; that does not matter, since
        // every image gets the same size.
        ArrayList<View> images = new ArrayList<View>();
        Collections.addAll(images,
                rootView.findViewById(R.id.rusImage), rootView.findViewById(R.id.englishImage), rootView.findViewById(R.id.ukrImage),
                rootView.findViewById(R.id.turkishImage), rootView.findViewById(R.id.spanishImage), rootView.findViewById(R.id.romanianImage),
                rootView.findViewById(R.id.polishImage), rootView.findViewById(R.id.arabicImage), rootView.findViewById(R.id.slovakImage),
                rootView.findViewById(R.id.portugueseImage), rootView.findViewById(R.id.italianImage), rootView.findViewById(R.id.greekImage),
                rootView.findViewById(R.id.indonesianImage), rootView.findViewById(R.id.germanImage), rootView.findViewById(R.id.frenchImage),
                rootView.findViewById(R.id.dutchImage), rootView.findViewById(R.id.persianImage), rootView.findViewById(R.id.bulgarianImage),
                rootView.findViewById(R.id.czechImage), rootView.findViewById(R.id.azerbaijanImage), rootView.findViewById(R.id.hebrewImage));

        // Once the text is laid out, size each flag to a square twice the text height
        russianText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Called after each layout pass of the tree for as long as it stays registered.
            @Override
            public void onGlobalLayout() {
                // Example: if russianText measures 36 px tall, each flag becomes 72 by 72 px.
                int height = russianText.getMeasuredHeight();
                // Layout passes before measurement report 0. Skipping them keeps the listener
                // registered until a real height arrives, so flags are never set to 0 by 0.
                if (height > 0) {
                    for(int i = 0; i < images.size(); i++){
                        // Each image gets its own params object with only width and height, so any
                        // margin, gravity or weight the image had in XML is not carried over.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(height * 2, height * 2);
                        images.get(i).setLayoutParams(layoutParams);
                    }

                    // Removal makes this a one-shot resize. Without it, setLayoutParams requests
                    // another layout, which would fire this listener again after every pass.
                    russianText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * Marks the current locale's row, then wires each button and each row so that a pick updates
     * languageCode. The initial check happens before any setOnCheckedChangeListener call, so it
     * reaches no listener and never calls applyLocale.
     */
    private void initLanguageSelection(){
        // Must not be null: the chain of equals calls below dereferences it.
        languageCode = AppUtils.getLocaleCode(context);

        RadioButton ukrRadioBtn = rootView.findViewById(R.id.ukrainian);
        RadioButton rusRadioBtn = rootView.findViewById(R.id.russian);
        RadioButton engRadioBtn = rootView.findViewById(R.id.english);
        RadioButton arabicRadioBtn = rootView.findViewById(R.id.arabic);
        RadioButton turkishRadioBtn = rootView.findViewById(R.id.turkish);
        RadioButton spanishRadioBtn = rootView.findViewById(R.id.spanish);
        RadioButton romanianRadioBtn = rootView.findViewById(R.id.romanian);
        RadioButton polishRadioBtn = rootView.findViewById(R.id.polish);
        RadioButton slovakRadioBtn = rootView.findViewById(R.id.slovak);
        RadioButton portugueseRadioBtn = rootView.findViewById(R.id.portuguese);
        RadioButton italianRadioBtn = rootView.findViewById(R.id.italian);
        RadioButton greekRadioBtn = rootView.findViewById(R.id.greek);
        RadioButton indonesianRadioBtn = rootView.findViewById(R.id.indonesian);
        RadioButton germanRadioBtn = rootView.findViewById(R.id.german);
        RadioButton frenchRadioBtn = rootView.findViewById(R.id.french);
        RadioButton dutchRadioBtn = rootView.findViewById(R.id.dutch);
        RadioButton persianRadioBtn = rootView.findViewById(R.id.persian);
        RadioButton bulgarianRadioBtn = rootView.findViewById(R.id.bulgarian);
        RadioButton czechRadioBtn = rootView.findViewById(R.id.czech);
        RadioButton azerbaijanRadioBtn = rootView.findViewById(R.id.azerbaijan);
        RadioButton hebrewRadioBtn = rootView.findViewById(R.id.hebrew);

        // Order here is irrelevant: the list only feeds uncheckAll, which clears every entry.
        ArrayList<RadioButton> radioButtons = new ArrayList<RadioButton>();
        // The codes are compared exactly. A value with a region such as "pt-BR", or "he" or "id"
        // where the chain tests "iw" and "in", matches no branch: English is checked while
        // languageCode keeps the unmatched value.
        Collections.addAll(radioButtons, ukrRadioBtn, rusRadioBtn, engRadioBtn,arabicRadioBtn,
                turkishRadioBtn, spanishRadioBtn, romanianRadioBtn,polishRadioBtn, slovakRadioBtn,
                portugueseRadioBtn,italianRadioBtn, greekRadioBtn, indonesianRadioBtn,
                germanRadioBtn, frenchRadioBtn,dutchRadioBtn,persianRadioBtn, bulgarianRadioBtn,
                czechRadioBtn, azerbaijanRadioBtn, hebrewRadioBtn);

        // Check the button of the current locale; English is the fallback
        if(languageCode.equals("uk")){ukrRadioBtn.setChecked(true);}
        else if(languageCode.equals("ru")){rusRadioBtn.setChecked(true);}
        else if(languageCode.equals("ar")){arabicRadioBtn.setChecked(true);}
        else if(languageCode.equals("tr")){turkishRadioBtn.setChecked(true);}
        else if(languageCode.equals("es")){spanishRadioBtn.setChecked(true);}
        else if(languageCode.equals("ro")){romanianRadioBtn.setChecked(true);}
        else if(languageCode.equals("pl")){polishRadioBtn.setChecked(true);}
        else if(languageCode.equals("sk")){slovakRadioBtn.setChecked(true);}
        else if(languageCode.equals("pt")){portugueseRadioBtn.setChecked(true);}
        else if(languageCode.equals("it")){italianRadioBtn.setChecked(true);}
        else if(languageCode.equals("el")){greekRadioBtn.setChecked(true);}
        else if(languageCode.equals("in")){indonesianRadioBtn.setChecked(true);}
        else if(languageCode.equals("de")){germanRadioBtn.setChecked(true);}
        else if(languageCode.equals("fr")){frenchRadioBtn.setChecked(true);}
        else if(languageCode.equals("nl")){dutchRadioBtn.setChecked(true);}
        else if(languageCode.equals("fa")){persianRadioBtn.setChecked(true);}
        else if(languageCode.equals("bg")){bulgarianRadioBtn.setChecked(true);}
        else if(languageCode.equals("cs")){czechRadioBtn.setChecked(true);}
        else if(languageCode.equals("az")){azerbaijanRadioBtn.setChecked(true);}
        else if(languageCode.equals("iw")){hebrewRadioBtn.setChecked(true);}
        else{engRadioBtn.setChecked(true);}

        // Exclusivity is kept by hand. When the user checks this button, CompoundButton is already
        // notifying for it, so the setChecked(false) from uncheckAll and the setChecked(true)
        // after it change its state without calling this listener again. The other buttons that
        // flip to false call their listeners with isChecked false, which do nothing. Each pick
        // thus ends with one checked button and at most one applyLocale call.
        ukrRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    uncheckAll(radioButtons);
                    // Needed because uncheckAll also unchecked this button. Without it the pick
                    // would appear cleared while languageCode still changed.
                    ukrRadioBtn.setChecked(true);

                    // Set only after the buttons are settled; applyLocale reads this field, not
                    // the button state.
                    languageCode = "uk";
                    if(applyImmediately){
                        applyLocale();
                    }
                }
            }
        });
        rusRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    uncheckAll(radioButtons);

                    rusRadioBtn.setChecked(true);

                    languageCode = "ru";
                    if(applyImmediately){
                        applyLocale();
                    }
                }
            }
        });
        // English is also where unmatched startup codes land, so this listener is what turns such
        // a code into a real "en" value.
        engRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    uncheckAll(radioButtons);


                    engRadioBtn.setChecked(true);

                    // Picking English explicitly replaces an unmatched startup code such as
                    // "pt-BR" with "en"; the fallback above only checks the button and leaves
                    // languageCode unchanged.
                    languageCode = "en";
                    if(applyImmediately){
                        applyLocale();
                    }
                }
            }
        });
        arabicRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    uncheckAll(radioButtons);
                    arabicRadioBtn.setChecked(true);

                    languageCode = "ar";
                    if(applyImmediately){
                        applyLocale();
                    }
                }
            }
        });
        turkishRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    uncheckAll(radioButtons);
                    turkishRadioBtn.setChecked(true);

                    languageCode = "tr";
                    if(applyImmediately){
                        applyLocale();
                    }
                }
            }
        });
        spanishRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    uncheckAll(radioButtons);
                    spanishRadioBtn.setChecked(true);

                    languageCode = "es";
                    if(applyImmediately){
                        applyLocale();
                    }
                }
            }
        });
        romanianRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    uncheckAll(radioButtons);
                    romanianRadioBtn.setChecked(true);

                    languageCode = "ro";
                    if(applyImmediately){
                        applyLocale();
                    }
                }
            }
        });
        polishRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    uncheckAll(radioButtons);
                    polishRadioBtn.setChecked(true);

                    languageCode = "pl";
                    if(applyImmediately){
                        applyLocale();
                    }
                }
            }
        });
        slovakRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    uncheckAll(radioButtons);
                    slovakRadioBtn.setChecked(true);

                    languageCode = "sk";
                    if(applyImmediately){
                        applyLocale();
                    }
                }
            }
        });
        portugueseRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    uncheckAll(radioButtons);
                    portugueseRadioBtn.setChecked(true);

                    languageCode = "pt";
                    if(applyImmediately){
                        applyLocale();
                    }
                }
            }
        });
        italianRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    uncheckAll(radioButtons);
                    italianRadioBtn.setChecked(true);

                    languageCode = "it";
                    if(applyImmediately){
                        applyLocale();
                    }
                }
            }
        });
        greekRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    uncheckAll(radioButtons);
                    greekRadioBtn.setChecked(true);

                    languageCode = "el";
                    if(applyImmediately){
                        applyLocale();
                    }
                }
            }
        });
        // Writes "in", the same string the matching chain tests for this button.
        indonesianRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    uncheckAll(radioButtons);
                    indonesianRadioBtn.setChecked(true);

                    languageCode = "in";
                    if(applyImmediately){
                        applyLocale();
                    }
                }
            }
        });
        germanRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    uncheckAll(radioButtons);
                    germanRadioBtn.setChecked(true);

                    languageCode = "de";
                    if(applyImmediately){
                        applyLocale();
                    }
                }
            }
        });
        frenchRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    uncheckAll(radioButtons);
                    frenchRadioBtn.setChecked(true);

                    languageCode = "fr";
                    if(applyImmediately){
                        applyLocale();
                    }
                }
            }
        });
        dutchRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    uncheckAll(radioButtons);
                    dutchRadioBtn.setChecked(true);

                    languageCode = "nl";
                    if(applyImmediately){
                        applyLocale();
                    }
                }
            }
        });
        persianRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    uncheckAll(radioButtons);
                    persianRadioBtn.setChecked(true);

                    languageCode = "fa";
                    if(applyImmediately){
                        applyLocale();
                    }
                }
            }
        });
        bulgarianRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    uncheckAll(radioButtons);
                    bulgarianRadioBtn.setChecked(true);

                    languageCode = "bg";
                    if(applyImmediately){
                        applyLocale();
                    }
                }
            }
        });
        czechRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    uncheckAll(radioButtons);
                    czechRadioBtn.setChecked(true);

                    languageCode = "cs";
                    if(applyImmediately){
                        applyLocale();
                    }
                }
            }
        });
        azerbaijanRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    uncheckAll(radioButtons);
                    azerbaijanRadioBtn.setChecked(true);

                    languageCode = "az";
                    if(applyImmediately){
                        applyLocale();
                    }
                }
            }
        });
        hebrewRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    uncheckAll(radioButtons);
                    hebrewRadioBtn.setChecked(true);

                    // Writes "iw"; the chain above checks this button again only for exactly that
                    // string.
                    languageCode = "iw";
                    if(applyImmediately){
                        applyLocale();
                    }
                }
            }
        });

        // Tapping a whole row checks its radio button
        ((LinearLayout)rootView.findViewById(R.id.ukr)).setOnClickListener(new View.OnClickListener() {
            // The whole row is clickable. If the row's button is already checked, setChecked(true)
            // changes nothing and fires no listener, so re-tapping the current language does not
            // call applyLocale again. Otherwise it enters the button's checked-change listener
            // just as a direct tap would.
            public void onClick(View v) {
                ((AppCompatRadioButton)rootView.findViewById(R.id.ukrainian)).setChecked(true);
            }
        });
        ((LinearLayout)rootView.findViewById(R.id.rus)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((AppCompatRadioButton)rootView.findViewById(R.id.russian)).setChecked(true);
            }
        });
        ((LinearLayout)rootView.findViewById(R.id.eng)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((AppCompatRadioButton)rootView.findViewById(R.id.english)).setChecked(true);
            }
        });
        ((LinearLayout)rootView.findViewById(R.id.ar)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((AppCompatRadioButton)rootView.findViewById(R.id.arabic)).setChecked(true);
            }
        });
        ((LinearLayout)rootView.findViewById(R.id.tr)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((AppCompatRadioButton)rootView.findViewById(R.id.turkish)).setChecked(true);
            }
        });
        ((LinearLayout)rootView.findViewById(R.id.es)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((AppCompatRadioButton)rootView.findViewById(R.id.spanish)).setChecked(true);
            }
        });
        ((LinearLayout)rootView.findViewById(R.id.ro)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((AppCompatRadioButton)rootView.findViewById(R.id.romanian)).setChecked(true);
            }
        });
        ((LinearLayout)rootView.findViewById(R.id.pl)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((AppCompatRadioButton)rootView.findViewById(R.id.polish)).setChecked(true);
            }
        });
        ((LinearLayout)rootView.findViewById(R.id.sk)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((AppCompatRadioButton)rootView.findViewById(R.id.slovak)).setChecked(true);
            }
        });
        ((LinearLayout)rootView.findViewById(R.id.pt)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((AppCompatRadioButton)rootView.findViewById(R.id.portuguese)).setChecked(true);
            }
        });
        ((LinearLayout)rootView.findViewById(R.id.it)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((AppCompatRadioButton)rootView.findViewById(R.id.italian)).setChecked(true);
            }
        });
        ((LinearLayout)rootView.findViewById(R.id.el)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((AppCompatRadioButton)rootView.findViewById(R.id.greek)).setChecked(true);
            }
        });
        ((LinearLayout)rootView.findViewById(R.id.in)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((AppCompatRadioButton)rootView.findViewById(R.id.indonesian)).setChecked(true);
            }
        });
        ((LinearLayout)rootView.findViewById(R.id.de)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((AppCompatRadioButton)rootView.findViewById(R.id.german)).setChecked(true);
            }
        });
        ((LinearLayout)rootView.findViewById(R.id.fr)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((AppCompatRadioButton)rootView.findViewById(R.id.french)).setChecked(true);
            }
        });
        ((LinearLayout)rootView.findViewById(R.id.nl)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((AppCompatRadioButton)rootView.findViewById(R.id.dutch)).setChecked(true);
            }
        });
        ((LinearLayout)rootView.findViewById(R.id.fa)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((AppCompatRadioButton)rootView.findViewById(R.id.persian)).setChecked(true);
            }
        });
        ((LinearLayout)rootView.findViewById(R.id.bl)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((AppCompatRadioButton)rootView.findViewById(R.id.bulgarian)).setChecked(true);
            }
        });
        ((LinearLayout)rootView.findViewById(R.id.cs)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((AppCompatRadioButton)rootView.findViewById(R.id.czech)).setChecked(true);
            }
        });
        ((LinearLayout)rootView.findViewById(R.id.az)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((AppCompatRadioButton)rootView.findViewById(R.id.azerbaijan)).setChecked(true);
            }
        });
        ((LinearLayout)rootView.findViewById(R.id.iw)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((AppCompatRadioButton)rootView.findViewById(R.id.hebrew)).setChecked(true);
            }
        });
    }

    /**
     * setTextSize(float) takes its value in sp. Whatever AppUtils.getTextSizeSetting returns for
     * this context and 10 is applied unchanged to all 21 labels, and resizeFlagImages relies on
     * that when it measures only russianText.
     */
    private void initTextSizes(){
        ArrayList<TextView> textViews = new ArrayList<TextView>();
        Collections.addAll(textViews, rootView.findViewById(R.id.englishText),rootView.findViewById(R.id.ukrainianText),
                rootView.findViewById(R.id.russianText), rootView.findViewById(R.id.arabicText),rootView.findViewById(R.id.turkishText),
                rootView.findViewById(R.id.spanishText),rootView.findViewById(R.id.romanianText),rootView.findViewById(R.id.polishText),
                rootView.findViewById(R.id.slovakText),rootView.findViewById(R.id.portugueseText),rootView.findViewById(R.id.italianText),
                rootView.findViewById(R.id.greekText),rootView.findViewById(R.id.indonesianText),rootView.findViewById(R.id.germanText),
                rootView.findViewById(R.id.frenchText),rootView.findViewById(R.id.dutchText),rootView.findViewById(R.id.persianText),
                rootView.findViewById(R.id.bulgarianText), rootView.findViewById(R.id.czechText),rootView.findViewById(R.id.azerbaijanText),
                rootView.findViewById(R.id.hebrewText));
        for(int i = 0; i < textViews.size(); i++){
            textViews.get(i).setTextSize(AppUtils.getTextSizeSetting(context, 10));
        }
    }

    /**
     * Public so the host can save on its own when applyImmediately is false. If the user never
     * picked, it stores the code read at construction, even one that no button matched.
     */
    public void applyLocale(){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // apply() queues the disk write in the background, but later reads through
        // SharedPreferences see the new value at once.
        editor.putString("locale", languageCode).apply();

        // Called after the preference is written, so it runs with the new "locale" value already
        // readable.
        Language.clearCache(context);
    }

    /**
     * Takes effect from the next pick on; it does not save the current selection by itself.
     */
    public void setApplyImmediately(boolean bool){
        this.applyImmediately = bool;
    }
}
