/*
 * Its one abstract method makes it a functional interface, so a lambda can serve as the view.
 */
package com.melvora.audioplayer.element.coreplayer.view;

import com.melvora.audioplayer.element.coreplayer.presenter.PlayerPresenter;

/**
 * A view that a PlayerPresenter drives.
 */
public interface PlayerView {
    void setPresenter(PlayerPresenter presenter);
}
