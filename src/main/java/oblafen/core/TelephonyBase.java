package oblafen.core;

import oblafen.OblafenService2;

/**
 * Declares no members of its own; everything comes from OblafenService2.
 */
public interface TelephonyBase extends OblafenService2
{
}
