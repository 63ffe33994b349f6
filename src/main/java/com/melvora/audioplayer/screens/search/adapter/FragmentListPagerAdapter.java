/*
 * Holds the fragments of a view pager in a list, and the pager reads its page count and the page
 * at each index straight from that list. Pages therefore keep the order in which they were first
 * added.
 */
package com.melvora.audioplayer.screens.search.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {

  private final List<Fragment> fragments = new ArrayList<>();

  public FragmentListPagerAdapter(final FragmentManager fm) {
    super(fm);
  }

  /**
   * Adds the fragment only once, so a repeat call keeps its place but still replaces its arguments
   * with the given bundle.
   */
  public void addFragment(final Fragment fragment, final Bundle bundle) {
    if (!fragments.contains(fragment)) {
      this.fragments.add(fragment);
    }

    fragment.setArguments(bundle);
  }

  @Override
  public int getCount() {
    return fragments.size();
  }

  @Override
  public Fragment getItem(final int index) {
    return fragments.get(index);
  }
}
