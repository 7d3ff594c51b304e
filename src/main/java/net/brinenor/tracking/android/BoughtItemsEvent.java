/*
 * An ItemsEvent for a completed purchase, with event code 105, that adds the order id and four
 * price fields to both the log text from toString and the request parameters from toParams.
 */
package net.brinenor.tracking.android;

final class BoughtItemsEvent extends ItemsEvent {

  private static final int BOUGHT_ITEMS_CODE = 105;
  private final String order;
  private final double amountPrice;
  private final double discountPrice;
  private final double shippingPrice;
  private final double taxPrice;

  BoughtItemsEvent(String sessionKey, String versionName, String referrer, String order, double amountPrice, double discountPrice, double shippingPrice,
      double taxPrice, Item... items) {
    super(BOUGHT_ITEMS_CODE, sessionKey, versionName, referrer, items);
    this.order = order;
    this.amountPrice = amountPrice;
    this.discountPrice = discountPrice;
    this.shippingPrice = shippingPrice;
    this.taxPrice = taxPrice;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder("[Bought items] ");
    builder.append(super.toString());
    builder.append(", {");
    builder.append("order: ").append(order).append(", ");
    builder.append("amountPrice: ").append(amountPrice).append(", ");
    builder.append("discountPrice: ").append(discountPrice).append(", ");
    builder.append("shippingPrice: ").append(shippingPrice).append(", ");
    builder.append("taxPrice: ").append(taxPrice);
    builder.append("}");
    return builder.toString();
  }

  /**
   * Starts from the parameters built by ItemsEvent, which ParamBuilder(String) takes as they are,
   * then appends _eo for the order and _ez, _ed, _ef and _et for the prices. A null or empty order
   * and any price equal to Double.MIN_VALUE are left out, but a zero tax is still sent as _et=0.0.
   */
  @Override
  protected final String toParams() {
    String eventParams = super.toParams();
    return new ParamBuilder(eventParams).addParam("_eo", order).addParam("_ez", amountPrice).addParam("_ed", discountPrice).addParam("_ef", shippingPrice)
        .addParam("_et", taxPrice)
        .build();
  }
}
