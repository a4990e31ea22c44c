/*
 * Shows the help screen for one favorites category. applyTexts picks one or two texts from the
 * entity-type parameter of the fragment's uri, and for companies and lectures it also sets
 * showArrows. createContentView finds the views, builds two endlessly reversing alpha animations
 * and applies the texts. onResume then either starts those animations or shows the on-arrow and
 * completed star statically.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.bau2015.R;

public class FavoritesHelpFragment extends BaseFragment {
    private View rootView;
    private ImageView starOffView;
    private ImageView starOnView;
    private ImageView starCompletedView;
    private ImageView starOffArrowView;
    private ImageView starOnArrowView;
    private AlphaAnimation fadeOutAnimation;
    private AlphaAnimation fadeInAnimation;
    /**
     * Set only by applyTexts, for companies and lectures. onResume uses it to choose between
     * animating the views and showing them statically.
     */
    private boolean showArrows = false;
    private TextView textView1;
    private TextView textView2;

    @Override
    protected boolean showsLoadingDialog() {
        return false;
    }

    @Override
    protected boolean needsPreload() {
        return false;
    }


    /**
     * An empty or unknown type leaves both ids at 0, so the layout's own texts stay. Types other
     * than companies and lectures set only the first text.
     */
    private void applyTexts() {
        int textId1 = 0;
        int textId2 = 0;

        String favoritesType = uri
                .getQueryParameter(EyeGuideCFApp.getInstance().uriParamEntityType);

        if (!org.apache.commons.lang3.StringUtils.isEmpty(favoritesType)) {
            if (favoritesType.equals("companies")) {
                textId1 = R.string.fav_help_company_1;
                textId2 = R.string.fav_help_company_2;
                showArrows = true;
            } else if (favoritesType.equals("lectures")) {
                textId1 = R.string.fav_help_talk_1;
                textId2 = R.string.fav_help_talk_2;
                showArrows = true;
            } else if (favoritesType.equals("products") ||
                    favoritesType.equals("companieswithproducts")) {
                textId1 = R.string.no_favorites_product_text_long;
            } else if (favoritesType.equals("bookmarks")) {
                textId1 = R.string.no_favorites_bookmark_text_long;
            } else if (favoritesType.equals("brands")) {
                textId1 = R.string.no_favorites_brand_text_long;
            } else if (favoritesType.equals("infos")) {
                textId1 = R.string.no_favorites_info_text_long;
            }
        }

        // 0 marks that no text was chosen, so the view keeps its current text.
        if (textId1 > 0) {
            textView1.setText(textId1);
        }

        if (textId2 > 0) {
            textView2.setText(textId2);
        }
    }


    @Override
    protected View createContentView(LayoutInflater inflater,
                                     ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.favorites_help, container, false);
        starOffView = (ImageView) rootView.findViewById(R.id.fav_help_star_off);
        starOnView = (ImageView) rootView.findViewById(R.id.fav_help_star_on);
        starCompletedView = (ImageView) rootView.findViewById(R.id.fav_help_star_completed);
        starOffArrowView = (ImageView) rootView.findViewById(R.id.fav_help_star_off_arrow);
        starOnArrowView = (ImageView) rootView.findViewById(R.id.fav_help_star_on_arrow);
        textView1 = (TextView) rootView.findViewById(R.id.fav_help_text_1);
        textView2 = (TextView) rootView.findViewById(R.id.fav_help_text_2);

        // Both animations share the same timing but run in opposite directions, so one group fades
        // out while the other fades in. Each starts after a 5000 ms offset, takes 1000 ms and
        // reverses without end.
        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setRepeatMode(Animation.REVERSE);
        fadeOutAnimation.setRepeatCount(Animation.INFINITE);

        fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setRepeatMode(Animation.REVERSE);
        fadeInAnimation.setRepeatCount(Animation.INFINITE);

        fadeOutAnimation.setDuration(1000);
        fadeOutAnimation.setStartOffset(5000);

        fadeInAnimation.setDuration(1000);
        fadeInAnimation.setStartOffset(5000);

        applyTexts();

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each animation object is shared by three views, which keeps each group fading in step.
        if (showArrows) {
            starOffView.startAnimation(fadeOutAnimation);
            starOffArrowView.startAnimation(fadeOutAnimation);
            textView1.startAnimation(fadeOutAnimation);
            starOnArrowView.startAnimation(fadeInAnimation);
            starCompletedView.startAnimation(fadeInAnimation);
            textView2.startAnimation(fadeInAnimation);
        } else {
            // Without animation, the on-arrow and completed star are simply made visible.
            starOnArrowView.setVisibility(View.VISIBLE);
            starCompletedView.setVisibility(View.VISIBLE);
        }
    }

}
