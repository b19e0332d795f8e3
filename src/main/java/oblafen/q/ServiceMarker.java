package oblafen.q;

import oblafen.OblafenService2;

/**
 * Marker interface for a Oblafen service.
 */
public interface ServiceMarker extends OblafenService2
{
}
