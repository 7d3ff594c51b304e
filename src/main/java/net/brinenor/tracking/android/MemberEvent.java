/*
 * Event that adds a member's attributes to the base event. toString appends the member, and
 * toParams extends the base parameters with the member fields.
 */
package net.brinenor.tracking.android;

class MemberEvent extends Event {
	private final Member member;

	public MemberEvent(int type, String appId, String appVersion,
			String referrer, Member member) {
		super(type, appId, appVersion, referrer);
		this.member = member;
	}

	public String toString() {
		return new StringBuilder(super.toString()).append(", ")
				.append(this.member).toString();
	}

	/**
	 * Base parameters come first, then sex, generation, birth time, occupation, residence and
	 * encoded account id under short keys. member must be non-null, since every getter is called
	 * on it.
	 */
	protected final String toParams() {
		return new ParamBuilder(super.toParams()).addParam("_sx",
				this.member.getSexCode()).addParam("_gn",
				this.member.getGenerationCode()).addParam("_bt",
				this.member.getBirthTime()).addParam("_oc",
				this.member.getOccupation()).addParam("_pf",
				this.member.getResidence()).addParam("_ac",
				this.member.getEncodedAccountId()).build();
	}
}
