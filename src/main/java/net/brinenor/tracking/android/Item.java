/*
 * Describes one product for item events. Item.Builder collects the fields, silently ignoring
 * values that fail its checks, and build copies them into an Item whose fields no method changes
 * afterwards. Numeric fields left unset keep a sentinel, which isComplete treats as missing and
 * ParamBuilder leaves out of the parameters. isComplete checks that the fields required for
 * Kind.ORDER or Kind.DISPLAY are present, and toEncodedParams turns the set fields into a
 * Base64-encoded query string.
 */
package net.brinenor.tracking.android;

import android.text.TextUtils;
import android.util.Base64;

public class Item {

  /**
   * The currency codes isValidCurrency accepts; Builder.currency drops any other code.
   */
  private static final String[] currencies = {"JPY"};

  // Integer.MIN_VALUE and Double.MIN_VALUE mark values that were not set.
  private String category1;
  private String category2;
  private String category3;
  private String name;
  private String webSiteUrl;
  private String appUrlScheme;
  private String code;
  private String sku;
  private String explanation;
  private int stock;
  private int quantity;
  private double amountPrice;
  private double costPrice;
  private double unitPrice;
  private String currency;

  private Item(Builder builder) {
    this.category1 = builder.category1;
    this.category2 = builder.category2;
    this.category3 = builder.category3;
    this.name = builder.name;
    this.webSiteUrl = builder.webSiteUrl;
    this.appUrlScheme = builder.appUrlScheme;
    this.code = builder.code;
    this.sku = builder.sku;
    this.explanation = builder.explanation;
    this.currency = builder.currency;
    this.stock = builder.stock;
    this.quantity = builder.quantity;
    this.amountPrice = builder.amountPrice;
    this.costPrice = builder.costPrice;
    this.unitPrice = builder.unitPrice;
  }

  /**
   * Null or empty input returns false. The comparison ignores case, so "jpy" passes and is stored
   * with the caller's casing.
   */
  protected static boolean isValidCurrency(String currency) {
    if (TextUtils.isEmpty(currency)) {
      return false;
    }
    for (String currencyCode : currencies) {
      if (currency.equalsIgnoreCase(currencyCode)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Builds the query string in a fixed key order, skipping null or empty strings and sentinel
   * numbers. For example, an item with sku "A1", unitPrice 100.0 and currency "JPY" and nothing
   * else set gives "_es=A1&_eup=100.0&_ecy=JPY". The bytes of that string, in the default charset,
   * are then Base64-encoded.
   */
  final String toEncodedParams() {
    String encodedParams = new ParamBuilder()
        .addParam("_ec1", category1)
        .addParam("_ec2", category2)
        .addParam("_ec3", category3)
        .addParam("_en", name)
        .addParam("_ew", webSiteUrl)
        .addParam("_eu", appUrlScheme)
        .addParam("_ei", code)
        .addParam("_es", sku)
        .addParam("_ee", explanation)
        .addParam("_est", stock)
        .addParam("_eq", quantity)
        .addParam("_ea", amountPrice)
        .addParam("_ecp", costPrice)
        .addParam("_eup", unitPrice)
        .addParam("_ecy", currency)
        .build();
    // NO_WRAP keeps the Base64 output on one line, without the line breaks the default flag
    // inserts.
    return Base64.encodeToString(encodedParams.getBytes(), Base64.NO_WRAP);
  }

  /**
   * The kind-specific fields are checked only after sku, currency and unitPrice pass, so the
   * result is true only when both checks pass.
   */
  final boolean isComplete(int kind) {
    boolean isComplete = true;
    if (!hasRequiredCommon()) {
      isComplete = false;
    }
    if (isComplete) {
      isComplete = hasRequiredFor(kind);
    }
    return isComplete;
  }

  /**
   * All three checks run even after one fails. The result is false if sku or currency is null or
   * empty, or if unitPrice was never set or was rejected.
   */
  private boolean hasRequiredCommon() {
    boolean isComplete = true;
    if (TextUtils.isEmpty(sku)) {
      isComplete = false;
    }
    if (TextUtils.isEmpty(currency)) {
      isComplete = false;
    }
    if (Double.MIN_VALUE == unitPrice) {
      isComplete = false;
    }
    return isComplete;
  }

  /**
   * Kind.ORDER needs quantity and amountPrice; every other kind value, Kind.DISPLAY included, needs
   * only stock.
   */
  private boolean hasRequiredFor(int kind) {
    boolean isComplete = true;
    if (Kind.ORDER == kind) {
      if (Integer.MIN_VALUE == quantity) {
        isComplete = false;
      }
      if (Double.MIN_VALUE == amountPrice) {
        isComplete = false;
      }
    } else {
      if (Integer.MIN_VALUE == stock) {
        isComplete = false;
      }
    }
    return isComplete;
  }

  /**
   * Produces the same parameter string as toEncodedParams, without the Base64 step.
   */
  private String toQueryString() {
    return new ParamBuilder()
        .addParam("_ec1", category1)
        .addParam("_ec2", category2)
        .addParam("_ec3", category3)
        .addParam("_en", name)
        .addParam("_ew", webSiteUrl)
        .addParam("_eu", appUrlScheme)
        .addParam("_ei", code)
        .addParam("_es", sku)
        .addParam("_ee", explanation)
        .addParam("_est", stock)
        .addParam("_eq", quantity)
        .addParam("_ea", amountPrice)
        .addParam("_ecp", costPrice)
        .addParam("_eup", unitPrice)
        .addParam("_ecy", currency)
        .build();
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("{");
    builder.append("category1: ").append(category1).append(", ");
    builder.append("category2: ").append(category2).append(", ");
    builder.append("category3: ").append(category3).append(", ");
    builder.append("name: ").append(name).append(", ");
    builder.append("webSiteUrl: ").append(webSiteUrl).append(", ");
    builder.append("appUrlScheme: ").append(appUrlScheme).append(", ");
    builder.append("code: ").append(code).append(", ");
    builder.append("sku: ").append(sku).append(", ");
    builder.append("explanation: ").append(explanation).append(", ");
    // Unset numbers print as 0, so a logged stock of 0 may be unset or a real zero. A logged
    // quantity of 0 always means unset, since Builder.quantity rejects 0.
    builder.append("stock: ").append(Integer.MIN_VALUE != stock ? stock : 0).append(", ");
    builder.append("quantity: ").append(Integer.MIN_VALUE != quantity ? quantity : 0).append(", ");
    builder.append("amountPrice: ").append(Double.MIN_VALUE != amountPrice ? amountPrice : 0).append(", ");
    builder.append("costPrice: ").append(Double.MIN_VALUE != costPrice ? costPrice : 0).append(", ");
    builder.append("unitPrice: ").append(Double.MIN_VALUE != unitPrice ? unitPrice : 0).append(", ");
    builder.append("currency: ").append(currency);
    builder.append("}");
    return builder.toString();
  }

  /**
   * Setters return the builder for chaining and never throw; a rejected value leaves the previous
   * value, or the sentinel, in place.
   */
  public static class Builder {

    private String category1;
    private String category2;
    private String category3;
    private String name;
    private String webSiteUrl;
    private String appUrlScheme;
    private String code;
    private String sku;
    private String explanation;
    /**
     * These fields start at the sentinels, so a field that was never set and a field whose value
     * was rejected look the same to isComplete and ParamBuilder.
     */
    private int stock = Integer.MIN_VALUE;
    private int quantity = Integer.MIN_VALUE;
    private double costPrice = Double.MIN_VALUE;
    private double unitPrice = Double.MIN_VALUE;
    private double amountPrice = Double.MIN_VALUE;
    private String currency;

    public Builder category1(String category1) {
      this.category1 = category1;
      return this;
    }

    public Builder category2(String category2) {
      this.category2 = category2;
      return this;
    }

    public Builder category3(String category3) {
      this.category3 = category3;
      return this;
    }

    public Builder name(String name) {
      this.name = name;
      return this;
    }

    public Builder webSiteUrl(String webSiteUrl) {
      this.webSiteUrl = webSiteUrl;
      return this;
    }

    public Builder appUrlScheme(String appUrlScheme) {
      this.appUrlScheme = appUrlScheme;
      return this;
    }

    public Builder code(String code) {
      this.code = code;
      return this;
    }

    public Builder sku(String sku) {
      this.sku = sku;
      return this;
    }

    public Builder explanation(String explanation) {
      this.explanation = explanation;
      return this;
    }

    /**
     * An invalid code does not clear an earlier valid one: currency("JPY") followed by
     * currency("USD") keeps "JPY".
     */
    public Builder currency(String currency) {
      if (Item.isValidCurrency(currency)) {
        this.currency = currency;
      }
      return this;
    }

    /**
     * Zero is accepted. A negative stock is ignored, which leaves the field unset and fails
     * isComplete for every kind except Kind.ORDER.
     */
    public Builder stock(int stock) {
      if (0 <= stock) {
        this.stock = stock;
      }
      return this;
    }

    /**
     * Only positive quantities are kept, so quantity(0) leaves the field unset and
     * isComplete(Kind.ORDER) returns false.
     */
    public Builder quantity(int quantity) {
      if (0 < quantity) {
        this.quantity = quantity;
      }
      return this;
    }

    /**
     * ConfigResultHandler.isInRange decides the range; a rejected price leaves amountPrice unset, so a Kind.ORDER
     * check fails.
     */
    public Builder amountPrice(double amountPrice) {
      if (ConfigResultHandler.isInRange(amountPrice)) {
        this.amountPrice = amountPrice;
      }
      return this;
    }

    /**
     * A rejected unit price leaves unitPrice unset, which fails isComplete for every kind.
     */
    public Builder unitPrice(double unitPrice) {
      if (ConfigResultHandler.isInRange(unitPrice)) {
        this.unitPrice = unitPrice;
      }
      return this;
    }

    /**
     * costPrice is optional: a rejected value only drops _ecp from the parameters.
     */
    public Builder costPrice(double costPrice) {
      if (ConfigResultHandler.isInRange(costPrice)) {
        this.costPrice = costPrice;
      }
      return this;
    }

    /**
     * The constructor copies each field, so later calls on the same builder do not change items
     * already built.
     */
    public Item build() {
      return new Item(this);
    }
  }

  // Kinds of completeness check used by isComplete(int): ORDER for the cart and purchases, DISPLAY
  // for displayed items.
  static final class Kind {

    public static final int ORDER = 1;
    public static final int DISPLAY = 2;

    private Kind() {
    }
  }
}
