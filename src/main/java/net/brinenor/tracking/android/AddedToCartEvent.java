/*
 * An ItemsEvent sent with event code 102; it only adds a label in front of the inherited text in
 * toString.
 */
package net.brinenor.tracking.android;

final class AddedToCartEvent extends ItemsEvent {

  private static final int ADDED_TO_CART_CODE = 102;

  AddedToCartEvent(String sessionKey, String versionName, String referrer, Item... items) {
    super(ADDED_TO_CART_CODE, sessionKey, versionName, referrer, items);
  }

  @Override
  public final String toString() {
    return "[Added to shipping cart] " + super.toString();
  }
}
