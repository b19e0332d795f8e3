/*
 * Two tab kinds, provisioning and profile, with no data attached to either constant.
 */
package com.meldevo.beam.views;

public enum TabType {
    TAB_PROVISIONING,
    TAB_PROFILE
}
