/*
 * Gives the custom views' styleable attribute arrays from the generated R class, grouped under one
 * nested holder by view family.
 */
package com.melvora.audioplayer;

/**
 * Attribute sets of the custom views, each in the index order its view reads.
 */
public class AppStyleables {

    public static class HeaderStyleables {
        public static final int[] SMLHeaderViewAttrs = R.styleable.SMLHeaderView;
        public static final int[] SMLToolbarViewAttrs = R.styleable.SMLToolbarView;
        public static final int[] BoundedView = R.styleable.BoundedView;
    }
}
