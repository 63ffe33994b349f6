/*
 * Builds a custom toolbar whose body is inflated from a layout holding a title, a subtitle, an
 * edit icon and left and right rows of action icons. Display options come from XML attributes,
 * which are read in the constructor before the views are bound. The single-argument constructor
 * skips that read, so the field defaults apply. A caller then passes a ToolbarConfig to
 * applyConfig, which adds one clickable icon per action item, fills the text views and sizes the
 * centre content to the width the icons leave. Later calls can change the texts, fade them, or
 * enable and dim a right-hand icon by index.
 */
package com.melvora.audioplayer.libs.songfragment.toolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvora.audioplayer.AppStyleables;
import com.melvora.audioplayer.R;
import com.melvora.audioplayer.libs.songfragment.action.ActionItem;
import com.melvora.audioplayer.util.ScreenUtils;

public class SMLToolbarView extends Toolbar {

    private Context context;
    private Toolbar rootView;
    private TextView titleView;
    private TextView subTitleView;
    private ImageView editIcon;
    private LinearLayout leftActionLayout;
    private LinearLayout rightActionLayout;
    private RelativeLayout contentLayout;
    /**
     * These visibility switches for the title block keep these defaults unless readAttributes
     * overrides them.
     */
    private boolean showTitle = true;
    private boolean showSubTitle = false;
    private boolean showEditIcon = false;

    /**
     * These are resource ids from attributes. 0 means unset, and applyConfig only applies an id
     * greater than 0.
     */
    private int titleSizeRes = 0;
    private int titleColorRes = 0;
    private int subTitleSizeRes = 0;
    private int subTitleColorRes = 0;
    private int editIconRes = 0;

    public SMLToolbarView(Context context) {
        super(context);
        initViews(context);
    }

    public SMLToolbarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        initViews(context);
    }

    public SMLToolbarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
        initViews(context);
    }

    /**
     * Inflates the layout into this toolbar and binds its child views. View.inflate with a root
     * returns that root, so rootView is this view itself. In the attribute constructors it runs
     * after readAttributes.
     */
    private void initViews(Context context) {
        this.context = context;
        rootView = (Toolbar) View.inflate(context, R.layout.layout_toolbar_view, this);
        titleView = rootView.findViewById(R.id.tvTitle);
        subTitleView = rootView.findViewById(R.id.tvSubTitle);
        editIcon = rootView.findViewById(R.id.ivEditSong);
        leftActionLayout = rootView.findViewById(R.id.toolbarLeftAction);
        rightActionLayout = rootView.findViewById(R.id.toolbarRightAction);
        contentLayout = rootView.findViewById(R.id.toolbarContent);

        int space8 = getResources().getDimensionPixelSize(R.dimen.space_8dp);
        int space4 = getResources().getDimensionPixelSize(R.dimen.space_4dp);

        // Zero insets let the inflated content start at the toolbar's own edges instead of after
        // the default start inset.
        setContentInsetsRelative(0, 0);
        setContentInsetsAbsolute(0, 0);

        // Sizes are in pixels. The minimum height is the toolbar height plus 8dp, and the top
        // padding adds the status bar height to 4dp, so the inflated row sits below that strip.
        setMinimumHeight(ScreenUtils.getToolbarHeight(context) + space8);
        setPadding(space8, space4 + ScreenUtils.getStatusBarHeight(context), space8, space4);
    }

    /**
     * Copies the view's styled attributes into the fields above, falling back to the given default
     * for any attribute that is not set.
     */
    private void readAttributes(AttributeSet attrs) {
        // The recycle in finally runs even if a read throws.
        TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs, AppStyleables.HeaderStyleables.SMLToolbarViewAttrs, 0, 0);
        try {
            showTitle = ta.getBoolean(R.styleable.SMLToolbarView_tbShowTitle, true);
            showSubTitle = ta.getBoolean(R.styleable.SMLToolbarView_tbShowSubTitle, false);
            showEditIcon = ta.getBoolean(R.styleable.SMLToolbarView_tbShowEditIcon, false);

            titleSizeRes = ta.getResourceId(R.styleable.SMLToolbarView_tbTitleSize, 0);
            titleColorRes = ta.getResourceId(R.styleable.SMLToolbarView_tbTitleColor, 0);

            subTitleSizeRes = ta.getResourceId(R.styleable.SMLToolbarView_tbSubTitleSize, 0);
            subTitleColorRes = ta.getResourceId(R.styleable.SMLToolbarView_tbSubTitleColor, 0);

            editIconRes = ta.getResourceId(R.styleable.SMLToolbarView_tbEditIcon, 0);
        } finally {
            ta.recycle();
        }
    }

    /**
     * Adds the configured icons and fills the texts; each call adds further icons to the two rows.
     * Both offsets start at 72dp and grow by each icon's measured width, and the centre content
     * gets the screen width minus both offsets.
     */
    public void applyConfig(ToolbarConfig config) {
        int leftOffset = getContext().getResources().getDimensionPixelOffset(R.dimen.space_72dp);
        int rightOffset = getContext().getResources().getDimensionPixelOffset(R.dimen.space_72dp);
        int space8 = getResources().getDimensionPixelSize(R.dimen.space_8dp);

        //Left action
        for (int i = 0, size = config.getLeftActions().size(); i < size; i++) {
            final ActionItem item = config.getLeftActions().get(i);
            ImageView iv = new ImageView(context);
            iv.setImageResource(item.getIconRes());
            iv.setEnabled(item.isEnabled());
            iv.setPadding(space8, space8, space8, space8);
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is looked up at click time, so an item without one gives an
                    // icon whose tap does nothing.
                    if (item.getListener() != null) {
                        item.getListener().onClick(v);
                    }
                }
            });
            // Disabled items are dimmed by multiplying the icon's colours with the disable colour.
            if (!item.isEnabled()) {
                iv.setColorFilter(ContextCompat.getColor(context, R.color.colorWhiteDisable), PorterDuff.Mode.MULTIPLY);
            }
            // A new icon is not laid out yet, so its width is measured here.
            iv.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            leftOffset += iv.getMeasuredWidth();
            leftActionLayout.addView(iv);
        }

        //Title
        if (showTitle) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(config.getTitle());

            // getDimension already returns pixels, so the size is set in px units to avoid scaling
            // it a second time.
            if (titleSizeRes > 0) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(titleSizeRes));
            }

            if (titleColorRes > 0) {
                // Below API 23 the older Resources.getColor is used. From 23 on,
                // ContextCompat.getColor resolves the colour with the context's theme.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    titleView.setTextColor(getResources().getColor(titleColorRes));
                } else {
                    titleView.setTextColor(ContextCompat.getColor(getContext(), titleColorRes));
                }
            }

            //Subtitle
            if (showSubTitle) {
                subTitleView.setVisibility(View.VISIBLE);
                subTitleView.setText(config.getSubTitle());

                if (subTitleSizeRes > 0) {
                    subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(subTitleSizeRes));
                }

                if (subTitleColorRes > 0) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        subTitleView.setTextColor(getResources().getColor(subTitleColorRes));
                    } else {
                        subTitleView.setTextColor(ContextCompat.getColor(getContext(), subTitleColorRes));
                    }
                }
            } else {
                subTitleView.setVisibility(View.GONE);
            }

            //Edit Icon
            if (showEditIcon) {
                // When the edit icon is shown, the title gets fresh wrap-content params in place
                // of those the layout gave it, so it takes only its text width.
                RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                titleView.setLayoutParams(mParams);
                editIcon.setVisibility(View.VISIBLE);
                // Without a tbEditIcon attribute, the icon keeps the layout's image.
                if (editIconRes > 0) {
                    editIcon.setImageResource(editIconRes);
                }
            } else {
                editIcon.setVisibility(View.GONE);
            }

        } else {
            titleView.setVisibility(View.GONE);
        }

        //Right action
        for (int i = 0, size = config.getRightActions().size(); i < size; i++) {
            final ActionItem item = config.getRightActions().get(i);
            ImageView iv = new ImageView(context);
            iv.setImageResource(item.getIconRes());
            iv.setEnabled(item.isEnabled());
            iv.setPadding(space8, space8, space8, space8);
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getListener() != null) {
                        item.getListener().onClick(v);
                    }
                }
            });
            if (!item.isEnabled()) {
                iv.setColorFilter(ContextCompat.getColor(context, R.color.colorWhiteDisable), PorterDuff.Mode.MULTIPLY);
            }
            // A new icon is not laid out yet, so its width is measured here.
            iv.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            rightOffset += iv.getMeasuredWidth();
            rightActionLayout.addView(iv);
        }

        //Center layout width
        contentLayout.getLayoutParams().width = (ScreenUtils.getScreenWidth(getContext()) - (leftOffset + rightOffset));
    }

    /**
     * Enables or dims the icon at position among the right-hand actions only, so position must be
     * a valid child index of that row. Dimming here uses alpha 0.2 rather than the colour filter
     * that applyConfig uses for items disabled from the start.
     */
    public void setItemEnabled(boolean isEnabled, int position) {
        View view = rightActionLayout.getChildAt(position);
        if (!isEnabled) {
            view.setEnabled(false);
            view.setAlpha(0.2f);
        } else {
            view.setEnabled(true);
            view.setAlpha(1f);
        }
    }

    /**
     * Doubles the given alpha for both texts: 0.25 gives 0.5, and 0.5 gives full opacity.
     */
    public void setAlphaAnimation(float alpha) {
        if (titleView != null) {
            titleView.setAlpha(alpha * 2);
        }
        if (subTitleView != null) {
            subTitleView.setAlpha(alpha * 2);
        }
    }

    /**
     * These setters replace only the text and leave the visibility chosen in applyConfig
     * unchanged.
     */
    public void setSubTitle(String subTitle) {
        if (subTitleView != null) {
            subTitleView.setText(subTitle);
        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
