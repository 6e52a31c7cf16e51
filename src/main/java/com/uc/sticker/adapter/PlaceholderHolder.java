/*
 * An empty holder type with no fields or behavior.
 */
package com.uc.sticker.adapter;

class PlaceholderHolder {

}
