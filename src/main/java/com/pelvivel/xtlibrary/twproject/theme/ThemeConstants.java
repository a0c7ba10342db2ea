/*
 * Holds the ID string marking the public-version theme package.
 */
package com.pelvivel.xtlibrary.twproject.theme;

class ThemeConstants {
    // 公版主题包的 ID
    public static final String PUBLIC_VERION_THEME_ID = "DefaultPublicVersion";
}
