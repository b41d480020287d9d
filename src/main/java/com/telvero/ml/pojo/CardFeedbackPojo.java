/*
 * Represents one feedback record for a card within a module and course, with two int ratings, free
 * text, created and updated date strings, and a pid that only its setter fills. It is not
 * Serializable and has no no-argument constructor, so code must create instances through the
 * eight-argument constructor. equals and hashCode both cover all nine fields, so two records are
 * equal only when every field, pid included, matches.
 */
package com.telvero.ml.pojo;

public class CardFeedbackPojo {

	private String pid;

	private String courseId;
	private String moduleId;
	private String cardId;
	private int designRating;
	private int contentRating;
	private String feedbackText;
	private String createdDate;
	private String updatedDate;

	/**
	 * Sets every field except pid, which stays null until setPid; designRating comes before
	 * contentRating, and because both are ints the compiler does not catch them being passed in
	 * swapped order.
	 */
	public CardFeedbackPojo(String courseId, String moduleId, String cardId, int designRating, int contentRating, String feedbackText, String createdDate, String updatedDate) {
		this.courseId = courseId;
		this.moduleId = moduleId;
		this.cardId = cardId;
		this.designRating = designRating;
		this.contentRating = contentRating;
		this.feedbackText = feedbackText;
		this.createdDate = createdDate;
		this.updatedDate = updatedDate;
	}


	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public int getDesignRating() {
		return designRating;
	}

	public void setDesignRating(int designRating) {
		this.designRating = designRating;
	}

	public int getContentRating() {
		return contentRating;
	}

	public void setContentRating(int contentRating) {
		this.contentRating = contentRating;
	}

	public String getFeedbackText() {
		return feedbackText;
	}

	public void setFeedbackText(String feedbackText) {
		this.feedbackText = feedbackText;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public String getUpdatedDate() {
		return updatedDate;
	}

	public void setUpdatedDate(String updatedDate) {
		this.updatedDate = updatedDate;
	}

	@Override
	public String toString() {
		// Prints pid as "null" when unset, since string concatenation renders a null reference
		// that way.
		return "CardFeedbackPojo [pid=" + pid + ", courseId=" + courseId + ", moduleId=" + moduleId + ", cardId=" + cardId + ", designRating=" + designRating + ", contentRating=" + contentRating + ", feedbackText=" + feedbackText + ", createdDate=" + createdDate + ", updatedDate=" + updatedDate + "]";
	}

	@Override
	public int hashCode() {
		// Combines fields in a fixed order with multiplier 31; for example, two records differing
		// only by 1 in designRating differ in hash by 31^4 = 923521, since four more fields are
		// folded in after it.
		final int prime = 31;
		int result = 1;
		// Null strings contribute 0, so null and a string whose hashCode is 0 hash alike, though
		// equals still tells them apart.
		result = prime * result + ((cardId == null) ? 0 : cardId.hashCode());
		result = prime * result + contentRating;
		result = prime * result + ((courseId == null) ? 0 : courseId.hashCode());
		result = prime * result + ((createdDate == null) ? 0 : createdDate.hashCode());
		result = prime * result + designRating;
		result = prime * result + ((feedbackText == null) ? 0 : feedbackText.hashCode());
		result = prime * result + ((moduleId == null) ? 0 : moduleId.hashCode());
		// pid is hashed too, so changing it after the object is used as a HashSet element or
		// HashMap key leaves it in the wrong bucket.
		result = prime * result + ((pid == null) ? 0 : pid.hashCode());
		result = prime * result + ((updatedDate == null) ? 0 : updatedDate.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes rather than using instanceof means an instance is never equal to
		// an instance of a subclass.
		if (getClass() != obj.getClass())
			return false;
		CardFeedbackPojo other = (CardFeedbackPojo) obj;
		// Each string field is compared null-safely: two nulls match, and one null against a value
		// does not.
		if (cardId == null) {
			if (other.cardId != null)
				return false;
		} else if (!cardId.equals(other.cardId))
			return false;
		if (contentRating != other.contentRating)
			return false;
		if (courseId == null) {
			if (other.courseId != null)
				return false;
		} else if (!courseId.equals(other.courseId))
			return false;
		if (createdDate == null) {
			if (other.createdDate != null)
				return false;
		} else if (!createdDate.equals(other.createdDate))
			return false;
		if (designRating != other.designRating)
			return false;
		if (feedbackText == null) {
			if (other.feedbackText != null)
				return false;
		} else if (!feedbackText.equals(other.feedbackText))
			return false;
		if (moduleId == null) {
			if (other.moduleId != null)
				return false;
		} else if (!moduleId.equals(other.moduleId))
			return false;
		if (pid == null) {
			if (other.pid != null)
				return false;
		} else if (!pid.equals(other.pid))
			return false;
		if (updatedDate == null) {
			if (other.updatedDate != null)
				return false;
		} else if (!updatedDate.equals(other.updatedDate))
			return false;
		return true;
	}
}
