/*
 * A search bar widget: an EditText between two rows of action icons, with a search icon that
 * toggles between two behaviours. Each edit of the text goes to OnTextChangedListener. An editor
 * action on non-empty text goes to OnSearchListener and then hides the keyboard. The search icon's
 * tag tracks the field's focus, and a click on it either focuses the field (searchAction) or
 * empties it (clearAction). setActions builds one ImageView per ActionItem into the rows, and
 * setSelectAllChecked later swaps the icon of a left-row child. Listeners are read when each event
 * fires, so they may be set in any order.
 */
package com.melvora.audioplayer.libs.songfragment.filter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.libs.songfragment.action.ActionItem;

import java.util.ArrayList;

public class SMLFilterView extends RelativeLayout {
    /**
     * Action code passed to onAction when the icon is clicked while the field has focus (tag "1");
     * searchAction is the code for the unfocused state (tag "0").
     */
    public static int clearAction = 1;

    public static int searchAction = 0;
    private Context context;
    private ImageView searchIcon;
    private LinearLayout leftActionsLayout;
    private LinearLayout rightActionsLayout;
    private EditText searchEditText;

    private ArrayList<ActionItem> leftActions = new ArrayList<>();
    private ArrayList<ActionItem> rightActions = new ArrayList<>();

    private OnActionListener actionListener;
    private OnSearchListener searchListener;
    private OnTextChangedListener textChangedListener;

    private RelativeLayout rootLayout;

    private RelativeLayout contentLayout;

    public SMLFilterView(Context context) {
        super(context);
        init(context);
    }

    public SMLFilterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SMLFilterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Runs 200 ms later on the main thread. clearFocus triggers the focus listener, which puts the
     * search icon and tag "0" back, and then the soft input for the field's window is closed.
     */
    private void hideKeyboard() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                searchEditText.clearFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
            }
        }, 200);
    }

    /**
     * Every constructor ends here, so the child views and all the input listeners exist before any
     * setter is called.
     */
    private void init(final Context context) {
        this.context = context;
        // With a non-null root the layout is attached to this view and the root itself is
        // returned, so rootLayout is this SMLFilterView and the cast holds.
        rootLayout = (RelativeLayout) View.inflate(context, R.layout.layout_filter_view, this);
        leftActionsLayout = rootLayout.findViewById(R.id.firstActionView);
        rightActionsLayout = rootLayout.findViewById(R.id.secondActionView);
        searchEditText = rootLayout.findViewById(R.id.editText);
        searchIcon = rootLayout.findViewById(R.id.icSearchView);
        contentLayout = rootLayout.findViewById(R.id.mainContentView);
        // Tag "0" means the field is unfocused and a click starts a search. The focus listener
        // keeps the tag and the icon in step after this.
        searchIcon.setTag("0");
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // This fires for every change, including setTextSearch and the clear click, which
                // passes "".
                if (textChangedListener != null) {
                    textChangedListener.onTextChanged(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        searchEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Focus shows the close icon and sets tag "1"; losing focus puts back the search
                // icon and "0".
                searchIcon.setImageDrawable(context.getDrawable(hasFocus ? R.drawable.ic_close_dark : R.drawable.ic_search));
                searchIcon.setTag(hasFocus ? "1" : "0");
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // On empty text it returns false, so the default editor action handling still runs
                // and no search is reported.
                if (textView.getText() != null && textView.getText().length() > 0) {
                    if (searchListener != null) {
                        searchListener.onSearch(textView.getText().toString());
                    }
                    hideKeyboard();

                    return true;
                }
                return false;
            }
        });
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // It only hides the keyboard and returns false, so the Enter key still reaches the
                // editor and can fire the editor action above.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    hideKeyboard();
                }
                return false;
            }
        });

        searchIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag, not the drawable, decides which branch runs.
                if (searchIcon.getTag().equals("0")) {
                    if (actionListener != null) {
                        actionListener.onAction(view, searchAction);
                    }

                    // A posted runnable with zero delay runs after the synthetic touches below.
                    // The tap at (0,0) places the cursor near the start, and this then moves it to
                    // the end of the text.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            searchEditText.setSelection(searchEditText.getText().length());
                        }
                    }, 0);
                    searchEditText.requestFocus();
                    // A down and up pair at (0,0) lets the EditText handle it as a real tap after
                    // requestFocus.
                    searchEditText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                    searchEditText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                } else if (searchIcon.getTag().equals("1")) {
                    if (actionListener != null) {
                        actionListener.onAction(view, clearAction);
                    }
                    // Focus is kept, so the icon stays in close mode, and the text watcher reports
                    // "".
                    searchEditText.setText("");
                }
            }
        });
    }

    /**
     * position is the same 1-based value used in setActions; position 3 targets child index 2. An
     * index out of range makes getChildAt return null, the instanceof test fails, and nothing
     * changes.
     */
    public void setSelectAllChecked(int position, boolean isSelectAll) {
        if (leftActionsLayout.getChildCount() > 0) {
            if (leftActionsLayout.getChildAt(position - 1) instanceof ImageView) {
                ((ImageView) leftActionsLayout.getChildAt(position - 1)).setImageResource(isSelectAll ? R.drawable.ic_select_all_check : R.drawable.ic_select_all_uncheck);
            }
        }
    }

    /**
     * New views are appended to the rows' existing children; none are removed, so each call adds
     * more icons.
     */
    public void setActions(ArrayList<ActionItem> leftListActions, ArrayList<ActionItem> rightListActions) {
        this.leftActions = leftListActions;
        this.rightActions = rightListActions;

        // Each icon gets this padding on all four sides, and a non-empty row gets it on its left
        // and right.
        int space8dp = getResources().getDimensionPixelSize(R.dimen.space_8dp);

        // An empty or null list leaves the row without icons but with twice the spacing on its
        // outer edge.
        if (leftActions != null && leftActions.size() > 0) {
            leftActionsLayout.setPadding(space8dp, 0, space8dp, 0);
            for (final ActionItem item : leftActions) {
                AppCompatImageView imageView = new AppCompatImageView(context);
                imageView.setImageResource(item.getIconRes());
                imageView.setPadding(space8dp, space8dp, space8dp, space8dp);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (item.getListener() != null) {
                            item.getListener().onClick(view);
                        }
                    }
                });
                // Position is 1-based: position 1 goes to index 0. An index beyond the current
                // child count makes addView throw, so items must come in an order where each slot
                // already exists. Position 0 gives -1, which appends at the end.
                leftActionsLayout.addView(imageView, item.getPosition() - 1);
            }
        } else {
            leftActionsLayout.setPadding(space8dp * 2, 0, 0, 0);
        }

        // The right row mirrors the left. With no items, its doubled spacing goes on its right
        // edge.
        if (rightActions != null && rightActions.size() > 0) {
            rightActionsLayout.setPadding(space8dp, 0, space8dp, 0);

            for (final ActionItem item : rightActions) {
                AppCompatImageView imageView = new AppCompatImageView(context);
                imageView.setImageResource(item.getIconRes());
                imageView.setPadding(space8dp, space8dp, space8dp, space8dp);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (item.getListener() != null) {
                            item.getListener().onClick(view);
                        }
                    }
                });
                rightActionsLayout.addView(imageView, item.getPosition() - 1);
            }
        } else {
            rightActionsLayout.setPadding(0, 0, space8dp * 2, 0);
        }
    }

    /**
     * Returns the list passed to setActions, which may be null, or an empty list before any call.
     */
    public ArrayList<ActionItem> getLeftActions() {
        return leftActions;
    }

    public ArrayList<ActionItem> getRightActions() {
        return rightActions;
    }

    /**
     * Receives both search icon actions, searchAction and clearAction.
     */
    public void setOnActionListener(OnActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * This listener gets the query when the editor action fires on non-empty text.
     */
    public void setOnSearchListener(OnSearchListener listener) {
        this.searchListener = listener;
    }

    public void setTextChangedListener(OnTextChangedListener textChangedListener) {
        this.textChangedListener = textChangedListener;
    }

    /**
     * Setting the text also triggers the text watcher, so OnTextChangedListener receives this
     * value.
     */
    public void setTextSearch(String textSearch) {
        if (searchEditText != null) {
            searchEditText.setText(textSearch);
        }
    }

    public interface OnActionListener {
        void onAction(View view, int action);
    }

    public interface OnSearchListener {
        void onSearch(String value);
    }

    // Text changed listen here
    public interface OnTextChangedListener {
        void onTextChanged(String value);
    }
}
