package oblafen.pns;

import oblafen.OblafenService2;

/**
 * The push notification service ("pns").
 */
public interface PnsService extends OblafenService2 {
}
