/*
 * Public-field holder; when set, ProvisioningTask submits these through inputCredentials.
 */
package com.oblafen.service.startup;

public class ProvisioningCredentials
{
  public String password;
  public String token;
  public String username;
}
