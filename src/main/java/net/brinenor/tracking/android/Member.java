/*
 * Carries optional member profile data for login and registration events. Member.Builder collects
 * the fields and build copies them into a Member, whose getters turn enums into numeric codes and
 * unset values into defaults. getEncodedAccountId passes the account id to Sha256Hasher.sha256Hex,
 * and hasAccountId reports whether an id was given.
 */
package net.brinenor.tracking.android;

import android.text.TextUtils;

public class Member {

  private Sex sex;
  private Generation generation;
  private int birthTime;
  private String occupation;
  private String residence;
  private String accountId;

  private Member(Builder builder) {
    this.sex = builder.sex;
    this.generation = builder.generation;
    this.birthTime = builder.birthTime;
    this.occupation = builder.occupation;
    this.residence = builder.residence;
    this.accountId = builder.accountId;
  }

  /**
   * An unset sex gives 0; otherwise Male gives 1 and Female gives 2.
   */
  final int getSexCode() {
    return null != sex ? sex.getCode() : 0;
  }

  /**
   * An unset generation gives Integer.MIN_VALUE, the value ParamBuilder.addParam(String, int)
   * leaves out; otherwise it gives the decade, so Thirties gives 30.
   */
  final int getGenerationCode() {
    return null != generation ? generation.getCode() : Integer.MIN_VALUE;
  }

  final int getBirthTime() {
    return birthTime;
  }

  final String getOccupation() {
    return occupation;
  }

  final String getResidence() {
    return residence;
  }

  /**
   * This passes accountId to the hasher whether or not it is null or empty, so callers can check
   * hasAccountId first.
   */
  final String getEncodedAccountId() {
    return Sha256Hasher.sha256Hex(accountId);
  }

  final boolean hasAccountId() {
    return !TextUtils.isEmpty(accountId);
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("{");
    builder.append("sex: ").append(null != sex ? sex.name() : "").append(", ");
    builder.append("generation: ").append(null != generation ? generation.name() : "").append(", ");
    builder.append("birthTime: ").append(birthTime).append(", ");
    builder.append("occupation: ").append(occupation).append(", ");
    builder.append("residence: ").append(residence).append(", ");
    builder.append("accountId: ").append(accountId);
    builder.append("}");
    return builder.toString();
  }

  public enum Sex {

    Male(1),
    Female(2);
    private int code;

    Sex(int code) {
      this.code = code;
    }

    /**
     * Although private, getCode is callable from Member, because Java lets an outer class reach
     * the private members of its nested types.
     */
    private int getCode() {
      return code;
    }
  }

  public enum Generation {

    Tenth(10),
    Twenties(20),
    Thirties(30),
    Forties(40),
    Fifties(50),
    Sixties(60),
    SeventiesOver(70);
    private int code;

    Generation(int code) {
      this.code = code;
    }

    private int getCode() {
      return code;
    }
  }

  public static class Builder {

    private Sex sex = null;
    private Generation generation = null;
    /**
     * Integer.MIN_VALUE marks birthTime as unset. birthTime() only replaces it with a positive
     * value, so 0 and negative values are ignored.
     */
    private int birthTime = Integer.MIN_VALUE;
    private String occupation;
    private String residence;
    private String accountId;

    public Builder sex(Sex sex) {
      this.sex = sex;
      return this;
    }

    public Builder generation(Generation generation) {
      this.generation = generation;
      return this;
    }

    public Builder birthTime(int birthTime) {
      if (0 < birthTime) {
        this.birthTime = birthTime;
      }
      return this;
    }

    public Builder occupation(String occupation) {
      this.occupation = occupation;
      return this;
    }

    public Builder residence(String residence) {
      this.residence = residence;
      return this;
    }

    public Builder accountId(String accountId) {
      this.accountId = accountId;
      return this;
    }

    public Member build() {
      return new Member(this);
    }
  }
}
