/*
 * Static setters that apply values to Android views: margins and ConstraintLayout fields, typeface
 * style, HTML text, images, visibility, placeholders and formatted profile text. Setters that take
 * a boxed Integer treat null as leave unchanged. The layout-param setters call setLayoutParams
 * only when a field actually changed. Text that may hold markup goes through
 * CompatUtils.fromHtmlCompat before display.
 */
package com.torsano.util;

import android.graphics.Typeface;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dramezo.api.dto.AttractedUserInfo;
import com.dramezo.api.dto.Location;
import com.torsano.android.R;
import com.torsano.ui.friend.AttractionType;
import com.torsano.widget.UserProfileImageView;
import com.torsano.widget.Validator;
import com.torsano.widget.ValidatableEditText;

import java.util.Date;

public class ViewUtils {

    public static void setMargins(View view, Integer topMargin, Integer marginEnd) {
        boolean changed = false;

        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Views whose params carry no margins are left untouched.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) params;
            if (topMargin != null && mlp.topMargin != topMargin) {
                mlp.topMargin = topMargin;
                changed = true;
            }

            if (marginEnd != null && mlp.getMarginEnd() != marginEnd) {
                mlp.setMarginEnd(marginEnd);
                changed = true;
            }

            // Reassigning the params only on change avoids a relayout request when the values are
            // already in place.
            if (changed) {
                view.setLayoutParams(mlp);
            }
        }
    }

    public static void setTextStyle(TextView view, int style) {
        // A nonzero style is applied on top of the current typeface. For 0 the code builds a
        // NORMAL variant instead, so existing bold or italic is actually cleared; nothing happens
        // when the typeface is null or already normal.
        if (style != 0) {
            view.setTypeface(view.getTypeface(), style);
        } else {
            Typeface oldTf = view.getTypeface();

            if (oldTf != null && oldTf.getStyle() != Typeface.NORMAL) {
                view.setTypeface(Typeface.create(oldTf, Typeface.NORMAL));
            }
        }
    }

    public static void setTextOrEmpty(TextView view, String text) {
        // Null becomes empty text; anything else is parsed as HTML, so markup characters in plain
        // text are interpreted.
        if (text == null) {
            view.setText("");
        } else {
            view.setText(CompatUtils.fromHtmlCompat(text));
        }
    }

    public static void setImageRes(ImageView view, int resId) {
        view.setImageResource(resId);
    }

    public static void setImageRes(TextView view, int resId) {
        // The drawable goes on the left side, and the other three sides are cleared.
        view.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public static void setVisibilityIfPresent(View view, Integer visibility) {
        if (visibility != null) {
            view.setVisibility(visibility);
        }
    }

    public static void setInvisible(View view, boolean invisible) {
        view.setVisibility(invisible ? View.INVISIBLE : View.VISIBLE);
    }

    public static void setGone(View view, boolean gone) {
        view.setVisibility(gone ? View.GONE : View.VISIBLE);
    }

    /**
     * Only ever hides the view; a false value leaves the current visibility as it is.
     */
    public static void setGoneIfTrue(View view, boolean gone) {
        if (gone) {
            view.setVisibility(View.GONE);
        }
    }

    public static void setPlaceholderForGender(UserProfileImageView image, String gender) {
        // Any non-null gender other than male, in any letter case, keeps this default placeholder.
        int resId = R.drawable.img_profile_none_01;

        // A null gender falls back to the male placeholder
        if (gender == null || "male".equals(gender.toLowerCase())) {
            resId = R.drawable.img_profile_none_02;
        }

        image.getHierarchy().setPlaceholderImage(resId);
    }

    public static void setValidator(ValidatableEditText view, Validator validator) {
        view.setValidator(validator);
    }

    public static void setConstraintMargins(
            View view,
            Integer startMargin,
            Integer endMargin,
            Integer topMargin,
            Integer bottomMargin,
            Integer marginEnd) {
        boolean changed = false;

        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ConstraintLayout.LayoutParams) { // ConstraintLayout.LayoutParams
            ConstraintLayout.LayoutParams clp = (ConstraintLayout.LayoutParams) params;
            // The arguments are written to constraint fields rather than margins: startMargin to
            // startToStart, endMargin to startToEnd, topMargin to endToStart, bottomMargin to
            // endToEnd, and marginEnd to matchConstraintDefaultWidth; a null argument leaves its
            // field as it is.
            if (startMargin != null && clp.startToStart != startMargin) {
                clp.startToStart = startMargin;
                changed = true;
            }

            if (endMargin != null && clp.startToEnd != endMargin) {
                clp.startToEnd = endMargin;
                changed = true;
            }

            if (topMargin != null && clp.endToStart != topMargin) {
                clp.endToStart = topMargin;
                changed = true;
            }

            if (bottomMargin != null && clp.endToEnd != bottomMargin) {
                clp.endToEnd = bottomMargin;
                changed = true;
            }

            if (marginEnd != null && clp.matchConstraintDefaultWidth != marginEnd) {
                clp.matchConstraintDefaultWidth = marginEnd;
                changed = true;
            }

            if (changed) {
                view.setLayoutParams(clp);
            }
        }
    }

    public static void setLocationAge(TextView view, Location loc, int age) {
        String text;
        // An age of 0 shows only the formatted location; otherwise the string resource combines
        // the age and the location.
        if (age == 0) {
            text = LocationFormatter.format(loc);
        } else {
            String formattedLocation = LocationFormatter.format(loc);
            text =
                    view.getResources()
                            .getString(R.string.profile_age_location, age, formattedLocation);
        }

        view.setText(text);
    }

    public static void setGoodCount(TextView view, long count) {
        // The long count is substituted into the good_count string resource.
        view.setText(view.getResources().getString(R.string.good_count, count));
    }

    public static void setAttractionText(TextView view, AttractedUserInfo info) {
        if (info == null) {
            view.setText("");
        } else {
            String name = info.getSimpleName();
            // The attraction type string selects which label resource is used, and the name is
            // substituted into that label before HTML parsing.
            AttractionType type = AttractionType.parse(info.getAttractionType());
            int labelResId = type.getLabelResId();
            String label = view.getResources().getString(labelResId, name);

            // Label strings may contain HTML markup
            CharSequence formatted = CompatUtils.fromHtmlCompat(label);
            view.setText(formatted);
        }
    }

    public static void setRelativeDate(TextView view, Date date) {
        // The date is passed to the relative-time formatter as epoch milliseconds.
        CharSequence text = RelativeTimeFormatter.formatRelativeTime(view.getContext(), date.getTime());
        view.setText(text);
    }

    public static void setProgressFraction(ProgressBar view, float fraction) {
        // Example: a max of 100 and a fraction of 0.375 give 37.5, which rounds to 38.
        view.setProgress(Math.round(view.getMax() * fraction));
    }
}
