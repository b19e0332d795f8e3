package com.meldevo.beam.utils;

/**
 * Network feature codes the app can dial, each with the code it dials.
 */
public enum StarCodeType {
    /**
     * Each code string is passed unchanged as the number to dial.
     */
    ANONYMOUS_CALL_REJECT_ENABLE("*77"),
    ANONYMOUS_CALL_REJECT_DISABLE("*87");

    private final String code;

    StarCodeType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
