package oblafen;

import oblafen.netconfig.NetworkConfig;

/**
 * OblafenClient variant that receives a proxy host, port, credentials and a NetworkConfig through
 * init.
 */
public interface OblafenProxyClient extends OblafenClient {
   void addProxy(String host, int port);

   void init(String host, int port, String username, String password, NetworkConfig config) throws OblafenException;
}
