/*
 * Pairs a purchased card edition with a member so both travel as one Serializable object; each has
 * a getter and a setter.
 */
package com.pelnovel.winecard.common.core.membership;

import com.pelnovel.winecard.common.datamodel.catalog.PurchasedCardEditions;

import java.io.Serializable;

public class MemberData implements Serializable {

    private PurchasedCardEditions purchasedCardEdition;
    public PurchasedCardEditions getPurchasedCardEdition() { return purchasedCardEdition; }
    public void setPurchasedCardEdition(PurchasedCardEditions purchasedCardEdition) {
        this.purchasedCardEdition = purchasedCardEdition;
    }

    private Member member;
    public Member getMember() { return member; }
    public void setMember(Member member) { this.member = member; }

    /**
     * Keeps the given references as they are, nulls included; nothing is copied or checked.
     */
    public MemberData(PurchasedCardEditions purchasedCardEdition, Member member) {
        this.purchasedCardEdition = purchasedCardEdition;
        this.member = member;
    }

    /**
     * Both fields start null until set.
     */
    public MemberData() {
        this.purchasedCardEdition = null; this.member = null;
    }
}
