/*
 * A collapsing-toolbar header. init inflates a base layout whose background image fills the screen
 * width and a height tied to the screen height. bindFull loads HeaderData's image through Picasso
 * into that background, blurred if configured, and can inflate a custom layout named in XML
 * attributes, finding artwork, title, subtitle and action views by their configured IDs.
 * bindCompact, setTitle, setSubTitle and setAlphaAnimation act only on the views that bindFull
 * found, so bindFull must run first for them to have any effect.
 */
package com.melvora.audioplayer.libs.songfragment.header;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvora.audioplayer.AppStyleables;
import com.melvora.audioplayer.R;
import com.melvora.audioplayer.libs.songfragment.action.ActionItem;
import com.melvora.audioplayer.util.ScreenUtils;
import com.melvora.audioplayer.util.StackBlur;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class SMLHeaderView extends CollapsingToolbarLayout {
    private HeaderData metadata;
    private ImageView backgroundView;
    private ImageView artworkView;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView actionView;
    /**
     * Defaults for the one-argument constructor, which skips readAttributes: the background is
     * shown and blurred, and there is no custom layout.
     */
    private boolean showBackground = true;
    private boolean blurBackground = true;

    /**
     * Zero means "not set". bindFull checks each value with > 0 before using it.
     */
    private int layoutRes = 0;
    private int artworkViewId = 0;
    private int titleViewId = 0;
    private int subtitleViewId = 0;
    private int actionViewId = 0;

    private CollapsingToolbarLayout collapsingLayout;

    private Context context;

    public SMLHeaderView(Context context) {
        super(context);
        init(context);
    }

    public SMLHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fills the attribute fields. bindFull reads them later, so they must be in place before
        // binding.
        readAttributes(attrs);
        init(context);
    }

    public SMLHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Inflated with no parent so that it can be added explicitly below.
        collapsingLayout = (CollapsingToolbarLayout) View.inflate(context, R.layout.layout_header_view, null);
        backgroundView = collapsingLayout.findViewById(R.id.ivBackground);
        ViewGroup.LayoutParams params = backgroundView.getLayoutParams();
        params.width = ScreenUtils.getScreenWidth(this.context);
        // Worked example: if ScreenUtils returned a height of 1920, a status bar of 72 and an
        // action bar of 168, this gives (int)(1920 / 3.8) = 505, plus 72, plus 168 = 745.
        params.height = (int) (ScreenUtils.getScreenHeight(this.context) / 3.8f) + ScreenUtils.getStatusBarHeight(this.context) + ScreenUtils.getActionBarHeight(this.context);
        backgroundView.setLayoutParams(params);
        addView(collapsingLayout);
    }

    // from Attributes XML
    private void readAttributes(AttributeSet attrs) {
        // The TypedArray is recycled in finally, so it is released even if a read throws.
        TypedArray attributes = getContext().getTheme().obtainStyledAttributes(attrs, AppStyleables.HeaderStyleables.SMLHeaderViewAttrs, 0, 0);
        try {
            showBackground = attributes.getBoolean(R.styleable.SMLHeaderView_headerDrawBackground, true);
            blurBackground = attributes.getBoolean(R.styleable.SMLHeaderView_headerBlurBackground, true);
            layoutRes = attributes.getResourceId(R.styleable.SMLHeaderView_headerLayoutRes, 0);
            artworkViewId = attributes.getResourceId(R.styleable.SMLHeaderView_headerArtworkViewId, 0);
            titleViewId = attributes.getResourceId(R.styleable.SMLHeaderView_headerTitleViewId, 0);
            subtitleViewId = attributes.getResourceId(R.styleable.SMLHeaderView_headerSubtitleViewId, 0);
            actionViewId = attributes.getResourceId(R.styleable.SMLHeaderView_headerMenuViewId, 0);
        } finally {
            attributes.recycle();
        }
    }

    // Kết hợp collapsing layout để sử dụng
    public void bindFull(final HeaderData metadata) {
        // Stored for getMetadata and for later bindCompact calls.
        this.metadata = metadata;
        if (showBackground) {
            backgroundView.setVisibility(View.VISIBLE);
            final Target aTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    if (blurBackground) {
                        backgroundView.setImageBitmap(StackBlur.blurBitmap(bitmap, 1.0f, 60));
                    } else {
                        backgroundView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable drawable) {

                }

                @Override
                public void onPrepareLoad(Drawable drawable) {
                    backgroundView.setImageDrawable(getContext().getDrawable(R.drawable.ic_artwork_blur));
                }
            };
            // Picasso holds a Target only weakly, so the tag keeps this one reachable until the
            // load finishes.
            backgroundView.setTag(aTarget);
            // The background is decoded at only 140x96 before any blur, because it is stretched to
            // fill the view anyway.
            Picasso.get().load(metadata.getImageUri()).resize(140, 96).into(aTarget);

            // The custom layout is inflated only when the background is shown, so with
            // showBackground false none of the bound views are ever looked up.
            if (layoutRes > 0) {
                // The root element of the custom layout must be a LinearLayout, or this cast
                // throws.
                LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(layoutRes, null);
                // The top padding equals the status bar height, so the content starts below the
                // status bar.
                layout.setPadding(0, ScreenUtils.getStatusBarHeight(context), 0, 0);
                if (artworkViewId > 0) {
                    artworkView = layout.findViewById(artworkViewId);
                    if (artworkView != null) {
                        Picasso.get().load(metadata.getImageUri())
                                .resize(150, 150)
                                .centerCrop()
                                .placeholder(R.drawable.artwork_playlist_default).into(artworkView);
                    }
                }
                if (titleViewId > 0) {
                    titleView = layout.findViewById(titleViewId);
                    if (titleView != null) {
                        titleView.setText(metadata.getTitle());
                    }
                }
                if (subtitleViewId > 0) {
                    subtitleView = layout.findViewById(subtitleViewId);
                    if (subtitleView != null) {
                        subtitleView.setText(metadata.getSubtitle());
                    }
                }
                if (actionViewId > 0) {
                    actionView = layout.findViewById(actionViewId);
                    if (actionView != null) {
                        actionView.setVisibility(View.VISIBLE);
                        int i = 0;
                        // There is only one actionView, so each pass overwrites its icon and
                        // listener and only the last item takes effect. With no items, the view is
                        // made visible but gets no listener here.
                        while (i < metadata.getItems().size()) {
                            final ActionItem item = metadata.getItems().get(i);
                            actionView.setImageResource(item.getIconRes());
                            actionView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (item.getListener() != null) {
                                        item.getListener().onClick(view);
                                    }
                                }
                            });
                            i++;
                        }
                    }
                }
                // Each bindFull call adds another custom layout on top of any added earlier.
                collapsingLayout.addView(layout);
            }
        } else {
            backgroundView.setVisibility(View.GONE);
        }
    }

    /**
     * Rebinds the background image and whichever views bindFull found. It loads the background
     * even when showBackground is false, in which case the view stays GONE.
     */
    public void bindCompact(final HeaderData metadata) {
        this.metadata = metadata;
        final Target aTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                if (blurBackground) {
                    backgroundView.setImageBitmap(StackBlur.blurBitmap(bitmap, 1.0f, 60));
                } else {
                    backgroundView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable drawable) {

            }

            @Override
            public void onPrepareLoad(Drawable drawable) {
                backgroundView.setImageDrawable(getContext().getDrawable(R.drawable.ic_artwork_blur));
            }
        };
        backgroundView.setTag(aTarget);
        Picasso.get().load(this.metadata.getImageUri()).resize(140, 96).into(aTarget);

        // Artwork here uses the track placeholder, while bindFull uses the playlist one.
        if (artworkView != null) {
            Picasso.get().load(this.metadata.getImageUri()).resize(150, 150).centerCrop().placeholder(R.drawable.artwork_track_default).into(artworkView);
        }
        if (titleView != null) {
            titleView.setText(this.metadata.getTitle());
        }
        if (subtitleView != null) {
            subtitleView.setText(this.metadata.getSubtitle());
        }
    }

    public ImageView getArtworkView() {
        return artworkView;
    }

    public HeaderData getMetadata() {
        return metadata;
    }

    /**
     * alpha is a collapse fraction: 0.25 gives the views 0.75 opacity. The artwork's parent is
     * faded as a whole when there is one, so anything beside the artwork fades with it.
     */
    public void setAlphaAnimation(float alpha) {
        if (artworkView != null) {
            if (artworkView.getParent() != null) {
                ((ViewGroup) artworkView.getParent()).setAlpha(1 - alpha);
            } else {
                artworkView.setAlpha(1 - alpha);
            }
        }
        if (titleView != null) {
            titleView.setAlpha(1 - alpha);
        }
        if (subtitleView != null) {
            subtitleView.setAlpha(1 - alpha);
        }
    }

    /**
     * Only replaces the stored data; no view is refreshed until a bind method runs.
     */
    public void setMetadata(HeaderData metadata) {
        this.metadata = metadata;
    }

    public void setSubTitle(String subTitle) {
        if (subtitleView != null) {
            subtitleView.setText(subTitle);
        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
