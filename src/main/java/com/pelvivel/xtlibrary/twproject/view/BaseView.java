/*
 * An empty marker interface that gives ThridVideoView and VideoView a shared supertype.
 */
package com.pelvivel.xtlibrary.twproject.view;

public interface BaseView {
}
