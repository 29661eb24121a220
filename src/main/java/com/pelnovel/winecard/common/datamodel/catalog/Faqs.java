/*
 * Holds one question-and-answer pair as two string keys plus a sequence order, all read from JSON,
 * and sorts ascending by that order.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import com.pelnovel.winecard.common.datamodel.catalogbase.RootElementBase;

import org.json.JSONObject;

public class Faqs extends RootElementBase implements Comparable<Faqs> {
	private static final long serialVersionUID = 1L;

	private int sequenceOrder;
	private String questionStringKey;
	private String answerTextKey;

	/**
	 * Equal orders compare as 0, and an absent sequence_order counts as 0. For example, FAQs at
	 * orders 1, 1 and 4 sort with the two 1s first, kept in their input order by a stable sort.
	 */
	public int compareTo(Faqs anotherFaq) {
		if (this.sequenceOrder<anotherFaq.sequenceOrder) {
			return -1;
		}
		else if (this.sequenceOrder==anotherFaq.sequenceOrder) {
			return 0;
		}
		else {
			return 1;
		}
	}

	public Faqs (JSONObject jsonObj)
	{
		super(jsonObj);

		this.sequenceOrder = jsonObj.optInt("sequence_order");
		this.questionStringKey = jsonObj.optString("question_string_key");
		this.answerTextKey = jsonObj.optString("answer_text_key");

	}

	public String getAnswerTextKey() {
		return answerTextKey;
	}

	public String getQuestionStringKey() {
		return questionStringKey;
	}

	public int getSequenceOrder() {
		return sequenceOrder;
	}

	public void setAnswerTextKey(String answerTextKey) {
		this.answerTextKey = answerTextKey;
	}

	public void setQuestionStringKey(String questionStringKey) {
		this.questionStringKey = questionStringKey;
	}

	public void setSequenceOrder(int sequenceOrder) {
		this.sequenceOrder = sequenceOrder;
	}

}
