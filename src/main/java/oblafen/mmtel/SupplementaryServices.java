/*
 * Reads and configures supplementary call services: CDIV rules as TasCDIVRule objects addressed by
 * type or rule id, and an int status for each of BAIC, BAOC, BOIC, Cw, OIP, OIR, TIP and TIR, each
 * with a matching configure and get pair. Of the configure methods, only configureCw returns a
 * boolean, as do fetchDoc and handleDialString.
 */
package oblafen.mmtel;

public interface SupplementaryServices {

    public abstract void addCDIVRule(int type, String target);

    public abstract void configureBAIC(int status);

    public abstract void configureBAOC(int status);

    public abstract void configureBOIC(int status);

    public abstract boolean configureCw(int status);

    public abstract void configureOIP(int status);

    public abstract void configureOIR(int status);

    public abstract void configureTIP(int status);

    public abstract void configureTIR(int status);

    public abstract boolean fetchDoc();

    public abstract int getBAIC();

    public abstract int getBAOC();

    public abstract int getBOIC();

    public abstract TasCDIVRule getCDIVRuleByType(int type);

    public abstract TasCDIVRule[] getCDIVRules();

    public abstract int getCw();

    public abstract int getOIP();

    public abstract int getOIR();

    public abstract int getTIP();

    public abstract int getTIR();

    public abstract boolean handleDialString(String dialString);

    /**
     * removeCDIVRule has two overloads: by int type, the same key getCDIVRuleByType takes, or by
     * String rule id.
     */
    public abstract void removeCDIVRule(int type);

    public abstract void removeCDIVRule(String ruleId);

    public abstract void removeCDIVUnknowns();
}
