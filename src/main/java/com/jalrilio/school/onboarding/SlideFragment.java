/*
 * Shows one onboarding page with a Lottie animation, a header and a message on a solid background,
 * with the text colored to contrast with that background. Values set before the view exists are
 * stored in fields and applied in onCreateView, and values set afterwards also update the live
 * views. The layout id travels in the fragment arguments and the other values in the saved
 * instance state. After the first complete layout, both text sizes are raised by half when the
 * text container is at least three times taller than the text.
 */
package com.jalrilio.school.onboarding;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.jalrilio.school.AppUtils;
import com.jalrilio.school.R;
import com.github.paolorotolo.appintro.ISlideBackgroundColorHolder;

public class SlideFragment extends Fragment implements ISlideBackgroundColorHolder {
    /**
     * Yellow is only the fallback until setBgColor or saved state supplies a color.
     */
    private int bgColor = Color.YELLOW;
    private int layoutResId;
    /**
     * Default animation used when setAnimId is never called.
     */
    private int animId = R.raw.man;
    private String headerText;
    private String contentText;
    private int headerSize;
    private int messageSize;
    /**
     * The view references stay null until onCreateView, which is why the setters check them before
     * use.
     */
    private LottieAnimationView animationView;

    private TextView headerView;
    private TextView messageView;
    private View rootView;
    /**
     * Set once the layout check enlarges the text. It is not saved, so a recreated fragment
     * measures again.
     */
    private boolean textEnlarged = false;


    /**
     * The layout id goes into the arguments bundle rather than a field, so the framework restores
     * it when it recreates the fragment.
     */
    public static SlideFragment newInstance(int layoutResId) {
        SlideFragment sampleSlide = new SlideFragment();

        Bundle args = new Bundle();
        args.putInt("layoutResId", layoutResId);
        sampleSlide.setArguments(args);

        return sampleSlide;
    }


    /**
     * Sizes are stored for onCreateView. If the views already exist they get the plain sizes and
     * the enlargement flag is cleared, so the text stays unscaled until the view is created again.
     */
    public void setTextSizes(int headerSize, int messageSize) {
        if (headerView != null) {
            headerView.setTextSize(headerSize);
        }
        if (messageView != null) {
            messageView.setTextSize(messageSize);
        }
        this.headerSize = headerSize;
        this.messageSize = messageSize;
        this.textEnlarged = false; // Reset enlargement flag when sizes change
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public void setAnimId(int animId) {
        this.animId = animId;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    /**
     * The text color is recomputed from the new background each time, so header and message keep
     * their contrast even when the view is already showing.
     */
    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;

        if (rootView != null) {
            rootView.setBackgroundColor(this.bgColor);
        }

        @ColorInt
        int textColor = AppUtils.getContrastColor(this.bgColor);
        if (headerView != null) {
            headerView.setTextColor(textColor);
        }
        if (messageView != null) {
            messageView.setTextColor(textColor);
        }
    }

    /**
     * AppIntro reads this for color transitions. It returns the stored color, not one passed to
     * setBackgroundColor.
     */
    @Override
    public int getDefaultBackgroundColor() {
        // Return the background color of the slide...
        return bgColor;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Instances made through newInstance always carry this key; otherwise layoutResId stays 0.
        if (getArguments() != null && getArguments().containsKey("layoutResId")) {
            layoutResId = getArguments().getInt("layoutResId");
        }

        // Saved state overrides anything the setters stored, restoring the values written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            animId = savedInstanceState.getInt("animId");
            bgColor = savedInstanceState.getInt("bgColor");
            headerText = savedInstanceState.getString("headerText");
            contentText = savedInstanceState.getString("contentText");
            headerSize = savedInstanceState.getInt("headerSize");
            messageSize = savedInstanceState.getInt("messageSize");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(layoutResId, container, false);

        // Init your layout's components...
        animationView = v.findViewById(R.id.animation_view);
        headerView = v.findViewById(R.id.header_text_view);
        messageView = v.findViewById(R.id.message_text_view);

        // Preset or restored values are applied now that the views exist.
        animationView.setAnimation(animId);
        headerView.setText(headerText);
        messageView.setText(contentText);

        // Перевстановимо колір тексту в залежності від кольору фону
        @ColorInt
        int textColor = AppUtils.getContrastColor(bgColor);
        headerView.setTextColor(textColor);
        messageView.setTextColor(textColor);

        // Apply current text sizes, enlarged if that was already decided
        if (textEnlarged) {
            // The 1.5 factor matches the layout listener's enlargement, so a view rebuilt after
            // enlargement keeps the larger text.
            headerView.setTextSize(headerSize * 1.5f);
            messageView.setTextSize(messageSize * 1.5f);
        } else {
            headerView.setTextSize(headerSize); // Use normal size if no measurement has been done yet
            messageView.setTextSize(messageSize); // Use normal size if no measurement has been done yet
        }

        // Lottie looks for the animation's image assets under "raw/".
        animationView.setImageAssetsFolder("raw/");
        animationView.setRepeatMode(ValueAnimator.RESTART);
        animationView.loop(true);
        animationView.enableMergePathsForKitKatAndAbove(true);

        if (AppUtils.areAnimationsEnabled(getContext())) {
            animationView.playAnimation();
        } else {
            // With animations off, only the logo slide swaps in a static drawable, and the other
            // slides keep their unplayed animation view.
            if (animId == R.raw.logo) {
                animationView.setImageResource(R.drawable.logo);
            }
        }

        // Store root view for later when color changes on slide transitions
        rootView = v;

        // Enlarge the text once if the container has much more room than the text needs
        final LinearLayout textContainer = v.findViewById(R.id.text_container);

        // The check needs measured sizes, so it waits for a layout pass instead of running inside
        // onCreateView.
        textContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = textContainer.getMeasuredHeight() - textContainer.getPaddingTop() - textContainer.getPaddingBottom();
                int headHeight = headerView.getMeasuredHeight();
                int messageHeight = messageView.getMeasuredHeight();
                int textHeight = headHeight + messageHeight;
                // The listener stays registered until all three heights are positive, so early
                // passes with zero sizes are retried, and the positive heights also rule out
                // dividing by zero. For example, a padded height of 900 with header 100 and
                // message 200 gives 900 / 300 = 3, which is over 2, so the sizes grow 1.5 times. A
                // height of 850 gives 2 by integer division, and nothing changes.
                if (height > 0 && headHeight > 0 && messageHeight > 0) {
                    // Check if the container is at least three times as tall as the text
                    if (height / textHeight > 2 && !textEnlarged) {
                        // Enlarge fonts by half
                        textEnlarged = true;
                        headerView.setTextSize(headerSize * 1.5f);
                        messageView.setTextSize(messageSize * 1.5f);
                    }
                    // Removing the listener makes the check run once per created view.
                    textContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        // Apply the background color immediately (in case it was changed before inflation)
        v.setBackgroundColor(bgColor);

        return v;
    }

    /**
     * Saves every setter-supplied value, leaving out the layout id, which the arguments already
     * keep.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("animId", animId);
        outState.putInt("bgColor", bgColor);
        outState.putString("headerText", headerText);
        outState.putString("contentText", contentText);
        outState.putInt("headerSize", headerSize);
        outState.putInt("messageSize", messageSize);
    }

    /**
     * Transition colors only repaint the root view and leave bgColor untouched, so getBgColor and
     * getDefaultBackgroundColor still report the slide's own color.
     */
    @Override
    public void setBackgroundColor(int color) {
        // Apply background color change
        if (rootView != null) {
            rootView.setBackgroundColor(color);
        }
    }

    /**
     * OnBoarding reads this when a slide becomes current to choose contrasting control colors.
     */
    public int getBgColor() {
        return (bgColor);
    }
}
