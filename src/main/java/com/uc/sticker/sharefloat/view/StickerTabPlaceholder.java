/*
 * Defines a package-private class that holds no fields or methods.
 */
package com.uc.sticker.sharefloat.view;

class StickerTabPlaceholder {
}
