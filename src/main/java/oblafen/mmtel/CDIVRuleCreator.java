/*
 * Rebuilds TasCDIVRule objects from a Parcel for Android's Parcelable machinery, reading rule
 * type, target and rule id in that fixed order.
 */
package oblafen.mmtel;

import android.os.Parcel;
import android.os.Parcelable;

final class CDIVRuleCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel source) {
        return readRule(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createRuleArray(size);
    }

    public TasCDIVRule readRule(Parcel source) {
        // Fields are set directly, so the read order must match the order used when a TasCDIVRule
        // is written to the parcel.
        TasCDIVRule rule = new TasCDIVRule();
        rule.rule = source.readInt();
        rule.target = source.readString();
        rule.ruleId = source.readString();
        return rule;
    }

    public TasCDIVRule[] createRuleArray(int size) {
        return new TasCDIVRule[size];
    }
}
