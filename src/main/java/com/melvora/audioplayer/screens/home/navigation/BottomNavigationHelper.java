package com.melvora.audioplayer.screens.home.navigation;

import android.annotation.SuppressLint;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;

import java.lang.reflect.Field;

public class BottomNavigationHelper {
    @SuppressLint("RestrictedApi")
    public static void disableShiftMode(BottomNavigationView bottomNavigationView)
    {
        // Assumes the menu view is the navigation view's first child; the cast throws if it is
        // not.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);

        try
        {
            // The private field is looked up by name, so a support library without it lands in the
            // NoSuchFieldException branch and shift mode stays on.
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");

            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            shiftingMode.setAccessible(false);

            // Each item also has shifting turned off and its checked state reapplied, so its look
            // matches the current selection.
            for (int i = 0; i < menuView.getChildCount(); i++)
            {
                BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(i);

                itemView.setShiftingMode(false);
                itemView.setChecked(itemView.getItemData().isChecked());
            }
        }
        catch (NoSuchFieldException e)
        {
            // Shift mode is left unchanged when the field is not available
        }
        catch (IllegalAccessException e)
        {
        }
    }
}
